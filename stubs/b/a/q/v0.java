/* Stand-in: Codename One's TextField (com.codename1.ui.TextField) under its compiled name.
 * setText, focusGained and focusLost go through w7, U0 and W0, which the app overrides. */
package b.a.q;

import com.codename1.ui.TextField;

public class v0 extends TextField implements l {
	public v0() {
	}

	public v0(String text) {
		super(text);
	}

	@Override
	public void setText(String text) {
		w7(text);
	}

	/** setText */
	public void w7(String text) {
		super.setText(text);
	}

	@Override
	protected void focusGained() {
		U0();
	}

	/** focusGained */
	protected void U0() {
		super.focusGained();
	}

	@Override
	protected void focusLost() {
		W0();
	}

	/** focusLost */
	protected void W0() {
		super.focusLost();
	}

	/** getText */
	public String M6() {
		return getText();
	}

	/** setConstraint */
	public void n7(int constraint) {
		setConstraint(constraint);
	}

	/** setEditable */
	public void q7(boolean editable) {
		setEditable(editable);
	}
}
