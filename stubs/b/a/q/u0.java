/* Stand-in: Codename One's TextArea (com.codename1.ui.TextArea) under its compiled name.
 * setText goes through w7, so an override of w7 sees every change, as in the compiled app. */
package b.a.q;

import com.codename1.ui.TextArea;

public class u0 extends TextArea implements l {
	public u0() {
	}

	public u0(String text, int rows, int columns) {
		super(text, rows, columns);
	}

	@Override
	public void setText(String text) {
		w7(text);
	}

	/** setText */
	public void w7(String text) {
		super.setText(text);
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

	/** setGrowByContent */
	public void r7(boolean grow) {
		setGrowByContent(grow);
	}

	/** setHint */
	public void s7(String hint) {
		setHint(hint);
	}

	/** setRows */
	public void t7(int rows) {
		setRows(rows);
	}
}
