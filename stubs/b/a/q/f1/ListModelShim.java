/* Stand-in: Codename One's ListModel (com.codename1.ui.list.ListModel) as the app's compiled
 * code called it; it hands on to the real model. */
package b.a.q.f1;

import b.a.q.b1.h;
import com.codename1.ui.list.ListModel;

public class ListModelShim {
	private final ListModel<?> model;

	public ListModelShim(ListModel<?> model) {
		this.model = model;
	}

	/** addSelectionListener */
	public void b(h listener) {
		model.addSelectionListener(listener);
	}
}
