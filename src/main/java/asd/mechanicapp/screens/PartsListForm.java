package asd.mechanicapp.screens;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import b.a.q.e0;
import app.main.AppController;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import app.model.data.PendingRequest;
import app.ui.BaseForm;
import app.ui.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class PartsListForm extends BaseForm {

    private JobsEntity job;
    private String formName;
    private List<UsedItemsEntity> parts;
    
    /**
     * Same reload as NotesForm: the stored job replaces the passed record when found, otherwise
     * the passed record is used.
     */
    public PartsListForm(JobsEntity jobRecord, String formName){
        
        super("Parts List", true, false);
                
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
        
        Query partsQuery = new Query(QueryType.SELECT, UsedItemsEntity.class);
       
        partsQuery.addCondition(UsedItemsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) jobRecord.recordId.value);
        
        try {
            parts = (List<UsedItemsEntity>) AppController.getDatabase().selectList(partsQuery, UsedItemsEntity.class);          
        } catch (QueryException ex) {
            Dialogs.showMessage("Parts List", "Failed to load the parts: " + ex.getMessage());
            parts = new ArrayList<>();
        } 
        
        this.formName = formName;
        
        
        buildContent();
        U7();
    }
    
    @Override
    protected void buildContent() {
        d8(new b.a.q.e1.a_2());
        
        b.a.q.l jobLabel = new e0((String) this.job.jobNumber.value);
        b.a.q.l descriptionLabel = new e0((String) this.job.jobDescription.value);
        
        descriptionLabel.a1().K0(0xFF6600);
        jobLabel.a1().K0(0xFF6600);
        
        b.a.q.o headerPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        headerPanel.s6(jobLabel);
        headerPanel.s6(descriptionLabel);
                
        u6("North", headerPanel);
        
        b.a.q.o partsPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        partsPanel.j8(true);
        
        for (UsedItemsEntity entity : this.parts) {
            b.a.f.f multiButton = new b.a.f.f();
            multiButton.f5(false);
            multiButton.v8((String) entity.itemId.value);
            multiButton.w8((String) entity.reference.value);
            // Service lines prefer serviceDescription and fall back to description when it is
            // blank. Every other item type shows description.
            if("Service".equals(entity.itemType.getValue())){
                if(!AppUtil.isEmpty((String) entity.serviceDescription.getValue()))
                multiButton.x8((String) entity.serviceDescription.value);
                else
                multiButton.x8((String) entity.description.value);                    
            } else {
                multiButton.x8((String) entity.description.value);
            }
            
            // Scheduled jobs show the quantity available; all other forms show the quantity used.
            // The Double is passed to String.valueOf, so a quantity of 2 reads "2.0".
            if(formName.equalsIgnoreCase("ScheduledMachineDetailsForm"))
            {
                multiButton.y8(String.valueOf((Double) entity.quantityAvailable.value));
            }


            else{
                multiButton.y8(String.valueOf((Double) entity.quantityUsed.value));
            }
            
            partsPanel.s6(multiButton);
        }
        
        b.a.f.f addPartBtn = new b.a.f.f();
        addPartBtn.f5(true);
        addPartBtn.v8("Add Part");
        addPartBtn.q(AppUtil.scaleImage(IconResources.m("add_parts_icon_black.png"), o2() / 8, 0));
        
        addPartBtn.p8(new b.a.q.b1.b_2(){

            @Override
            public void D(b.a.q.b1.a_2 ae) {
                // This is only a warning. The items screen opens whether or not the "ITM" download
                // is complete, and when there is no pending request no check is made.
                PendingRequest pr= AppController.getDatabase().getPendingRequest("ITM");
                if(pr!=null){
                    // Warn when fewer parts have been received than expected
                    int expectedCount = (Integer) pr.requested.getValue();
                    // For example, with 120 expected, 120 received shows nothing and 119 received
                    // shows the message.
                    if(!(((Integer) pr.count.getValue() >= expectedCount)))
                    {
                        Dialogs.showMessage("Parts download", "parts download is incomplete, there may be parts not available on the app yet.");
                    }
                }
                @SuppressWarnings("unused")
                JobItemsScreen jw = new JobItemsScreen(job, formName);
            }
            
        });
        
        partsPanel.s6(addPartBtn);
        
        u6("Center", partsPanel);
                        
        b.a.q.f backButton = new b.a.q.f("Back");
        backButton.b7(new b.a.q.b1.b_2(){
            
            @Override
            public void D(b.a.q.b1.a_2 evt) { 
                // The Back targets match NotesForm; a formName outside these three leaves Back
                // with no effect.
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
        
        b.a.q.o buttomPanel = new b.a.q.o(new b.a.q.e1.b_2(2));
        buttomPanel.s6(backButton);
                
        u6("South", buttomPanel);
        
    }
}
