/*
 * Edits a photo attachment with an annotation canvas and writes the attachment record on Done. The
 * constructor reloads the job by record ID, falling back to the passed-in job, and builds the
 * canvas from the attachment's file path before buildContent places it. A bottom toolbar switches
 * the canvas between move, line and text modes, and offers undo, done and cancel. Done and Cancel
 * both go to the photo list for the job. The attachment may be a new in-memory record or one
 * already stored; either way Done passes it to the database save.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AttachmentsEntity;
import asd.mechanicapp.entity.JobsEntity;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.GridLayout;
import app.main.AppController;
import app.ui.BaseForm;
import app.ui.AnnotationCanvas;
import app.ui.Dialogs;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;
import com.codename1.ui.util.Resources;
import com.codename1.ui.Component;

public class PhotoAnnotationScreen extends BaseForm{
	
	
	private JobsEntity form;
	private AttachmentsEntity photo;
	/**
	 * Created in the constructor before buildContent, which adds it to the center and wires every
	 * tool button to it.
	 */
	private AnnotationCanvas canvas;
	private String formName;
	
	public PhotoAnnotationScreen(JobsEntity form, AttachmentsEntity photo, Resources theme, String formName){
		super("Photo",true,false);
		Query query1 = new Query(QueryType.SELECT,JobsEntity.class);
		query1.addCondition(JobsEntity.class, "recordID", ComparisonOperator.EQUALS, form.recordId.value);
		JobsEntity entity = null;
		try{
			entity = AppController.getDatabase().selectOne(query1,JobsEntity.class);
		}catch(QueryException qe){}
		
		if(entity != null){
			this.form = entity;
		}else{
			this.form = form;
		}
		
		this.photo= photo;
		this.formName = formName;
		// The theme is handed to the canvas; buildContent's icons come from the inherited
		// resources field instead.
		canvas = new AnnotationCanvas((String) photo.attachmentFilePath.value,theme);
		
		buildContent();
		show();
	}
	
	@Override
	protected void buildContent() {
		setLayout(new BorderLayout());
		
		addComponent(BorderLayout.CENTER,canvas);
		// Move starts grey because it is the mode highlighted when the screen opens.
		final Button moveButton = new Button(resources.getImage("move.png").scaled(50,50));
		moveButton.setUIID("ButtonGreyNoMargin");
		final Button lineButton = new Button(resources.getImage("line.png").scaled(50,50));
		lineButton.setUIID("ButtonNoMargin");
		final Button textButton = new Button(resources.getImage("text.png").scaled(50,50));
		textButton.setUIID("ButtonNoMargin");
		
		// Each mode button sets the canvas mode, then gives the grey style to itself and the plain
		// style to the other two, so exactly one of the three looks selected; show() redraws the
		// form with the new styles.
		moveButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				canvas.setMode(AnnotationCanvas.MOVE);
				moveButton.setUIID("ButtonGreyNoMargin");
				lineButton.setUIID("ButtonNoMargin");
				textButton.setUIID("ButtonNoMargin");
				show();
			}
		});
		
			
		lineButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				canvas.setMode(AnnotationCanvas.LINE);
				moveButton.setUIID("ButtonNoMargin");
				lineButton.setUIID("ButtonGreyNoMargin");
				textButton.setUIID("ButtonNoMargin");
				show();
			}
		});
		
		
		textButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				canvas.setMode(AnnotationCanvas.TEXT);
				moveButton.setUIID("ButtonNoMargin");
				lineButton.setUIID("ButtonNoMargin");
				textButton.setUIID("ButtonGreyNoMargin");
				show();
			}
		});
		
		
		Button undoButton = new Button(resources.getImage("undo.png").scaled(50,50));
		undoButton.setUIID("ButtonNoMargin");
		undoButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				canvas.undo();
			}
		});
		
		Button doneButton = new Button(resources.getImage("done.png").scaled(50,50));
		doneButton.setUIID("ButtonNoMargin");
		doneButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The canvas is saved before the record is written; a failed write keeps the user
				// on this screen with a message, and the list opens only after a successful write.
				canvas.save();
				try{
				AppController.getDatabase().save(photo);
				new PhotoListScreen(form,formName);
				}catch(WriteException we){
					Dialogs.showMessage("Photo", "Failed to save the photo: " + we.getMessage());
				}
				
				
			}
		});
		
		Button cancelButton = new Button(resources.getImage("cancel.png").scaled(50,50));
		cancelButton.setUIID("ButtonNoMargin");
		// Leaves without calling save on the canvas or the database.
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				new PhotoListScreen(form,formName);
			}
		});
		
		// Six columns hold the six buttons in one row.
		Container tools = new Container(new GridLayout(6));
		tools.getAllStyles().setAlignment(Component.CENTER);
		tools.addComponent(moveButton);
		tools.addComponent(lineButton);
		tools.addComponent(textButton);
		tools.addComponent(undoButton);
		tools.addComponent(doneButton);
		tools.addComponent(cancelButton);
		
		addComponent(BorderLayout.SOUTH,tools);
	}
}
