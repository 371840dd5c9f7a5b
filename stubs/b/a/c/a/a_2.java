/* Stand-in: Codename One's ColorUtil (com.codename1.charts.util.ColorUtil) under its compiled name. */
package b.a.c.a;

import com.codename1.charts.util.ColorUtil;

public class a_2 {
	/** BLACK */
	public static final int a = ColorUtil.BLACK;
	/** WHITE */
	public static final int b_4 = ColorUtil.WHITE;

	/** blue */
	public static int c(int color) {
		return ColorUtil.blue(color);
	}

	/** green */
	public static int d(int color) {
		return ColorUtil.green(color);
	}

	/** red */
	public static int e(int color) {
		return ColorUtil.red(color);
	}
}
