/*
 * Shows one stored photo full screen for a job, read from a file path on the device. The
 * constructor first reloads the job by its record ID and keeps the stored copy when found, else
 * the one passed in. It then loads the image before building the layout. If the file can't be
 * read, an error is shown and control goes straight back to the photo list without showing this
 * screen. Back also returns to the photo list, carrying the job and calling-form name along.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.JobsEntity;
import com.codename1.components.ImageViewer;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Button;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import app.main.AppController;
import app.ui.Dialogs;
import app.ui.BaseForm;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.io.IOException;
import java.io.InputStream;

public class MapImageScreen extends BaseForm{
	
	/**
	 * Decoded once in the constructor; buildContent reads it, so it must be set before
	 * buildContent runs.
	 */
	private Image mapImage;
	
	private JobsEntity form;
	private String formName;
	
	public MapImageScreen(JobsEntity form, String photo, String formName){
		super("Photo", true, false);
	
		Query query1 = new Query(QueryType.SELECT,JobsEntity.class);
		query1.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, form.recordId.value);
		JobsEntity entity = null;
		// A failed lookup leaves entity null, which falls through to the job that was passed in.
		try{
			entity = AppController.getDatabase().selectOne(query1,JobsEntity.class);
		}catch(QueryException qe){}
		
		if(entity != null){
			this.form = entity;
		}else{
			this.form = form;
		}
		this.formName = formName;
		
		FileSystemStorage fs = FileSystemStorage.getInstance();
		try {
			// The stream is closed by try-with-resources whether or not decoding succeeds.
			try (InputStream in = fs.openInputStream(photo)) {
				mapImage = Image.createImage(in);
			}
			
		} catch (IOException ex) {
			Dialogs.showError("Image", "Failed to the Map Image: "+ ex.getMessage());
			// Uses the constructor's form argument, not the reloaded this.form.
			new PhotoListScreen(form,formName);
			// Returning here skips buildContent and show, so this screen is never displayed.
			return;
		}
		
		buildContent();
		show();
	}
	
	@Override
	protected void buildContent() {
		setLayout(new BorderLayout());
		
		addComponent(BorderLayout.CENTER,new ImageViewer(mapImage));
		
		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				new PhotoListScreen(form,formName);
			}
		});
		addComponent(BorderLayout.SOUTH,back);
	}
}
