/*
 * Scans a picking list and then records how many of each of its items were picked, using server
 * calls. The screen works in two modes: 0 asks for a picking list barcode, 1 lists that list's
 * items with a scan button. Opening a list calls the server, turns each returned line into an
 * entry keyed by item ID, and builds a new screen in mode 1. Scanning an item resolves the barcode
 * to an item ID on the server, then reuses the picking flow. After each accepted quantity the list
 * is fetched again so the shown quantities refresh. The constructor first requires the initial
 * data download to be complete.
 */
package asd.mechanicapp.screens;

import asd.mechanicapp.sync.ChecklistEntry;
import com.codename1.components.MultiButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import app.ui.Dialogs;
import app.ui.BaseForm;
import app.data.AppUtil;
import app.util.BarcodeScanner;
import app.net.ServerClient;
import app.main.AppController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import com.codename1.ui.util.Resources;

public class PickingListScanScreen extends BaseForm {

	/**
	 * 0 selects the picking list scan menu, 1 the item menu; buildContent builds nothing for any
	 * other value.
	 */
	private int mode;
	private String pickingList;
	/**
	 * Keyed by item ID; null in mode 0 and only read in mode 1, where openPickingList has filled
	 * it.
	 */
	private Map<String, ChecklistEntry> items;
	
	public PickingListScanScreen( int mode, String pickingList, Map<String, ChecklistEntry> items, Resources theme){
		super("Scan Picking List", true, false);
		//Check that the initial data download has completed
		if(!AppController.isDownloadComplete()){
			Dialogs.showError("Data Download", "Please wait for the initial data download to complete.");
			new HomeScreen();
			return;
		}
		
		this.mode = mode;
		this.pickingList = pickingList;
		this.items = items;
		
		buildContent();
		show();
	}
	
	private void buildItemMenu(){
		Container center = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		center.setScrollableY(true);
		
		Button barcode= new Button("Scan Items");
		barcode.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				String barcode = null;
				try {
					// Any exception from the scanner, not only a missing one, falls back to typing
					// the barcode in by hand.
					barcode = BarcodeScanner.scan();
				}catch (Exception ex) {
					barcode = Dialogs.showInputDialog("Scanning Not Supported", "Scanning is not available on this device. Please enter the item barcode manually.", 0);
				}
								
				if(!AppUtil.isEmpty(barcode)) {
					scanItem(barcode);
				}
			}
		});
		center.addComponent(barcode);
		
		for(final ChecklistEntry item: items.values()){
			MultiButton button = new MultiButton();
			button.setTextLine1(item.getAssetNo());
			if(AppUtil.isEmpty(item.getCheckListId())){
				button.setTextLine2(item.getDescription());
				button.setTextLine3(AppUtil.formatNumber(item.getThreshold(),2)+"/"+AppUtil.formatNumber(item.getReading(),2));
			}else{
				button.setTextLine2(item.getCheckListId());
				button.setTextLine3(item.getDescription());
				button.setTextLine4(AppUtil.formatNumber(item.getThreshold(),2)+"/"+AppUtil.formatNumber(item.getReading(),2));
			}
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					pickItem(item);
				}
			});
			center.addComponent(button);
		}
		
		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Back from the item list starts a fresh mode-0 screen with no picking list or
				// items.
				new PickingListScanScreen(0, null, null, resources);
			}
		});
		Container footer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		footer.addComponent(back);
		
		addComponent(BorderLayout.CENTER,center);
		addComponent(BorderLayout.SOUTH,footer);
	}
	
	private void buildPickingListMenu(){
		Container center = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		center.setScrollableY(true);
		
		Button barcode= new Button("Scan Picking List");
		barcode.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				String barcode = null;
				try {
					barcode = BarcodeScanner.scan();
				}catch (Exception ex) {
					barcode = Dialogs.showInputDialog("Scanning Not Supported", "Scanning is not available on this device. Please enter the picking list number manually.", 0);
				}
				
				if(!AppUtil.isEmpty(barcode)) {
					openPickingList(barcode);
				}
			}
		});
		center.addComponent(barcode);
		
		Button back = new Button("Back");
		back.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				new HomeScreen();
			}
		});
		Container footer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		footer.addComponent(back);
		
		addComponent(BorderLayout.CENTER,center);
		addComponent(BorderLayout.SOUTH,footer);
	}
	
	private void pickItem(final ChecklistEntry item){
		// The input is prefilled with the ordered quantity, which openPickingList stores as the
		// reading.
		String quantity = Dialogs.showInputDialog(item.getCheckListId(), "Please enter the quantity picked.", 5, String.valueOf(item.getReading()));
		if(!AppUtil.isEmpty(quantity)){
			Map<String, Object> params = new HashMap<>();
			params.put("pickingList",pickingList);
			params.put("item",item.getAssetNo());
			params.put("quantity",quantity);
			
			ServerClient client = ServerClient.getInstance(false);
			List<Map<String,Object>> result = client.callService("scanItem",false,params);
			// A result code of 1 with a non-null result counts as a server reply; both failure
			// cases show the same offline message.
			if(client.getResultCode() == 1 && result != null){
				String status = (String) result.get(0).get("status");
				if("Picking List Line Not Found".equals(status)){
					Dialogs.showError("Item","The item was not found on the picking list.");
				}else{
					// Any status other than the not-found text reloads the list, opening a new
					// mode-1 screen with updated quantities.
					openPickingList(pickingList);
				}
			}else{
				Dialogs.showError("Item","Failed to communicate with the Server. Please make sure you are online.");
			}
		}
	}
	
	private void scanItem(String str){
		Map<String, Object> params = new HashMap<>();
		params.put("item",str);
		
		ServerClient client = ServerClient.getInstance(false);
		List<Map<String,Object>> result = client.callService("resolveItem",false,params);
		if(client.getResultCode() == 1 && result != null){
			// A "status" key in the first row marks a barcode the server could not resolve.
			if(result.get(0).containsKey("status")){
				Dialogs.showError("Item","Invalid barcode scanned.");
			}else{
				String barcode = (String) result.get(0).get("item");
				// The server returns the item ID, which must also be one of this list's items to
				// be picked.
				ChecklistEntry item = items.get(barcode);
				if(item == null){
					Dialogs.showError("Item","Invalid barcode scanned.");
				}else{
					pickItem(item);
				}
			}
		}else{
			Dialogs.showError("Item","Failed to communicate with the Server. Please make sure you are online.");
		}
	}
	
	private void openPickingList(String pickingList){
		Map<String, Object> params = new HashMap<>();
		params.put("pickingList",pickingList);
		
		ServerClient client = ServerClient.getInstance(false);
		List<Map<String,Object>> result = client.callService("scanPickingList",false,params);
		if(client.getResultCode() == 1 && result != null){
			// A "status" key in the first row means no open picking list matched.
			if(result.get(0).containsKey("status")){
				Dialogs.showError("Picking List","Failed to find the open picking list for "+pickingList);
			}else{
				// A TreeMap keeps items sorted by item ID, so the item menu lists them in that
				// order.
				items = new TreeMap<>();
				for(Map<String,Object> map: result){
					ChecklistEntry item = new ChecklistEntry();
					// The entry's fields are reused for picking data: location holds the list
					// number, asset number the item ID, checklist ID the item reference, notes,
					// operator and signature the three dimensions, reading the ordered quantity
					// and threshold the issued quantity.
					item.setLocation(pickingList);
					item.setAssetNo((String) map.get("itemId"));
					item.setCheckListId((String) map.get("itemReference"));
					item.setDescription((String) map.get("description"));
					item.setNotes((String) map.get("dimension1"));
					item.setOperator((String) map.get("dimension2"));
					item.setSignature((String) map.get("dimension3"));
					item.setReading((Double) map.get("orderQty"));
					item.setThreshold((Double) map.get("issueQty"));
					// A repeated item ID replaces the earlier line in the map, so only the last
					// one is kept.
					items.put(item.getAssetNo(), item);
				}
				
				new PickingListScanScreen(1,pickingList,items,resources);
			}
		}else{
			Dialogs.showError("Picking List","Failed to communicate with the Server. Please make sure you are online.");
		}
	}
	
	@Override
	protected void buildContent() {
		setLayout(new BorderLayout());

		// Called from the constructor after mode is set.
		switch(mode){
		case 0:
			buildPickingListMenu();
			break;
			
		case 1:
			buildItemMenu();
		}
	}
}
