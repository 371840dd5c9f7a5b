/* Stand-in: the image loader the app's compiled code called as b.c.a.a_2: it loads the picture
 * stored at a file path, or gives null when the file can't be read. */
package b.c.a;

import com.codename1.io.FileSystemStorage;
import com.codename1.ui.Image;
import java.io.IOException;
import java.io.InputStream;

public class a_2 {
	public static Image a(String path) {
		try (InputStream in = FileSystemStorage.getInstance().openInputStream(path)) {
			return Image.createImage(in);
		} catch (IOException ex) {
			return null;
		}
	}
}
