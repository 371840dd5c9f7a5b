/*
 * Shows the notes recorded against one job and sends the user to note editing, back to the screen
 * that opened this one, or to the asset's manual. The constructor reloads the job from the local
 * database by record id, falling back to the passed record when nothing is found or the query
 * fails. It then loads that job's notes, and buildContent lays out the job header, a scrollable
 * list of note buttons and the bottom buttons. The formName string travels unchanged into every
 * NotesScreen opened from here and decides which job form the Back button rebuilds, so the return
 * path survives a round trip through note editing.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import app.main.AppController;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.net.ServerClient;
import app.ui.BaseForm;
import app.ui.Dialogs;

import java.util.ArrayList;
import java.util.List;
import com.codename1.components.SpanButton;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

public class NotesForm extends BaseForm {

    /**
     * The stored copy of the job when the lookup finds one, otherwise the record the caller passed
     * in.
     */
    private JobsEntity job;
    private String formName;
    private List<NotesEntity> notes;
    
    /**
     * Expects a non-null jobRecord whose recordId holds an Integer, since the notes filter casts
     * it. buildContent must run only after job, notes and formName are set, because its labels and
     * listeners read all three.
     */
    public NotesForm(JobsEntity jobRecord, String formName){
    
        super("Notes", true, false);
                
        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, jobRecord.recordId.value);
        
        JobsEntity existingJob = null;
        
        try {
            // A QueryException is swallowed here, leaving existingJob null so the caller's record
            // is shown instead of a stored copy.
            existingJob = AppController.getDatabase().selectOne(query, JobsEntity.class);
        } catch (QueryException ex) {
        }
        
        if(existingJob != null){
            this.job = existingJob;
        }
        else{
            this.job = jobRecord;
        }
        
        Query queryNotes = new Query(QueryType.SELECT, NotesEntity.class);
       
        // Filters by the caller's record id; when the lookup above found a row, that row has this
        // same id, so the notes belong to the displayed job.
        queryNotes.addCondition(NotesEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) jobRecord.recordId.value);
        
        try {
            notes = AppController.getDatabase().selectList(queryNotes, NotesEntity.class);          
        } catch (QueryException ex) {
            // On failure the user is told, and the form still opens with an empty list rather than
            // a null one, because buildContent iterates it.
            Dialogs.showMessage("Notes", "Failed to load the notes: " + ex.getMessage());
            notes = new ArrayList<>();
        } 
        
        this.formName = formName;
        
        
        buildContent();
        showOrRevalidate();
    }
    
    @Override
    protected void buildContent() {
        setLayout(new BorderLayout());
        
        // Both casts assume the job fields hold Strings; the header shows the job number above its
        // description.
        Component jobLabel = new Label((String) this.job.jobNumber.value);
        Component descriptionLabel = new Label((String) this.job.jobDescription.value);
        
        jobLabel.getAllStyles().setFgColor(0xFF6600);
        descriptionLabel.getAllStyles().setFgColor(0xFF6600);
        
        Container headerPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        headerPanel.add(jobLabel);
        headerPanel.add(descriptionLabel);
                
        add("North", headerPanel);
        
        Container notesPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        notesPanel.setScrollableY(true);
        
        // Adds one tappable button per note, in the order selectList returned them; each listener
        // captures its own entity, so NotesScreen receives the note that was tapped.
        for (NotesEntity entity : this.notes) {
            SpanButton  button = new SpanButton((String) entity.note.value);
            button.addActionListener(new ActionListener(){
                @Override
		public void actionPerformed(ActionEvent evt) {
                    new NotesScreen(job, entity, formName);
                }
            });
        
            notesPanel.add(button);
        }
        
        add("Center", notesPanel);
               
        Button addNoteButton = new Button("Add Note");
        addNoteButton.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent evt) { 
                // A fresh NotesEntity stands for a new note; the job is handed to NotesScreen
                // separately.
                new NotesScreen(job, new NotesEntity(), formName);
            }
        });
        
        Button backButton = new Button("Back");
        backButton.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent evt) { 
                // The three checks are independent ifs, so a formName matching none of them leaves
                // the user on this form, and a null formName throws on equalsIgnoreCase.
                if(formName.equalsIgnoreCase("ScheduledMachineDetailsForm"))
                {
                    new ScheduledJobDetailsForm(job);  
                }
                
                if(formName.equalsIgnoreCase("PrevantativeMachineHoursForm"))
                {
                    new PreventativeJobForm2(job);  
                }
                
                if(formName.equalsIgnoreCase("BreakdownsMachineHoursForm"))
                {
                    new BreakdownJobForm(job);    
                }
            }
        });
        
        Button viewManualButton = new Button("View Manual");
        
        viewManualButton.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Finds the asset by the job's assetNo; a missing row and a failed query both end
                // in the "Failed to find" message.
                Query query = new Query(QueryType.SELECT, AssetsEntity.class);
                query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, job.assetNo.getValue());
                AssetsEntity asset = null;

                try {
                    asset = AppController.getDatabase().selectOne(query, AssetsEntity.class);
                } catch (QueryException ex) {
                }

                if (asset == null) {
                    Dialogs.showMessage("Manual", "Failed to find the asset " + job.assetNo.getValue());
                } else if (AppUtil.isEmpty((String) asset.manualAttached.getValue())) {
                    Dialogs.showMessage("Manual", "No manual attached for asset " + asset.assetNo.getValue());
               } else {
                    FileSystemStorage storage = FileSystemStorage.getInstance();

                    // Download the manual first if it is not stored locally yet
                    if (AppUtil.isEmpty((String) asset.manualDownloaded.getValue()) || !storage.exists(storage.getAppHomePath() + storage.getFileSystemSeparator() + AppController.getLoginToken() + storage.getFileSystemSeparator() + asset.manualAttached.getValue())) {
                        // This point is reached when no manual is recorded as downloaded or the
                        // file is absent under app home / login token / manualAttached. Any answer
                        // other than Yes returns without downloading.
                        String choice = Dialogs.ask("Manual", "The manual has not been downleaded yet. Do you want to download it now?", "Yes", "No");

                        if (!"Yes".equals(choice)) {
                            return;
                        }

                        // Stores the file in a per-login-token folder inside the app home, named
                        // after manualAttached, which is the same path the existence check tested.
                        if (!ServerClient.downloadFile("Fixed Assets", (String) asset.manualAttached.value, storage.getAppHomePath() + storage.getFileSystemSeparator() + AppController.getLoginToken() + storage.getFileSystemSeparator() + asset.manualAttached.getValue(), false)) {
                            Dialogs.showMessage("Manual", "Failed to download the manual for asset " + asset.assetNo.getValue());
                            return;
                        } else {
                            // Recording the attached name as downloaded lets the next tap skip the
                            // prompt; the in-memory value is set before save, so the open below
                            // uses it even if the save throws.
                            asset.manualDownloaded.value = asset.manualAttached.value;

                            try {
                                AppController.getDatabase().save(asset);
                            } catch (WriteException ex) {
                            }
                        }

                    }

                    // Opens the stored file with the platform's default handler; after a fresh
                    // download manualDownloaded equals manualAttached, so this is the path just
                    // written.
                    Display.getInstance().execute(storage.getAppHomePath() + storage.getFileSystemSeparator() + AppController.getLoginToken() + storage.getFileSystemSeparator() + asset.manualDownloaded.getValue());

                }
                
            }
            
        });
        
        Container buttomPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        buttomPanel.add(viewManualButton);
        buttomPanel.add(addNoteButton);
        buttomPanel.add(backButton);
                
        add("South", buttomPanel);
        
    }
    
}
