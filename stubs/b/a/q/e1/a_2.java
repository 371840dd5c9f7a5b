/* Stand-in: Codename One's BorderLayout (com.codename1.ui.layouts.BorderLayout) under its compiled name. */
package b.a.q.e1;

import com.codename1.ui.layouts.BorderLayout;

public class a_2 extends BorderLayout {
}
