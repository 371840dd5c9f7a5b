/*
 * Shows the given image centred on an untitled form without a side menu or scrolling, then opens
 * the app's first form after the given number of seconds.
 */
package app.ui;

import app.main.AppController;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.util.UITimer;
import com.codename1.ui.layouts.BorderLayout;

/**
 * Shows an image for some seconds, then the app's first form.
 */
public class BaseSplashScreen extends BaseForm {
	private final Image image;

	public BaseSplashScreen(Image image, int seconds) {
		super("", false, false);
		this.image = image;
		buildContent();
		showOrRevalidate();
		// The timer fires once on the event dispatch thread and is tied to this form; seconds
		// become milliseconds, so 3 gives 3000.
		new UITimer(AppController::showFirstForm).schedule(seconds * 1000, false, this);
	}

	@Override
	protected void buildContent() {
		setLayout(new BorderLayout(BorderLayout.CENTER_BEHAVIOR_CENTER_ABSOLUTE));
		add(BorderLayout.CENTER, new Label(image));
	}
}
