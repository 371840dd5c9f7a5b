/* Stand-in: Codename One's BoxLayout (com.codename1.ui.layouts.BoxLayout) under its compiled name. */
package b.a.q.e1;

import com.codename1.ui.layouts.BoxLayout;

public class b_2 extends BoxLayout {
	public b_2(int axis) {
		super(axis);
	}
}
