package app.ui;

import app.Session;
import app.main.AppCache;
import app.main.AppController;
import com.codename1.ui.Button;
import com.codename1.ui.CN;
import com.codename1.ui.Command;
import com.codename1.ui.Dialog;
import com.codename1.ui.Toolbar;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.Form;
import com.codename1.ui.util.Resources;

/**
 * Base of the app's screens. A subclass builds its content in buildContent, called from its own
 * constructor, and ends with showOrRevalidate(), which puts the form on screen. The title bar
 * holds the connection status icon, which syncs when tapped; the side menu holds the app cache's
 * items, the screens' items only while a user is logged in.
 */
public abstract class BaseForm extends Form {
	/**
	 * The app theme.
	 */
	protected Resources resources = AppController.getTheme();
	private boolean shown;
	private Command statusCommand;

	/**
	 * @param title Form title
	 * @param sideMenu whether the form has the side menu
	 * @param scrollable whether the form scrolls vertically
	 */
	public BaseForm(String title, boolean sideMenu, boolean scrollable) {
		super(title);
		setScrollableY(scrollable);
		Toolbar toolbar = new Toolbar();
		setToolbar(toolbar);
		setTitle(title);
		if (sideMenu && AppController.getAppCache() != null) {
			AppCache cache = AppController.getAppCache();
			for (Command item : cache.getHeaderItems()) {
				toolbar.addCommandToSideMenu(item);
			}
			if (Session.isLoggedIn()) {
				for (Command item : cache.getMainItems()) {
					toolbar.addCommandToSideMenu(item);
				}
				if (AppController.isMessagesEnabled()) {
					toolbar.addCommandToSideMenu(new Command("Messages") {
						public void actionPerformed(ActionEvent evt) {
							AppController.showMessages();
						}
					});
				}
			}
			for (Command item : cache.getSettingsItems()) {
				toolbar.addCommandToSideMenu(item);
			}
		}
		if (Session.isLoggedIn() && AppController.getTheme() != null) {
			statusCommand = new Command("", AppController.getStatusIcon()) {
				public void actionPerformed(ActionEvent evt) {
					AppController.forceSync(false);
				}
			};
			toolbar.addCommandToRightBar(statusCommand);
		}
		setBackCommand(new Command("Back") {
			public void actionPerformed(ActionEvent evt) {
				onBack();
			}
		});
	}

	/**
	 * Sets the connection status level, on the event dispatch thread, and shows its icon on the
	 * form on screen.
	 */
	public static void showStatus(final int level) {
		CN.callSerially(() -> {
			AppController.updateStatusIcon(level);
			if (AppController.getCurrentForm() instanceof BaseForm) {
				BaseForm form = (BaseForm) AppController.getCurrentForm();
				Button button = form.statusCommand == null ? null : form.getToolbar().findCommandComponent(form.statusCommand);
				if (button != null) {
					button.setIcon(AppController.getStatusIcon());
				}
			}
		});
	}

	/**
	 * The form's width; the display width while the form is not laid out yet.
	 */
	public int getFormWidth() {
		return getWidth() > 0 ? getWidth() : CN.getDisplayWidth();
	}

	/**
	 * Builds the form's content.
	 */
	protected abstract void buildContent();

	/**
	 * Runs on back navigation; the screens' own Back buttons open the previous screen.
	 */
	public void onBack() {
	}

	/**
	 * Puts the form on screen the first time; after that it lays the form out again, also while
	 * a dialog is over it.
	 */
	public void showOrRevalidate() {
		if (shown) {
			revalidate();
		} else if (CN.isEdt()) {
			show();
		} else {
			shown = true;
			CN.callSerially(this::show);
		}
	}

	@Override
	public void show() {
		shown = true;
		AppController.setCurrentForm(this);
		// A dialog still open beneath, such as a combo box's list whose listener opened this
		// form, would bring its own form back when it closes: it closes first.
		if (CN.getCurrentForm() instanceof Dialog) {
			((Dialog) CN.getCurrentForm()).dispose();
		}
		super.show();
	}
}
