package asd.mechanicapp.screens;

import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.query.error.WriteException;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import b.a.q.b1.a_2;
import b.a.q.b1.b_2;
import b.a.q.f;
import b.a.q.o;
import b.a.q.u0;

/**
 * Screen to add and edit notes against a job.
 */
public class NotesScreen extends BaseForm {
  private JobsEntity job;
  private NotesEntity note;
  private String formName;

  /**
   * A null note means a new note is created on save. Otherwise the given note is edited in place.
   */
  public NotesScreen(JobsEntity job, NotesEntity note, String formName) {
    super("Notes", true, false);
    this.job = job;
    this.note = note;
    this.formName = formName;
    buildContent();
    U7();
  }

  @Override
  protected void buildContent() {
    d8(new b.a.q.e1.a_2());
    o noteInputPanel = new o(new b.a.q.e1.b_2(2));
    noteInputPanel.j8(true);
    final u0 noteField = new u0();
    noteField.n7(2097152);
    noteField.s7("Note");
    noteField.t7(15);
    if (note != null) {
      noteField.w7((String) note.note.value);
    }
    noteInputPanel.s6(noteField);
    u6("Center", noteInputPanel);
    f saveButton = new f("Save");
    saveButton.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        // An empty note is refused before any entity is created.
        if (AppUtil.isEmpty(noteField.M6())) {
          Dialogs.showMessage("Note", "Please enter a note.");
          return;
        }
        // Created only on save, so pressing Back or Delete without saving leaves nothing stored.
        if (note == null) {
          note = new NotesEntity();
        }
        note.note.set(noteField.M6());
        // The job link is set on every save, so an edited note stays attached to this screen's
        // job.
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
    f deleteButton = new f("Delete");
    deleteButton.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        // Deleting a note that was never saved just returns to the notes list.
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
    f backButton = new f("Back");
    backButton.b7(new b_2() {
      @Override
      public void D(a_2 event) {
        new NotesForm(job, formName);
      }
    });
    o pPanelS = new o(new b.a.q.e1.b_2(2));
    pPanelS.s6(saveButton);
    pPanelS.s6(deleteButton);
    pPanelS.s6(backButton);
    u6("South", pPanelS);
  }
}
