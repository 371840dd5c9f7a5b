// Builds src/main/resources/theme.res: the app theme and a plain placeholder for every image the
// code loads by name (one solid shape each, with a word on the tool buttons that have no text).
// The placeholders are also written to theme/images, and the Android notification icons to
// res/drawable. Run from the project root:
//     java theme/MakeTheme.java
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class MakeTheme {
	/** name, shape (circle, square, bar), colour, word drawn on it or "" */
	static final String[][] IMAGES = {
		{"GreenDot.png", "circle", "2e7d32", ""},
		{"YellowDot.png", "circle", "f9a825", ""},
		{"RedDot.png", "circle", "c62828", ""},
		{"jobs.png", "square", "1565c0", ""},
		{"jobs_icon_red.png", "square", "c62828", ""},
		{"errorIcon.png", "circle", "b71c1c", ""},
		{"Breakdown.png", "square", "ef6c00", ""},
		{"Preventative.png", "square", "00838f", ""},
		{"checklist.png", "square", "6a1b9a", ""},
		{"Picking_List.png", "square", "4e342e", ""},
		{"LogOutIcon.png", "circle", "616161", ""},
		{"logoBlack.png", "bar", "212121", ""},
		{"preview.jpg", "square", "1565c0", ""},
		{"Asset_meter_reading_icon.png", "circle", "283593", ""},
		{"employee_hours_icon.png", "circle", "00695c", ""},
		{"parts_list_icon.png", "square", "5d4037", ""},
		{"add_parts_icon_black.png", "square", "212121", ""},
		{"notes_icon.png", "square", "f9a825", ""},
		{"voice_note_icon.png", "circle", "ad1457", ""},
		{"voice_note_icon_black.png", "circle", "212121", ""},
		{"photo_icon.png", "square", "0277bd", ""},
		{"vehicle_from_icon.png", "bar", "558b2f", ""},
		{"move.png", "square", "455a64", "Move"},
		{"line.png", "square", "455a64", "Line"},
		{"text.png", "square", "455a64", "Text"},
		{"undo.png", "square", "455a64", "Undo"},
		{"done.png", "square", "2e7d32", "Done"},
		{"cancel.png", "square", "c62828", "Cancel"},
	};

	/** UIID, foreground, background (null for transparent), pressed or selected background */
	static final String[][] STYLES = {
		{"Form", "212121", "ffffff", null},
		{"Label", "212121", null, null},
		{"LabelLeftWhite", "ffffff", "455a64", null},
		{"Button", "ffffff", "1565c0", "0d47a1"},
		{"ButtonRed", "ffffff", "c62828", "8e0000"},
		{"ButtonNoMargin", "212121", "eceff1", "b0bec5"},
		{"ButtonGreyNoMargin", "212121", "9e9e9e", "757575"},
		{"DialogButton", "ffffff", "1565c0", "0d47a1"},
		{"DialogCommandArea", "212121", "ffffff", null},
		{"DialogBody", "212121", null, null},
		{"MultiButton", "212121", "ffffff", "e3f2fd"},
		{"MultiButtonGreen", "212121", "c8e6c9", "a5d6a7"},
		{"MultiButtonYellow", "212121", "fff59d", "fff176"},
		{"MultiButtonRed", "212121", "ffcdd2", "ef9a9a"},
		{"MultiButtonBlack", "ffffff", "212121", "424242"},
		{"MultiButtonBlackLeft", "ffffff", "212121", "424242"},
		{"MultiButtonBlackRight", "ffffff", "212121", "424242"},
		{"MultiLine1", "212121", null, null},
		{"MultiLine2", "424242", null, null},
		{"MultiLine3", "616161", null, null},
		{"MultiLine4", "616161", null, null},
		{"MultiLine1M", "0d47a1", null, null},
		{"MultiLine2M", "0d47a1", null, null},
		{"MultiLine1Black", "ffffff", null, null},
		{"MultiLine2Black", "eeeeee", null, null},
		{"MultiLine3Black", "e0e0e0", null, null},
		{"MultiLineRed", "c62828", null, null},
		{"TextArea", "212121", "ffffff", null},
		{"TextField", "212121", "ffffff", null},
		{"TextAreaRed", "c62828", "ffebee", null},
		{"MessageContainer", "212121", "f5f5f5", null},
		{"MessageDatestamp", "616161", null, null},
		{"MessageKey", "0d47a1", null, null},
		{"MessageDetail", "212121", null, null},
	};

	public static void main(String[] args) throws Exception {
		File dir = new File("theme/images");
		dir.mkdirs();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1 + IMAGES.length);
		Map<String, Object> theme = new LinkedHashMap<>();
		for (String[] s : STYLES) {
			for (String state : new String[] {"", "sel#", "press#"}) {
				String bg = state.isEmpty() || s[3] == null ? s[2] : s[3];
				theme.put(s[0] + "." + state + "fgColor", Integer.parseInt(s[1], 16));
				if (bg != null) {
					theme.put(s[0] + "." + state + "bgColor", Integer.parseInt(bg, 16));
				}
				theme.put(s[0] + "." + state + "transparency", (byte) (bg == null ? 0 : 255));
			}
			theme.put(s[0] + ".dis#fgColor", 0x9e9e9e);
		}
		out.writeByte(0xF2);
		out.writeUTF("Theme");
		out.writeShort(theme.size());
		for (Map.Entry<String, Object> e : theme.entrySet()) {
			out.writeUTF(e.getKey());
			if (e.getValue() instanceof Byte) {
				out.writeByte((Byte) e.getValue());
			} else {
				out.writeInt((Integer) e.getValue());
			}
		}
		for (String[] img : IMAGES) {
			File file = new File(dir, img[0]);
			boolean jpg = img[0].endsWith(".jpg");
			ImageIO.write(draw(img[1], Integer.parseInt(img[2], 16), img[3], jpg), jpg ? "jpg" : "png", file);
			byte[] data = Files.readAllBytes(file.toPath());
			out.writeByte(0xFD);
			out.writeUTF(img[0]);
			out.writeInt(data.length);
			out.write(data);
		}
		out.close();
		try (FileOutputStream res = new FileOutputStream("src/main/resources/theme.res")) {
			res.write(bytes.toByteArray());
		}
		new File("res/drawable").mkdirs();
		ImageIO.write(draw("circle", 0x1565c0, "", false), "png", new File("res/drawable/icon.png"));
		ImageIO.write(draw("circle", 0xffffff, "", false), "png", new File("res/drawable/icon_over.png"));
	}

	static BufferedImage draw(String shape, int rgb, String word, boolean jpg) {
		int w = 128;
		int h = shape.equals("bar") ? 64 : 128;
		BufferedImage image = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (jpg) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(rgb));
		if (shape.equals("circle")) {
			g.fillOval(4, 4, w - 8, h - 8);
		} else {
			g.fillRoundRect(4, 4, w - 8, h - 8, 24, 24);
		}
		if (!word.isEmpty()) {
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
			int tw = g.getFontMetrics().stringWidth(word);
			g.drawString(word, (w - tw) / 2, h / 2 + 10);
		}
		g.dispose();
		return image;
	}
}
