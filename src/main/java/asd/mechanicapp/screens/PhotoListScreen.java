/*
 * Lists a job's image attachments as tappable thumbnails and lets the user view, edit, delete or
 * download them. The constructor reloads the job by record ID, falling back to the passed-in job,
 * then buildContent queries attachments with that job's ID and type "IMAGE". Attachments with a
 * local file path become thumbnails; those without a path but with a server file name are gathered
 * for the Download button. A download stores each file under the storage path, saves the new path
 * on the record, then clears and rebuilds the form so the new files show as thumbnails. Back goes
 * to the photo source screen.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.entity.AttachmentsEntity;
import asd.mechanicapp.entity.JobsEntity;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import app.main.AppController;
import app.net.ServerClient;
import app.ui.Dialogs;
import app.ui.BaseForm;
import app.data.AppUtil;
import app.data.Query;
import app.data.query.error.QueryException;
import app.data.query.error.WriteException;
import app.data.query.clause.ComparisonOperator;
import app.data.query.clause.QueryType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import com.codename1.ui.Label;

public class PhotoListScreen extends BaseForm{
	
	
	private JobsEntity form;
	private String formName;
	
	public PhotoListScreen(JobsEntity form, String formName){
		super("Images", true, false);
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
		this.formName = formName;
		buildContent();
		show();
	}
	
	@Override
	protected void buildContent() {
		Query query = new Query(QueryType.SELECT,AttachmentsEntity.class);
		query.addCondition(AttachmentsEntity.class,"jobRecordId",ComparisonOperator.EQUALS,(Integer) form.recordId.value);
		query.addCondition(AttachmentsEntity.class,"type",ComparisonOperator.EQUALS,"IMAGE");
		// Attachments that have no local file yet but do have a server file name; only the
		// download handler reads it.
		List<AttachmentsEntity> photos = new ArrayList<>();
		
		List<AttachmentsEntity> list = null;
		try{
			list = AppController.getDatabase().selectList(query,AttachmentsEntity.class);
		}catch(QueryException qe){}
		
		setLayout(new BorderLayout());
		
		Container photoContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		photoContainer.setScrollableY(true);
		
		// Photos are laid out two per row
		int cnt =0;
		Container row = null;
		for(AttachmentsEntity photo : list){
			if(photo.attachmentFilePath.value != null){
				final Component label;
				
				// A file that can't be opened or decoded throws IOException, which skips this
				// photo before cnt is incremented, so it takes no place in the grid.
				FileSystemStorage fs = FileSystemStorage.getInstance();
				try {
					Image original;
					try (InputStream in = fs.openInputStream((String) photo.attachmentFilePath.value)) {
						original = Image.createImage(in);
					}
					// Both sides use the display width, giving square thumbnails: on a
					// 720-pixel-wide display each is scaled to 360 by 360, two filling one row.
					int width = Display.getInstance().getDisplayWidth()/2;
					int height = Display.getInstance().getDisplayWidth()/2;
					original = original.scaled(width, height);
					label = new Label(original);
					// Final copy so the anonymous listener can capture this loop's attachment.
					final AttachmentsEntity attach = photo;
					label.addPointerReleasedListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent evt) {
							// Whatever the dialog returns other than these three labels, including
							// an empty answer, does nothing.
							String ans = Dialogs.ask("Photos", "Do you want to View, Edit or Delete the photo", "View","Edit","Delete");
							if(!AppUtil.isEmpty(ans)){
								if("View".equals(ans)){
									
									new MapImageScreen(form,(String) attach.attachmentFilePath.value,formName);
								}else if("Edit".equals(ans)){
									
									new PhotoAnnotationScreen(form, attach, resources,formName);
								}else if("Delete".equals(ans)){
									try{
										AppController.getDatabase().delete(attach);
										// A new list screen is built after the delete so it
										// re-queries and no longer shows the removed photo.
										new PhotoListScreen(form,formName);
									}catch(WriteException e){
										Dialogs.showError("Failed", "Failed to delete photo");
									}
								}
							}
						}
					});
					// Odd counts open a new row holding one thumbnail; even counts add the second
					// and append the row. With three photos: photo 1 opens row A, photo 2
					// completes and appends it, photo 3 opens row B.
					cnt++;
					if(cnt % 2 == 1){
						row = new Container(new BoxLayout(BoxLayout.X_AXIS));
						row.addComponent(label);
					}else if(cnt % 2 == 0){
						row.addComponent(label);
						photoContainer.addComponent(row);
					}
				} catch (IOException e) {
				}
			}else if(!AppUtil.isEmpty((String) photo.emcFileName.value)){
				photos.add(photo);
			}
		}
		// Appends a row left with one thumbnail, such as row B for three photos, which the loop
		// never added.
		if(cnt % 2 == 1){
			photoContainer.addComponent(row);
		}
		
		addComponent(BorderLayout.CENTER,photoContainer);
		Container footer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		if(!photos.isEmpty()){
			Button download = new Button("Download Photos");
			download.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					AppController.showLoadingDialog();
					try{
						FileSystemStorage fs = FileSystemStorage.getInstance();
						// Files go to a "Capture" folder under the storage path, each named by its
						// server file name.
						String homeDirectory = AppUtil.getStoragePath() +"Capture"+ fs.getFileSystemSeparator();
						
						for(AttachmentsEntity attachment: photos){
							
							boolean downloaded = ServerClient.downloadFile("Job Processing",(String) attachment.emcFileName.getValue(),homeDirectory+(String) attachment.emcFileName.getValue(),true);
							
							// Only a successful download gets a path and a save; a failed save is
							// ignored and that attachment keeps no stored path.
							if(downloaded){
								attachment.attachmentFilePath.set(homeDirectory+(String) attachment.emcFileName.getValue());
								try {
									AppController.getDatabase().save(attachment);
								}catch(WriteException e){}
							}
						}
						// Clearing first keeps the rebuilt layout from stacking on the old
						// components; buildContent re-runs the query, so downloaded photos now
						// appear as thumbnails.
						removeAll();
						buildContent();
						show();
					}finally{
						// In finally so the loading dialog closes even if a download or the
						// rebuild throws.
						AppController.closeLoadingDialog();
					}
				}
			});
			footer.addComponent(download);
		}
		
		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				new PhotoSourceScreen(form,formName);
			}
		});
		
		footer.addComponent(back);
		
		addComponent(BorderLayout.SOUTH,footer);
		
	}
}
