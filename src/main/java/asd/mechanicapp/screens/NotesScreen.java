/*
 * Edits one note for a job. The constructor stores the job, an optional existing note and the
 * calling screen's name, then builds a large text area with Save, Delete and Back buttons. A null
 * note means a new one is created on save, and each button returns to NotesForm for the same job
 * and caller once its action succeeds.
 */
package asd.mechanicapp.screens;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.query.error.WriteException;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Screen to add and edit notes against a job.
 */
public class NotesScreen extends BaseForm {
  private JobsEntity job;
  private NotesEntity note;
  private String formName;

  /**
   * note may be null for a new note; formName is only passed on to NotesForm.
   */
  public NotesScreen(JobsEntity job, NotesEntity note, String formName) {
    super("Notes", true, false);
    this.job = job;
    this.note = note;
    this.formName = formName;
    buildContent();
    showOrRevalidate();
  }

  @Override
  protected void buildContent() {
    setLayout(new BorderLayout());
    Container noteInputPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    noteInputPanel.setScrollableY(true);
    final TextArea noteField = new TextArea();
    noteField.setConstraint(TextArea.INITIAL_CAPS_SENTENCE);
    noteField.setHint("Note");
    noteField.setRows(15);
    // The text area is prefilled only when an existing note is being edited.
    if (note != null) {
      noteField.setText((String) note.note.value);
    }
    noteInputPanel.add(noteField);
    add("Center", noteInputPanel);
    Button saveButton = new Button("Save");
    saveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // A blank note is refused before any database work.
        if (AppUtil.isEmpty(noteField.getText())) {
          Dialogs.showMessage("Note", "Please enter a note.");
          return;
        }
        // The new entity is kept in the note field, so a save retried after a failure reuses the
        // same object.
        if (note == null) {
          note = new NotesEntity();
        }
        note.note.set(noteField.getText());
        // The note is linked to the job by its recordId on every save.
        note.jobRecordId.set(job.recordId.value);
        try {
          AppController.getDatabase().save(note);
        } catch (WriteException ex) {
          Dialogs.showMessage("Note", "Failed to save the note: " + ex.getMessage());
          return;
        }
        // Returns to the notes list once the save succeeded.
        new NotesForm(job, formName);
      }
    });
    Button deleteButton = new Button("Delete");
    deleteButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // For a note that was never saved, Delete just returns to the list; a failed delete shows
        // the error and stays on this screen.
        if (note != null) {
          try {
            AppController.getDatabase().delete(note);
          } catch (WriteException ex) {
            Dialogs.showMessage("Note", "Failed to delete the note: " + ex.getMessage());
            return;
          }
        }
        new NotesForm(job, formName);
      }
    });
    Button backButton = new Button("Back");
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        new NotesForm(job, formName);
      }
    });
    Container buttonPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    buttonPanel.add(saveButton);
    buttonPanel.add(deleteButton);
    buttonPanel.add(backButton);
    add("South", buttonPanel);
  }
}
