/* Stand-in: Codename One's Label (com.codename1.ui.Label) under its compiled name. */
package b.a.q;

import com.codename1.ui.Image;
import com.codename1.ui.Label;

public class e0 extends Label implements l {
	public e0() {
	}

	public e0(String text) {
		super(text);
	}

	public e0(Image icon) {
		super(icon);
	}

	/** setIcon */
	public void q(Image icon) {
		setIcon(icon);
	}
}
