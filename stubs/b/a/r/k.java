/* Stand-in: Codename One's RunnableWithResultSync (com.codename1.util.RunnableWithResultSync)
 * under its compiled name. */
package b.a.r;

import com.codename1.util.RunnableWithResultSync;

public interface k<T> extends RunnableWithResultSync<T> {
}
