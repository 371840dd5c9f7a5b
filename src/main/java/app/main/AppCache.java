package app.main;

import app.ui.MenuItem;

import java.util.List;

/**
 * Holds the app's commonly used objects: the items of the side menu.
 */
public abstract class AppCache {
	/**
	 * Items shown at the top of the side menu.
	 */
	public abstract List<MenuItem> getHeaderItems();

	/**
	 * Items for the app's screens, shown once a user is logged in.
	 */
	public abstract List<MenuItem> getMainItems();

	/**
	 * Settings items, always shown.
	 */
	public abstract List<MenuItem> getSettingsItems();
}
