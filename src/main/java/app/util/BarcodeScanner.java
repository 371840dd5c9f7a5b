package app.util;

import com.codename1.codescan.CodeScanner;
import com.codename1.codescan.ScanResult;
import com.codename1.ui.Display;

/**
 * Scans a bar or QR code with the device's camera.
 */
public class BarcodeScanner {
	/**
	 * Waits for a scan; the code, or null when the scan is cancelled or fails.
	 * @throws RuntimeException when the device has no code scanner
	 */
	public static String scan() {
		CodeScanner scanner = CodeScanner.getInstance();
		if (scanner == null) {
			throw new RuntimeException("Scanning not supported");
		}
		final String[] code = new String[1];
		final boolean[] done = new boolean[1];
		scanner.scanBarCode(new ScanResult() {
			public void scanCompleted(String contents, String formatName, byte[] rawBytes) {
				finish(contents);
			}

			public void scanCanceled() {
				finish(null);
			}

			public void scanError(int errorCode, String message) {
				finish(null);
			}

			private void finish(String contents) {
				synchronized (done) {
					code[0] = contents;
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		Display.getInstance().invokeAndBlock(() -> {
			synchronized (done) {
				while (!done[0]) {
					try {
						done.wait();
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		});
		return code[0];
	}
}
