/* Stand-in: Codename One's SelectionListener (com.codename1.ui.events.SelectionListener) under
 * its compiled name: the real selectionChanged hands on to a. */
package b.a.q.b1;

import com.codename1.ui.events.SelectionListener;

public interface h extends SelectionListener {
	/** selectionChanged */
	void a(int oldSelected, int newSelected);

	@Override
	default void selectionChanged(int oldSelected, int newSelected) {
		a(oldSelected, newSelected);
	}
}
