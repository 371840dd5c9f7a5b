/* Stand-in: Codename One's SpanLabel (com.codename1.components.SpanLabel) under its compiled name. */
package b.a.f;

import b.a.q.g1.StyleShim;
import b.a.q.l;
import com.codename1.components.SpanLabel;

public class h extends SpanLabel implements l {
	public h(String text) {
		super(text);
	}

	public h(String text, String textUiid) {
		super(text, textUiid);
	}

	/** getTextAllStyles */
	public StyleShim s8() {
		return new StyleShim(getTextAllStyles());
	}

	/** setTextUIID */
	public void w8(String uiid) {
		setTextUIID(uiid);
	}
}
