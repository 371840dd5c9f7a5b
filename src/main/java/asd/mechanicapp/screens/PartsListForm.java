/*
 * Lists the parts and services used on one job as read-only rows, with an entry for adding more
 * and a Back button to the screen it came from. The constructor reloads the job by record id,
 * falling back to the passed record when the lookup finds nothing or fails, then loads the
 * UsedItemsEntity rows for that id. buildContent then draws the job header, one disabled
 * MultiButton per item, the Add Part button and Back. formName is carried into JobItemsScreen; it
 * also chooses which quantity each row shows and where Back goes.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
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
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

public class PartsListForm extends BaseForm {

    /**
     * The stored copy of the job when the lookup succeeds, otherwise the caller's record.
     */
    private JobsEntity job;
    private String formName;
    private List<UsedItemsEntity> parts;
    
    /**
     * Needs a non-null jobRecord with an Integer recordId and a non-null formName, since
     * buildContent compares formName with equalsIgnoreCase.
     */
    public PartsListForm(JobsEntity jobRecord, String formName){
        
        super("Parts List", true, false);
                
        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, jobRecord.recordId.value);
        
        JobsEntity existingJob = null;
        
        try {
            existingJob = AppController.getDatabase().selectOne(query, JobsEntity.class);
        } catch (QueryException ex) {
        }
        
        if(existingJob != null){
            this.job = existingJob;
        }
        else{
            this.job = jobRecord;
        }
        
        Query partsQuery = new Query(QueryType.SELECT, UsedItemsEntity.class);
       
        // Items are matched by the caller's record id, which equals this.job's id whenever the
        // lookup above found a row.
        partsQuery.addCondition(UsedItemsEntity.class, "jobRecordId", ComparisonOperator.EQUALS, (Integer) jobRecord.recordId.value);
        
        try {
            parts = AppController.getDatabase().selectList(partsQuery, UsedItemsEntity.class);          
        } catch (QueryException ex) {
            // A load failure is reported and replaced by an empty list, so the form still opens,
            // showing only the Add Part entry in its centre.
            Dialogs.showMessage("Parts List", "Failed to load the parts: " + ex.getMessage());
            parts = new ArrayList<>();
        } 
        
        this.formName = formName;
        
        
        buildContent();
        showOrRevalidate();
    }
    
    @Override
    protected void buildContent() {
        setLayout(new BorderLayout());
        
        Component jobLabel = new Label((String) this.job.jobNumber.value);
        Component descriptionLabel = new Label((String) this.job.jobDescription.value);
        
        descriptionLabel.getAllStyles().setFgColor(0xFF6600);
        jobLabel.getAllStyles().setFgColor(0xFF6600);
        
        Container headerPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        headerPanel.add(jobLabel);
        headerPanel.add(descriptionLabel);
                
        add("North", headerPanel);
        
        Container partsPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        partsPanel.setScrollableY(true);
        
        for (UsedItemsEntity entity : this.parts) {
            MultiButton multiButton = new MultiButton();
            // Disabled so each row is display-only; its lines are item id, reference, a
            // description and a quantity.
            multiButton.setEnabled(false);
            multiButton.setTextLine1((String) entity.itemId.value);
            multiButton.setTextLine2((String) entity.reference.value);
            // For Service items a non-empty service description takes priority. For example, a
            // Service row with an empty serviceDescription falls back to description, as every
            // non-Service row does.
            if("Service".equals(entity.itemType.getValue())){
                if(!AppUtil.isEmpty((String) entity.serviceDescription.getValue()))
                multiButton.setTextLine3((String) entity.serviceDescription.value);
                else
                multiButton.setTextLine3((String) entity.description.value);                    
            } else {
                multiButton.setTextLine3((String) entity.description.value);
            }
            
            // Scheduled jobs show quantityAvailable and every other caller shows quantityUsed;
            // both are read as Doubles and printed with String.valueOf, so a quantity of 2 appears
            // as "2.0".
            if(formName.equalsIgnoreCase("ScheduledMachineDetailsForm"))
            {
                multiButton.setTextLine4(String.valueOf((Double) entity.quantityAvailable.value));
            }


            else{
                multiButton.setTextLine4(String.valueOf((Double) entity.quantityUsed.value));
            }
            
            partsPanel.add(multiButton);
        }
        
        MultiButton addPartBtn = new MultiButton();
        addPartBtn.setEnabled(true);
        addPartBtn.setTextLine1("Add Part");
        // The icon is scaled to one eighth of the form width.
        addPartBtn.setIcon(AppUtil.scaleImage(resources.getImage("add_parts_icon_black.png"), getFormWidth() / 8, 0));
        
        addPartBtn.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The pending request under the key ITM is read as the parts download status; when
                // there is none, the item screen opens with no check.
                PendingRequest pr= AppController.getDatabase().getPendingRequest("ITM");
                if(pr!=null){
                    // Warn when fewer parts have been received than expected
                    int expectedCount = (Integer) pr.requested.getValue();
                    // For example, requested 500 and count 320 gives the warning, while a count of
                    // 500 or more does not; either way JobItemsScreen opens next.
                    if(!(((Integer) pr.count.getValue() >= expectedCount)))
                    {
                        Dialogs.showMessage("Parts download", "parts download is incomplete, there may be parts not available on the app yet.");
                    }
                }
                new JobItemsScreen(job, formName);
            }
            
        });
        
        partsPanel.add(addPartBtn);
        
        add("Center", partsPanel);
                        
        Button backButton = new Button("Back");
        backButton.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent evt) { 
                // Routes like the Back button in NotesForm: independent checks, and an unmatched
                // formName leaves this form showing.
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
        
        Container buttomPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        buttomPanel.add(backButton);
                
        add("South", buttomPanel);
        
    }
}
