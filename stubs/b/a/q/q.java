/* Stand-in: Codename One's Dialog (com.codename1.ui.Dialog) under its compiled name. */
package b.a.q;

import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Dialog;

public class q extends Dialog implements ContainerCalls {
	public q() {
	}

	public q(String title) {
		super(title);
	}

	/** show */
	public void La() {
		show();
	}

	/** show(top, bottom, left, right) */
	public Command xb(int top, int bottom, int left, int right) {
		return show(top, bottom, left, right);
	}

	/** show(title, text, okText, cancelText) */
	public static boolean Jb(String title, String text, String okText, String cancelText) {
		return Dialog.show(title, text, okText, cancelText);
	}

	/** dispose */
	public void L8() {
		dispose();
	}

	/** addComponent(Object, Component) */
	public void x6(String constraint, Component c) {
		addComponent(constraint, c);
	}
}
