package app.ui;

import com.codename1.ui.Command;

/**
 * An entry of the side menu; choosing it runs actionPerformed.
 */
public abstract class MenuItem extends Command {
	public MenuItem(String label) {
		super(label);
	}
}
