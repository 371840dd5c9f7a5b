/* Stand-in: Codename One's DefaultListModel (com.codename1.ui.list.DefaultListModel) under its
 * compiled name. */
package b.a.q.f1;

import com.codename1.ui.list.DefaultListModel;

public class b_2<T> extends DefaultListModel<T> {
	public b_2(java.util.List<T> items) {
		super(items);
	}
}
