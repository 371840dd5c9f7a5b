/* Stand-in: Codename One's MultiButton (com.codename1.components.MultiButton) under its
 * compiled name. */
package b.a.f;

import b.a.q.l;
import com.codename1.components.MultiButton;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionListener;

public class f extends MultiButton implements l {
	public f() {
	}

	public f(String text) {
		super(text);
	}

	/** addActionListener */
	public void p8(ActionListener listener) {
		addActionListener(listener);
	}

	/** setIcon */
	public void q(Image icon) {
		setIcon(icon);
	}

	/** setIconPosition */
	public void u8(String position) {
		setIconPosition(position);
	}

	/** setTextLine1 */
	public void v8(String text) {
		setTextLine1(text);
	}

	/** setTextLine2 */
	public void w8(String text) {
		setTextLine2(text);
	}

	/** setTextLine3 */
	public void x8(String text) {
		setTextLine3(text);
	}

	/** setTextLine4 */
	public void y8(String text) {
		setTextLine4(text);
	}

	/** setUIIDLine1 */
	public void z8(String uiid) {
		setUIIDLine1(uiid);
	}

	/** setUIIDLine2 */
	public void A8(String uiid) {
		setUIIDLine2(uiid);
	}

	/** setUIIDLine3 */
	public void B8(String uiid) {
		setUIIDLine3(uiid);
	}

	/** setUIIDLine4 */
	public void C8(String uiid) {
		setUIIDLine4(uiid);
	}
}
