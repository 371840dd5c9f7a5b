/* Stand-in: Codename One's Result (com.codename1.processing.Result) under its compiled name. */
package b.a.m;

import com.codename1.processing.Result;
import java.util.Map;

public class j {
	/** fromContent(Map) */
	public static Result h(Map content) {
		return Result.fromContent(content);
	}
}
