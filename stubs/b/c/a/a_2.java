/* Stand-in: the image loader the app's compiled code called as b.c.a.a_2: it loads the picture
 * stored at a file path, or gives null when the file can't be read. */
package b.c.a;

import b.a.q.z;
import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Image;
import java.io.IOException;
import java.io.InputStream;

public class a_2 {
	public static z a(String path) {
		try (InputStream in = FileSystemStorage.getInstance().openInputStream(path)) {
			return z.of(Image.createImage(in));
		} catch (IOException ex) {
			return null;
		}
	}
}
