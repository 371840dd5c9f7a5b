/* Stand-in: Codename One's FileSystemStorage (com.codename1.io.FileSystemStorage) under its
 * compiled name. The real class is final, so this wraps it. */
package b.a.i;

import com.codename1.io.FileSystemStorage;
import java.io.IOException;
import java.io.InputStream;

public class j {
	private static final j INSTANCE = new j();

	private static FileSystemStorage fs() {
		return FileSystemStorage.getInstance();
	}

	/** getInstance */
	public static j f() {
		return INSTANCE;
	}

	/** delete */
	public void a(String path) {
		fs().delete(path);
	}

	/** exists */
	public boolean b(String path) {
		return fs().exists(path);
	}

	/** getAppHomePath */
	public String c() {
		return fs().getAppHomePath();
	}

	/** getFileSystemSeparator */
	public char e() {
		return fs().getFileSystemSeparator();
	}

	/** listFiles */
	public String[] j(String directory) throws IOException {
		return fs().listFiles(directory);
	}

	/** mkdir */
	public void k(String directory) {
		fs().mkdir(directory);
	}

	/** openInputStream */
	public InputStream l(String path) throws IOException {
		return fs().openInputStream(path);
	}
}
