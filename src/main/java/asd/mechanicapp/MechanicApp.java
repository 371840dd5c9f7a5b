/*
 * Boots the mechanic app on the shared AppController framework and receives Codename One push
 * callbacks. buildTheme sets the controller's static configuration: connection settings, login
 * token, theme, the splash, login and home form classes, the navigation cache, the config
 * download, sync mode and the MechanicDataSync database. It then registers the entity record
 * classes. The four Base methods each forward a lifecycle event to a base-class method.
 * PushReceiver calls the push callbacks on the UI thread; they add messages to the controller's
 * message list and report the outcome of registration.
 */
package asd.mechanicapp;

import app.main.AppController;
import app.data.query.error.QueryException;
import app.ui.Dialogs;
import asd.mechanicapp.entity.AssetTeamsEntity;
import asd.mechanicapp.entity.AssetsEntity;
import asd.mechanicapp.entity.AttachmentsEntity;
import asd.mechanicapp.entity.EmployeesEntity;
import asd.mechanicapp.entity.ItemsEntity;
import asd.mechanicapp.entity.JobsEntity;
import asd.mechanicapp.entity.NotesEntity;
import asd.mechanicapp.entity.ParametersEntity;
import asd.mechanicapp.entity.ReasonEntity;
import asd.mechanicapp.entity.UsedAssetsEntity;
import asd.mechanicapp.entity.UsedItemsEntity;
import asd.mechanicapp.entity.checklist.AssetCheckList;
import asd.mechanicapp.entity.checklist.AssetCheckListPhoto;
import asd.mechanicapp.entity.checklist.CheckListDetails;
import asd.mechanicapp.entity.checklist.CheckListLines;
import asd.mechanicapp.entity.checklist.CheckListMaster;
import asd.mechanicapp.entity.checklist.CheckListOutcomes;
import asd.mechanicapp.entity.checklist.CheckListUtilization;
import asd.mechanicapp.entity.checklist.CompletedCheckLists;
import asd.mechanicapp.entity.checklist.JobChecklist;
import asd.mechanicapp.screens.HomeScreen;
import asd.mechanicapp.screens.LoginScreen;
import asd.mechanicapp.screens.NavigationMenu;
import asd.mechanicapp.screens.SplashPanel;
import asd.mechanicapp.sync.MechanicDataSync;
import com.codename1.push.PushCallback;
import com.codename1.ui.Display;


public class MechanicApp extends AppController implements PushCallback {

	/**
	 * Each Base method delegates to a base-class method whose name differs from its own: start
	 * goes to onPause, event to initialize, stop to showStartForm and resume to createCurrentForm.
	 */
	public void onStartBase(){ 
		super.onPause(); 
	}
	
	public void onEventBase(Object source){ 
		super.initialize(source);
	}
	
	public void onStopBase(){
		super.showStartForm();  
	}	
	
	public void onResumeBase(){
		super.createCurrentForm();
	}
	
	@Override
	public void buildTheme(){
		// All setup sits in one try block. A QueryException from any call skips every later step,
		// including the remaining entity registrations and the orientation lock, and shows only an
		// error dialog titled Construction.
		try {
			AppController.setProtocol("http");

			AppController.setAlternatePort("faces"); 
			AppController.setAlternateHost("");
		
			AppController.setMessagesEnabled(true);
			AppController.setLoginToken("EMCMechApp"); 
			AppController.setThemeName("theme");
			AppController.setSplashFormClass(SplashPanel.class);
			AppController.setLoginFormClass(LoginScreen.class);
			AppController.setSkipSplash(true);
			AppController.setHomeFormClass(HomeScreen.class);
			AppController.setAppCache(new NavigationMenu());
			AppController.setDownloadConfig(true,"initMechanicData",true);
		
			AppController.setSyncMode(1);
			// The database is created with the same EMCMechApp name that is passed to
			// setLoginToken above, so a change to one should be matched in the other.
			AppController.setDatabase(new MechanicDataSync("EMCMechApp"));
		
			// Twenty entity classes are registered in this order: ten top-level entities, then
			// nine checklist entities, then AssetTeamsEntity. A new entity class needs its own
			// line alongside these.
			AppController.registerEntityClass(AssetsEntity.class);
			AppController.registerEntityClass(AttachmentsEntity.class);
			AppController.registerEntityClass(EmployeesEntity.class);
			AppController.registerEntityClass(ItemsEntity.class);
			AppController.registerEntityClass(JobsEntity.class);
			AppController.registerEntityClass(NotesEntity.class); 
			AppController.registerEntityClass(ReasonEntity.class); 
			AppController.registerEntityClass(UsedAssetsEntity.class);
			AppController.registerEntityClass(UsedItemsEntity.class);
			AppController.registerEntityClass(ParametersEntity.class);
			AppController.registerEntityClass(CheckListMaster.class);
			AppController.registerEntityClass(CheckListLines.class);
			AppController.registerEntityClass(CheckListDetails.class);
			AppController.registerEntityClass(CheckListUtilization.class);
			AppController.registerEntityClass(CheckListOutcomes.class);
			AppController.registerEntityClass(AssetCheckList.class);
			AppController.registerEntityClass(AssetCheckListPhoto.class);
			AppController.registerEntityClass(CompletedCheckLists.class);
			AppController.registerEntityClass(JobChecklist.class);
			AppController.registerEntityClass(AssetTeamsEntity.class);

			// Inside the try, so the lock to portrait applies only when every earlier step
			// succeeded.
			Display.getInstance().lockOrientation(true);
		} catch (QueryException ex) {
			Dialogs.showError("Construction", ex.getMessage());
		}
	}

	/**
	 * A pushed message is kept with the app's messages and shown.
	 */
	@Override
	public void push(String message) {
		// The message is saved with first argument 0 and source label Push before showMessages
		// runs, so the new message is already in place when the list is shown.
		AppController.saveDownloadRecord(0, "Push", message);
		AppController.showMessages();
	}

	/**
	 * Once the device is registered for pushes, the session stores its key and registers the
	 * device with the server.
	 */
	@Override
	public void registeredForPush(String deviceId) {
		AppController.initSession();
	}

	/**
	 * PushReceiver calls this on the UI thread and always passes errorCode 0. The dialog shows the
	 * error text after a fixed prefix.
	 */
	@Override
	public void pushRegistrationError(String error, int errorCode) {
		Dialogs.showMessage("Push", "The device could not be registered for notifications: " + error);
	}
}
