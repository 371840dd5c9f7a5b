/* Stand-in: Codename One's Resources (com.codename1.ui.util.Resources) under its compiled name;
 * it wraps the real resources. */
package b.a.q.k1;

import b.a.q.z;
import com.codename1.ui.util.Resources;

public class d_2 {
	private final Resources resources;

	public d_2(Resources resources) {
		this.resources = resources;
	}

	/** getImage */
	public z m(String name) {
		return z.of(resources.getImage(name));
	}
}
