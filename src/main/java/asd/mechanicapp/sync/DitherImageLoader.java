package asd.mechanicapp.sync;

import com.codename1.charts.util.ColorUtil;
import com.codename1.ui.Display;
import com.codename1.ui.Image;


public class DitherImageLoader {
	
	/**
	 * The image is scaled up by a whole-number factor to fit two thirds of the display width.
	 */
	public static Image loadDitheredBitmap(String path) {
		Image sourceImage = b.c.a.a_2.a(path);
		
		int ratio = 1;
		
		//get image width and height
		int sourceWidth = sourceImage.getWidth();
		int sourceHeight = sourceImage.getHeight();
		
		//get display width
		int displayWidth = Display.getInstance().getDisplayWidth();
		int displayShareWidth = displayWidth/3;
		int displayImageWidth = displayWidth - displayShareWidth;
		
		//compute image width
		int imageWidth = Math.max(1, displayImageWidth/sourceWidth);
		int adjustedImageWidth = imageWidth*sourceWidth;
		
		ratio = imageWidth;
		
		//adjust the bitmap size
		int[] pixels = sourceImage.getRGB();
		int[] adjustedPixels = new int[adjustedImageWidth * sourceHeight * ratio];
		
		int row = 0;
		for(int i = 0; i < pixels.length; i++) {
			if( i != 0 && i%sourceWidth == 0) {
				//end of row, next row
				row++;
			}
			//get current column
			int col = i%sourceWidth;
			// Each source row moves ratio output rows down. With factor 3 and width 300, pixel row
			// 1, column 2 starts at index 906.
			int widthShift = adjustedImageWidth * ratio * row;
			int colShift = col * ratio;
			//expand each pixel by ratio and shift, turning it black or white by its brightness
			int avg = (ColorUtil.red(pixels[i]) + ColorUtil.green(pixels[i]) + ColorUtil.blue(pixels[i])) / 3;
			for( int a = 0; a < ratio; a++) {
				for( int b = 0; b < ratio; b++) {
					adjustedPixels[colShift + a + widthShift + (b * adjustedImageWidth)] = pixels[i];
					if(avg < 128) {
						adjustedPixels[colShift + a + widthShift + (b * adjustedImageWidth)] = ColorUtil.BLACK;
					}
					else {
						adjustedPixels[colShift + a + widthShift + (b * adjustedImageWidth)] = ColorUtil.WHITE;
					}
				}
			}
		}
		
		sourceImage = Image.createImage(adjustedPixels, adjustedImageWidth, sourceHeight * ratio);
		
		return sourceImage; 
	}
}
