package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import b.a.q.e0;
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

public class NotesForm extends BaseForm {

    private JobsEntity job;
    private String formName;
    private List<NotesEntity> notes;
    
    /**
     * Reloads the job by recordId so the stored copy is shown. If the lookup finds nothing or
     * throws, the record passed in is used as is.
     */
    public NotesForm(JobsEntity jobRecord, String formName){
    
        super("Notes", true, false);
                
        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, jobRecord.recordId.value);
        
        JobsEntity existingJob = null;
        
        try {
            existingJob = (JobsEntity) AppController.getDatabase().selectOne(query, JobsEntity.class);
        } catch (QueryException ex) {
        }
        
        if(existingJob != null){
            this.job = existingJob;
        }
        else{
            this.job = jobRecord;
        }
        
        Query queryNotes = new Query(QueryType.SELECT, NotesEntity.class);
       
        // Notes are matched on the passed record's id, the same id the job lookup used, so they
        // belong to whichever job copy is shown.
        queryNotes.addCondition(NotesEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) jobRecord.recordId.value);
        
        try {
            notes = (List<NotesEntity>) AppController.getDatabase().selectList(queryNotes, NotesEntity.class);          
        } catch (QueryException ex) {
            Dialogs.showMessage("Notes", "Failed to load the notes: " + ex.getMessage());
            notes = new ArrayList<>();
        } 
        
        // formName decides where Back returns. It must equal one of the three names checked there,
        // ignoring case, or Back does nothing.
        this.formName = formName;
        
        
        buildContent();
        U7();
    }
    
    @Override
    protected void buildContent() {
        d8(new b.a.q.e1.a_2());
        
        b.a.q.l jobLabel = new e0((String) this.job.jobNumber.value);
        b.a.q.l descriptionLabel = new e0((String) this.job.jobDescription.value);
        
        jobLabel.a1().K0(0xFF6600);
        descriptionLabel.a1().K0(0xFF6600);
        
        b.a.q.o headerPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        headerPanel.s6(jobLabel);
        headerPanel.s6(descriptionLabel);
                
        u6("North", headerPanel);
        
        b.a.q.o notesPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        notesPanel.j8(true);
        
        for (NotesEntity entity : this.notes) {
            b.a.f.g  button = new b.a.f.g((String) entity.note.value);
            button.p8(new b.a.q.b1.b_2(){
                @Override
		public void D(b.a.q.b1.a_2 evt) {
                    // Each button captures its own note, so a tap opens that note rather than the
                    // last one in the loop.
                    @SuppressWarnings("unused")
                    NotesScreen ns = new NotesScreen(job, entity, formName);
                }
            });
        
            notesPanel.s6(button);
        }
        
        u6("Center", notesPanel);
               
        b.a.q.f addNoteButton = new b.a.q.f("Add Note");
        addNoteButton.b7(new b.a.q.b1.b_2(){
            
            @Override
            public void D(b.a.q.b1.a_2 evt) { 
                // A fresh NotesEntity opens the notes screen for a new note on this job.
                @SuppressWarnings("unused")
                NotesScreen ns = new NotesScreen(job, new NotesEntity(), formName);
            }
        });
        
        b.a.q.f backButton = new b.a.q.f("Back");
        backButton.b7(new b.a.q.b1.b_2(){
            
            @Override
            public void D(b.a.q.b1.a_2 evt) { 
                if(formName.equalsIgnoreCase("ScheduledMachineDetailsForm"))
                {
                    @SuppressWarnings("unused")
                    ScheduledJobDetailsForm sj = new ScheduledJobDetailsForm(job);  
                }
                
                if(formName.equalsIgnoreCase("PrevantativeMachineHoursForm"))
                {
                    @SuppressWarnings("unused")
                    PreventativeJobForm2 pj = new PreventativeJobForm2(job);  
                }
                
                if(formName.equalsIgnoreCase("BreakdownsMachineHoursForm"))
                {
                    @SuppressWarnings("unused")
                    BreakdownJobForm bm = new BreakdownJobForm(job);    
                }
            }
        });
        
        b.a.q.f viewManualButton = new b.a.q.f("View Manual");
        
        viewManualButton.b7(new b.a.q.b1.b_2(){
            
            @Override
            public void D(b.a.q.b1.a_2 evt) {
                Query query = new Query(QueryType.SELECT, AssetsEntity.class);
                query.addCondition(AssetsEntity.class, "assetNo", ComparisonOperator.EQUALS, job.assetNo.getValue());
                AssetsEntity asset = null;

                try {
                    asset = (AssetsEntity) AppController.getDatabase().selectOne(query, AssetsEntity.class);
                } catch (QueryException ex) {
                }

                if (asset == null) {
                    Dialogs.showMessage("Manual", "Failed to find the asset " + job.assetNo.getValue());
                } else if (AppUtil.isEmpty((String) asset.manualAttached.getValue())) {
                    Dialogs.showMessage("Manual", "No manual attached for asset " + asset.assetNo.getValue());
               } else {
                    b.a.i.j storage = b.a.i.j.f();

                    // Download the manual first if it is not stored locally yet
                    if (AppUtil.isEmpty((String) asset.manualDownloaded.getValue()) || !storage.b(storage.c() + storage.e() + AppController.getLoginToken() + storage.e() + asset.manualAttached.getValue())) {
                        String choice = Dialogs.ask("Manual", "The manual has not been downleaded yet. Do you want to download it now?", "Yes", "No");

                        // Any answer other than "Yes", including a dismissed dialog, cancels
                        // without downloading.
                        if (!"Yes".equals(choice)) {
                            return;
                        }

                        if (!ServerClient.downloadFile("Fixed Assets", (String) asset.manualAttached.value, storage.c() + storage.e() + AppController.getLoginToken() + storage.e() + asset.manualAttached.getValue(), false)) {
                            Dialogs.showMessage("Manual", "Failed to download the manual for asset " + asset.assetNo.getValue());
                            return;
                        } else {
                            // manualDownloaded must be set before the open call below, which
                            // builds its path from this field. A failed save still leaves the
                            // in-memory value set, so this open works, but the next visit asks to
                            // download again.
                            asset.manualDownloaded.value = asset.manualAttached.value;

                            try {
                                AppController.getDatabase().save(asset);
                            } catch (WriteException ex) {
                            }
                        }

                    }

                    b.a.q.r.h0().F(storage.c() + storage.e() + AppController.getLoginToken() + storage.e() + asset.manualDownloaded.getValue());

                }
                
            }
            
        });
        
        b.a.q.o buttomPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        buttomPanel.s6(viewManualButton);
        buttomPanel.s6(addNoteButton);
        buttomPanel.s6(backButton);
                
        u6("South", buttomPanel);
        
    }
    
}
