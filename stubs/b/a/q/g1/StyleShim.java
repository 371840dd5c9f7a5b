/* Stand-in: Codename One's Style (com.codename1.ui.plaf.Style) as the app's compiled code
 * called it; it hands on to the real style. */
package b.a.q.g1;

import com.codename1.ui.plaf.Style;

public class StyleShim {
	private final Style style;

	public StyleShim(Style style) {
		this.style = style;
	}

	/** setAlignment */
	public void f0(int alignment) {
		style.setAlignment(alignment);
	}

	/** setBgColor */
	public void w0(int color) {
		style.setBgColor(color);
	}

	/** setBgTransparency */
	public void C0(int transparency) {
		style.setBgTransparency(transparency);
	}

	/** setFgColor */
	public void K0(int color) {
		style.setFgColor(color);
	}
}
