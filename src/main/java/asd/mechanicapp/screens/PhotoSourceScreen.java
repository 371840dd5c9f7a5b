/*
 * Lets the user choose how to work with a job's photos: take a new one or go to the list of
 * existing ones. The constructor reloads the job by record ID, falling back to the passed-in job,
 * and keeps the calling form's name. The new-photo path hands an unsaved attachment to the
 * annotation screen. Back uses the form name to decide which job form to reopen.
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
import com.codename1.ui.layouts.BoxLayout;
import app.main.AppController;
import app.ui.BaseForm;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

public class PhotoSourceScreen extends BaseForm{
	
	
	private JobsEntity form;
	private String formName;
	
	public PhotoSourceScreen(JobsEntity form, String formName){
		super("Photos",true,false);
		Query query = new Query(QueryType.SELECT,JobsEntity.class);
		query.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, form.recordId.value);
		JobsEntity entity = null;
		try{
			entity = AppController.getDatabase().selectOne(query,JobsEntity.class);
		}catch(QueryException qe){}
		
		if(entity != null){
			this.form = entity;
		}else{
			this.form = form;
		}
		
		this.formName = formName;
		
		buildContent();
		show();
	}
	
	@Override
	protected void buildContent() {
		setLayout(new BorderLayout());
		
		Container center = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		center.setScrollableY(true);
		
		// Declared final so the listener can reach it.
		final MultiButton take = new MultiButton();
		take.setTextLine1("Take Photo");
		take.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The new attachment exists only in memory here. It gets the job's record ID, the
				// path of the photo taken and the "IMAGE" type, so the photo list query finds it
				// once it is written.
				AttachmentsEntity photo = new AttachmentsEntity();
				photo.jobRecordId.set(form.recordId.value);
				photo.attachmentFilePath.set(AppUtil.capturePhoto());
				photo.type.set("IMAGE");
				// The editor opens only when a photo was taken.
				if(photo.attachmentFilePath.getValue() != null){
					new PhotoAnnotationScreen(form, photo, resources, formName);
				}
				
			}
		});
		
		final MultiButton select = new MultiButton();
		select.setTextLine1("Select Photo");
		select.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				new PhotoListScreen(form,formName);
			}
		});
		center.addComponent(take);
		center.addComponent(select);
		
		
		addComponent(BorderLayout.CENTER,center);
		Container footer = new Container(new BorderLayout());
		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			// The name is compared case-insensitively against three job forms, and each reopens
			// with the current job; any other name leaves Back doing nothing, and a null name
			// would throw here.
			if(formName.equalsIgnoreCase("ScheduledMachineDetailsForm")){
				new ScheduledJobDetailsForm(form);
			}
			if(formName.equalsIgnoreCase("PrevantativeMachineHoursForm")){
				new PreventativeJobForm2(form);
			}
			if(formName.equalsIgnoreCase("BreakdownsMachineHoursForm")){
				new BreakdownJobForm(form);
			}
			}
		});
		
		footer.addComponent(BorderLayout.SOUTH,back);
		addComponent(BorderLayout.SOUTH, footer);
	}
}
