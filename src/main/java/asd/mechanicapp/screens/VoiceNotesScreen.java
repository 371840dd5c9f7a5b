/*
 * Offers two actions for a job's voice notes, capture and select, both of which lead to
 * VoiceNotesForm, plus a Back button that returns to the form named by formName. The constructor
 * reloads the job from the local database by its record id. It falls back to the object passed in
 * when the lookup finds nothing or throws. Capture first saves an AttachmentsEntity of type "VN"
 * that links the prompted path to the job.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AttachmentsEntity;
import asd.mechanicapp.entity.JobsEntity;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.GridLayout;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

public class VoiceNotesScreen extends BaseForm {

    /**
     * Holds the stored copy of the job when one was found, otherwise the caller's object. Its
     * recordId links new attachments to the job.
     */
    private JobsEntity job;

    /**
     * The caller's form name. It is matched case-insensitively by the Back handler and passed on
     * to VoiceNotesForm.
     */
    private String formName;


    public VoiceNotesScreen(JobsEntity j, String name){
        super("Voice Notes", true, false);

        Query query = new Query(QueryType.SELECT, JobsEntity.class);
        query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS,
                j.recordId.value);

        JobsEntity storedJob = null;

        try{
            storedJob = AppController.getDatabase().selectOne(query, JobsEntity.class);
        }catch(QueryException e){

        }

        if(storedJob != null){
            job = storedJob;
        }else{
            job = j;
        }

        formName = name;

        buildContent();
        showOrRevalidate();
    }

    @Override
    protected void buildContent() {

        setLayout(new BorderLayout());

        Container grid = new Container(new GridLayout(2));

        grid.setScrollableY(true);

        MultiButton captureId = new MultiButton();
        captureId.setIcon(AppUtil.scaleImage(resources.getImage("voice_note_icon_black.png"), getFormWidth()/8, 0));

        captureId.setTextLine1("Capture");
        captureId.setTextLine2("Voice Note");

        captureId.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event){
                String path = AppUtil.promptInput();

                // A null path from the prompt saves nothing and leaves the user on this screen.
                if(path != null){
                    AttachmentsEntity attachment = new AttachmentsEntity();
                    attachment.jobRecordId.set(job.recordId.value);
                    attachment.attachmentFilePath.set(path);
                    attachment.type.set("VN");

                    try{
                        // VoiceNotesForm opens only after the save succeeds. On a WriteException
                        // the user sees a message and stays here.
                        AppController.getDatabase().save(attachment);

                        new VoiceNotesForm(job, formName);
                    }catch(WriteException e){
                        Dialogs.showMessage("Voice Note", "Failed to create voice note");
                    }
                }
            }
        });

        MultiButton selectId = new MultiButton();

        selectId.setTextLine1("Select");
        selectId.setTextLine2("Voice Note");
        selectId.setIcon(AppUtil.scaleImage(resources.getImage("voice_note_icon_black.png"), getFormWidth()/8, 0));

        selectId.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event){
                // Opens the form directly, without creating any attachment.
                new VoiceNotesForm(job, formName);
            }
        });

        grid.add(captureId);
        grid.add(selectId);

        add("Center", grid);


        Button backButton = new Button("Back");

        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Back navigates only for these three names, and at most one can match. Any other
                // formName leaves the button doing nothing.
                if (formName.equalsIgnoreCase("ScheduledMachineDetailsForm")){
                    new ScheduledJobDetailsForm(job);
                }

                if (formName.equalsIgnoreCase("PrevantativeMachineHoursForm")){
                    new PreventativeJobForm2(job);
                }

                if (formName.equalsIgnoreCase("BreakdownsMachineHoursForm")){
                    new BreakdownJobForm(job);
                }
            }

        });

        add("South", backButton);
    }
}
