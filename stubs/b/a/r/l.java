/* Stand-in: Codename One's StringUtil (com.codename1.util.StringUtil) under its compiled name. */
package b.a.r;

import com.codename1.util.StringUtil;
import java.util.List;

public class l {
	/** replaceAll */
	public static String a(String source, String pattern, String replace) {
		return StringUtil.replaceAll(source, pattern, replace);
	}

	/** tokenize */
	public static List<String> d(String source, String separator) {
		return StringUtil.tokenize(source, separator);
	}
}
