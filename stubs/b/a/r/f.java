/* Stand-in: Codename One's EasyThread (com.codename1.util.EasyThread) under its compiled name.
 * The real class is final, so this wraps it. */
package b.a.r;

import com.codename1.util.EasyThread;

public class f {
	private final EasyThread thread;

	private f(EasyThread thread) {
		this.thread = thread;
	}

	/** start */
	public static f k(String name) {
		return new f(EasyThread.start(name));
	}

	/** run(RunnableWithResultSync), blocking */
	public <T> T i(k<T> task) {
		return thread.run(task);
	}

	/** run(Runnable) */
	public void j(Runnable task) {
		thread.run(task);
	}
}
