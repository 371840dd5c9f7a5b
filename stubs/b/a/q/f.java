/* Stand-in: Codename One's Button (com.codename1.ui.Button) under its compiled name. */
package b.a.q;

import com.codename1.ui.Button;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionListener;

public class f extends Button implements l {
	public f() {
	}

	public f(String text) {
		super(text);
	}

	/** addActionListener */
	public void b7(ActionListener listener) {
		addActionListener(listener);
	}

	/** setText */
	public void U6(String text) {
		setText(text);
	}

	/** setIcon */
	public void q(Image icon) {
		setIcon(icon);
	}
}
