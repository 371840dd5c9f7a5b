package app.ui;

import b.a.q.b1.a_2;
import com.codename1.ui.Command;
import com.codename1.ui.events.ActionEvent;

/**
 * An entry of the side menu; choosing it runs D.
 */
public abstract class MenuItem extends Command {
	public MenuItem(String label) {
		super(label);
	}

	/**
	 * Runs when the entry is chosen.
	 */
	public abstract void D(a_2 event);

	@Override
	public void actionPerformed(ActionEvent event) {
		D(new a_2(event.getSource()));
	}
}
