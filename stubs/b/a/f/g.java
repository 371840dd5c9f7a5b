/* Stand-in: Codename One's SpanButton (com.codename1.components.SpanButton) under its compiled name. */
package b.a.f;

import com.codename1.components.SpanButton;
import com.codename1.ui.events.ActionListener;

public class g extends SpanButton {
	public g(String text) {
		super(text);
	}

	/** addActionListener */
	public void p8(ActionListener listener) {
		addActionListener(listener);
	}
}
