/* Stand-in: Codename One's MathUtil (com.codename1.util.MathUtil) under its compiled name. */
package b.a.r;

import com.codename1.util.MathUtil;

public class i {
	/** pow */
	public static double j(double base, double exponent) {
		return MathUtil.pow(base, exponent);
	}

	/** round */
	public static long k(double value) {
		return MathUtil.round(value);
	}
}
