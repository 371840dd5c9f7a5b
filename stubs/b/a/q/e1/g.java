/* Stand-in: Codename One's GridLayout (com.codename1.ui.layouts.GridLayout) under its compiled name. */
package b.a.q.e1;

import com.codename1.ui.layouts.GridLayout;

public class g extends GridLayout {
	public g(int columns) {
		super(columns);
	}

	public g(int rows, int columns) {
		super(rows, columns);
	}
}
