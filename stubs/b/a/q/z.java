/* Stand-in: Codename One's Image (com.codename1.ui.Image) under its compiled name. It is a real
 * Image that shares the native image of the one it is made from. */
package b.a.q;

import com.codename1.ui.Image;
import java.io.IOException;
import java.io.InputStream;

public class z extends Image {
	protected z(Object nativeImage) {
		super(nativeImage);
	}

	/** The same picture as a z; null for null. */
	public static z of(Image image) {
		return image == null || image instanceof z ? (z) image : new z(image.getImage());
	}

	/** createImage(InputStream) */
	public static z i(InputStream stream) throws IOException {
		return of(Image.createImage(stream));
	}

	/** createImage(int[], int, int) */
	public static z l(int[] rgb, int width, int height) {
		return of(Image.createImage(rgb, width, height));
	}

	/** getWidth */
	public int G() {
		return getWidth();
	}

	/** getHeight */
	public int x() {
		return getHeight();
	}

	/** getRGB */
	public int[] B() {
		return getRGB();
	}

	/** scaled */
	public z V(int width, int height) {
		return of(scaled(width, height));
	}
}
