/* Stand-in: Codename One's DateUtil (com.codename1.util.DateUtil) under its compiled name. */
package b.a.r;

import com.codename1.util.DateUtil;
import java.util.Date;

public class e {
	/** compare */
	public static int a(Date first, Date second) {
		return DateUtil.compare(first, second);
	}
}
