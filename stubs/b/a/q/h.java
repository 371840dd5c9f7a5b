/* Stand-in: Codename One's CN (com.codename1.ui.CN) under its compiled name. */
package b.a.q;

import com.codename1.ui.CN;
import com.codename1.ui.Form;

public class h {
	/** getCurrentForm */
	public static Form d() {
		return CN.getCurrentForm();
	}
}
