/* Stand-in: Codename One's Container (com.codename1.ui.Container) under its compiled name. */
package b.a.q;

import com.codename1.ui.Container;
import com.codename1.ui.layouts.Layout;

public class o extends Container implements ContainerCalls {
	public o(Layout layout) {
		super(layout);
	}

	public o(Layout layout, String uiid) {
		super(layout, uiid);
	}
}
