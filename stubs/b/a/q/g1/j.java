/* Stand-in: Codename One's UIManager (com.codename1.ui.plaf.UIManager) under its compiled name. */
package b.a.q.g1;

import b.a.q.k1.d_2;
import com.codename1.ui.plaf.UIManager;

public class j {
	/** initFirstTheme */
	public static d_2 q(String resourceFile) {
		return new d_2(UIManager.initFirstTheme(resourceFile));
	}
}
