/* Stand-in: Codename One's Form (com.codename1.ui.Form) under its compiled name. */
package b.a.q;

import com.codename1.ui.CN;
import com.codename1.ui.Form;

public class w extends Form implements ContainerCalls {
	public w() {
	}

	public w(String title) {
		super(title);
	}

	/** setTitle */
	public void Ea(String title) {
		setTitle(title);
	}

	/** getWidth; the display width while the form is not laid out yet */
	public int o2() {
		return getWidth() > 0 ? getWidth() : CN.getDisplayWidth();
	}
}
