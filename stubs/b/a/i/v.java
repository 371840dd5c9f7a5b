/* Stand-in: Codename One's Util (com.codename1.io.Util) under its compiled name. */
package b.a.i;

import com.codename1.io.Util;
import java.io.IOException;
import java.io.InputStream;

public class v {
	/** readInputStream */
	public static byte[] z(InputStream in) throws IOException {
		return Util.readInputStream(in);
	}

	/** split */
	public static String[] J(String source, String separator) {
		return Util.split(source, separator);
	}

	/** encodeUrl */
	public static String P(String url) {
		return Util.encodeUrl(url);
	}
}
