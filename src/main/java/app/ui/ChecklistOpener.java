package app.ui;

import asd.mechanicapp.checklist.ChecklistScreen2;

/**
 * Opens the checklist screens.
 */
public class ChecklistOpener {
	/**
	 * Opens the checklists of an asset.
	 */
	public static void openAsset(String assetNo) {
		new ChecklistScreen2(assetNo, null);
	}
}
