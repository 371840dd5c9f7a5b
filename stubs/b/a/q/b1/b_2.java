/* Stand-in: Codename One's ActionListener (com.codename1.ui.events.ActionListener) under its
 * compiled name: the real actionPerformed hands each event on to D. */
package b.a.q.b1;

import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

public interface b_2 extends ActionListener<ActionEvent> {
	/** actionPerformed */
	void D(a_2 event);

	@Override
	default void actionPerformed(ActionEvent event) {
		D(event instanceof a_2 ? (a_2) event : new a_2(event.getSource()));
	}
}
