package asd.mechanicapp.sync;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.codename1.ui.Image;

/**
 * Draws a text as a QR code image.
 */
public class QrCodeGenerator {
	private static final int SIZE = 400;

	/**
	 * The QR code of the text, black on white; null when the text is too long for a QR code.
	 */
	public static Image generate(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					pixels[y * SIZE + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
			return Image.createImage(pixels, SIZE, SIZE);
		} catch (WriterException ex) {
			return null;
		}
	}
}
