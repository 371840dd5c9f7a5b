/* Stand-in: Codename One's ComboBox (com.codename1.ui.ComboBox) under its compiled name. */
package b.a.q;

import b.a.q.f1.ListModelShim;
import com.codename1.ui.ComboBox;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.list.ListModel;

public class j<T> extends ComboBox<T> implements l {
	public j() {
	}

	public j(Object... items) {
		super(items);
	}

	public j(ListModel<T> model) {
		super(model);
	}

	/** addItem */
	public void m6(T item) {
		addItem(item);
	}

	/** getSelectedItem */
	public T F6() {
		return getSelectedItem();
	}

	/** getModel */
	public ListModelShim A6() {
		return new ListModelShim(getModel());
	}

	/** addActionListener */
	public void l6(ActionListener listener) {
		addActionListener(listener);
	}

	/** setSelectedItem */
	public void n7(T item) {
		setSelectedItem(item);
	}
}
