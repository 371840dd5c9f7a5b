/* Stand-in: Codename One's List (com.codename1.ui.List) under its compiled name. */
package b.a.q;

import com.codename1.ui.List;

@SuppressWarnings("unchecked")
public class g0<T> extends List<T> {
	public g0(T... items) {
		super(items);
	}

	/** getSelectedItem */
	public T F6() {
		return getSelectedItem();
	}
}
