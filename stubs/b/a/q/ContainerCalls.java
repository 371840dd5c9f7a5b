/* Stand-in: the members of Codename One's Container (com.codename1.ui.Container) under the
 * names the app's compiled code used, shared by the Container, Form and Dialog stand-ins. */
package b.a.q;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Image;
import com.codename1.ui.layouts.Layout;

public interface ContainerCalls extends l {
	/** add(Component); it takes the components typed as l too */
	default void s6(Object c) {
		((Container) this).add((Component) c);
	}

	/** add(Image) */
	default void t6(Image image) {
		((Container) this).add(image);
	}

	/** add(Object, Component) */
	default void u6(String constraint, Component c) {
		((Container) this).add(constraint, c);
	}

	/** addComponent(Component) */
	default void w6(Component c) {
		((Container) this).addComponent(c);
	}

	/** setScrollableY */
	default void j8(boolean scrollable) {
		((Container) this).setScrollableY(scrollable);
	}

	/** contains */
	default boolean N6(Component c) {
		return ((Container) this).contains(c);
	}

	/** removeComponent */
	default void L7(Component c) {
		((Container) this).removeComponent(c);
	}

	/** removeAll */
	default void K7() {
		((Container) this).removeAll();
	}

	/** revalidate */
	default void U7() {
		((Container) this).revalidate();
	}

	/** setLayout */
	default void d8(Layout layout) {
		((Container) this).setLayout(layout);
	}
}
