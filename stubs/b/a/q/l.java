/* Stand-in: Codename One's Component (com.codename1.ui.Component) under the name the app's
 * compiled code used. An interface, because Labels, Buttons, Containers and Dialogs all answer
 * to it; each member hands on to the real one. */
package b.a.q;

import b.a.q.g1.StyleShim;
import com.codename1.ui.Component;

public interface l {
	/** getAllStyles */
	default StyleShim a1() {
		return new StyleShim(((Component) this).getAllStyles());
	}

	/** setUIID */
	default void R5(String uiid) {
		((Component) this).setUIID(uiid);
	}

	/** setEnabled */
	default void f5(boolean enabled) {
		((Component) this).setEnabled(enabled);
	}

	/** repaint */
	default void M4() {
		((Component) this).repaint();
	}
}
