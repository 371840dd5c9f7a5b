package app.ui;

import com.codename1.io.FileSystemStorage;
import com.codename1.io.Log;
import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.util.ImageIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import com.codename1.ui.util.Resources;

/**
 * Shows the picture stored at a path and lets the user draw on it: in mode 0 a drag moves the
 * picture, in mode 1 it draws a line, in mode 2 a tap places a text that the user types. Drawings
 * are kept in picture coordinates; undo removes the last one and save writes the picture with
 * its drawings back to the path.
 */
public class AnnotationCanvas extends Component {
	public static final int MOVE = 0;
	public static final int LINE = 1;
	public static final int TEXT = 2;
	private static final int COLOR = 0xff0000;

	private final String imagePath;
	private Image image;
	private int mode = MOVE;
	/** Each drawing: {x1, y1, x2, y2} for a line, or {x, y, text} for a text. */
	private final List<Object[]> drawings = new ArrayList<Object[]>();
	private int offsetX;
	private int offsetY;
	private int pressX;
	private int pressY;
	private int dragX;
	private int dragY;
	private boolean dragging;

	/**
	 * @param imagePath file path of the picture
	 * @param theme the app theme
	 */
	public AnnotationCanvas(String imagePath, Resources theme) {
		this.imagePath = imagePath;
		try (InputStream in = FileSystemStorage.getInstance().openInputStream(imagePath)) {
			image = Image.createImage(in);
		} catch (IOException ex) {
			Log.p("Failed to read " + imagePath + ": " + ex.getMessage());
		}
		setFocusable(true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Removes the last drawing.
	 */
	public void undo() {
		if (!drawings.isEmpty()) {
			drawings.remove(drawings.size() - 1);
			repaint();
		}
	}

	/**
	 * Writes the picture with its drawings to its path, as a JPEG.
	 */
	public void save() {
		if (image == null) {
			return;
		}
		Image out = Image.createImage(image.getWidth(), image.getHeight(), 0xffffffff);
		Graphics g = out.getGraphics();
		g.drawImage(image, 0, 0);
		paintDrawings(g, 0, 0, 1);
		try (OutputStream os = FileSystemStorage.getInstance().openOutputStream(imagePath)) {
			ImageIO.getImageIO().save(out, os, ImageIO.FORMAT_JPEG, 0.9f);
		} catch (IOException ex) {
			Log.p("Failed to write " + imagePath + ": " + ex.getMessage());
		}
	}

	/**
	 * Picture pixels per screen pixel, so that the picture fits the component.
	 */
	private float scale() {
		if (image == null || getWidth() == 0 || getHeight() == 0) {
			return 1;
		}
		return Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
	}

	private int toImage(int screen, int origin, int offset) {
		return (int) ((screen - origin - offset) / scale());
	}

	@Override
	public void paint(Graphics g) {
		if (image == null) {
			return;
		}
		float s = scale();
		int x = getX() + offsetX;
		int y = getY() + offsetY;
		g.drawImage(image, x, y, (int) (image.getWidth() * s), (int) (image.getHeight() * s));
		paintDrawings(g, x, y, s);
		if (dragging && mode == LINE) {
			g.setColor(COLOR);
			g.drawLine(pressX - getAbsoluteX() + getX(), pressY - getAbsoluteY() + getY(), dragX - getAbsoluteX() + getX(), dragY - getAbsoluteY() + getY());
		}
	}

	private void paintDrawings(Graphics g, int x, int y, float s) {
		g.setColor(COLOR);
		g.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, s < 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE));
		for (Object[] d : drawings) {
			if (d.length == 4) {
				g.drawLine(x + (int) ((Integer) d[0] * s), y + (int) ((Integer) d[1] * s), x + (int) ((Integer) d[2] * s), y + (int) ((Integer) d[3] * s));
			} else {
				g.drawString((String) d[2], x + (int) ((Integer) d[0] * s), y + (int) ((Integer) d[1] * s));
			}
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		pressX = dragX = x;
		pressY = dragY = y;
		dragging = true;
	}

	@Override
	public void pointerDragged(int x, int y) {
		if (mode == MOVE) {
			offsetX += x - dragX;
			offsetY += y - dragY;
		}
		dragX = x;
		dragY = y;
		repaint();
	}

	@Override
	public void pointerReleased(int x, int y) {
		dragging = false;
		if (mode == LINE && (x != pressX || y != pressY)) {
			drawings.add(new Object[] {toImage(pressX, getAbsoluteX(), offsetX), toImage(pressY, getAbsoluteY(), offsetY),
					toImage(x, getAbsoluteX(), offsetX), toImage(y, getAbsoluteY(), offsetY)});
		} else if (mode == TEXT) {
			String text = Dialogs.showInputDialog("Text", "Enter the text to place here", 0);
			if (text != null && text.length() > 0) {
				drawings.add(new Object[] {toImage(x, getAbsoluteX(), offsetX), toImage(y, getAbsoluteY(), offsetY), text});
			}
		}
		repaint();
	}

	@Override
	protected Dimension calcPreferredSize() {
		return new Dimension(Display.getInstance().getDisplayWidth(), Display.getInstance().getDisplayHeight() / 2);
	}
}
