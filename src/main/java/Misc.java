import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites: frames of palette-index pixels (.spr) or single images (.png), one image a frame and palette.
 * A .spr file: a colour count and as many RGB triples (its own palette), a big-endian u16 frame count,
 * then per frame: width, height (u8), hotspot offset x, y (s8) and width * height palette indices
 * (index 0 transparent). The offset is added to the position a frame is drawn at.
 */
final class Misc {
	public static int sceneFlag;
	/** The colours of the advertising boards' panels. */
	private static final int[] BOARD_COLOURS = {0x2040B0, 0xE8E8E8, 0xC02828, 0x208848};
	/** The width of one board panel. */
	private static final int PANEL = 48;
	private int frameCount;
	/** Per frame: width, height, offset x, offset y, position of its pixels in the file. */
	private int[] frames;
	/** The image of frame f in palette p at [p * frameCount + f]. */
	private Image[] images;

	public static Misc load(String path) {
		Misc sprite = new Misc();
		if (path.endsWith(".png")) {
			Image image = Resources.loadImage(path);
			sprite.frameCount = 1;
			sprite.frames = new int[] {image.getWidth(), image.getHeight(), 0, 0, 0};
			sprite.images = new Image[] {image};
			return sprite;
		}
		byte[] data = Resources.readBytes(path);
		// The file's own palette starts at byte 1, and data[0] holds its colour count.
		sprite.build(data, data, 1, data[0] & 255, 1);
		return sprite;
	}

	/**
	 * A .spr drawn in paletteCount palettes of the given number of colours, stored one after another
	 * in palettes from offset on (RGB triples, colour 0 transparent). The palettes are copied into
	 * the frames' images here: the array may change afterwards. The flag tells the palettes come
	 * from a palette file; they read alike.
	 */
	public static Misc loadWithPalette(String path, byte[] palettes, int offset, int colours, int paletteCount, boolean fromFile) {
		Misc sprite = new Misc();
		sprite.build(Resources.readBytes(path), palettes, offset, colours, paletteCount);
		return sprite;
	}

	/** Reads the frames and makes their images, one a frame and palette. */
	private void build(byte[] data, byte[] palettes, int offset, int colours, int paletteCount) {
		frames = parse(data);
		frameCount = frames.length / 5;
		// A frame with no pixels keeps a null image, and draw skips it.
		images = new Image[frameCount * paletteCount];
		for (int palette = 0; palette < paletteCount; palette++) {
			for (int frame = 0; frame < frameCount; frame++) {
				int width = frames[frame * 5];
				int height = frames[frame * 5 + 1];
				if (width * height > 0) {
					// Palette p starts offset + p * colours * 3 bytes into palettes.
					int[] argb = toArgb(data, frames[frame * 5 + 4], width * height, palettes, offset + palette * colours * 3, colours);
					images[palette * frameCount + frame] = Image.createRGBImage(argb, width, height, true);
				}
			}
		}
	}

	/** The frames of a .spr: width, height, offset x, offset y and pixel position, five ints a frame. */
	static int[] parse(byte[] data) {
		// Skips the colour count and the palette. With 16 colours, the frame count is at bytes 49
		// and 50.
		int pos = 1 + 3 * (data[0] & 255);
		int count = (data[pos] & 255) << 8 | data[pos + 1] & 255;
		pos += 2;
		int[] frames = new int[count * 5];
		for (int frame = 0; frame < count; frame++) {
			int width = data[pos] & 255;
			int height = data[pos + 1] & 255;
			frames[frame * 5] = width;
			frames[frame * 5 + 1] = height;
			// The offsets are left signed, -128..127.
			frames[frame * 5 + 2] = data[pos + 2];
			frames[frame * 5 + 3] = data[pos + 3];
			frames[frame * 5 + 4] = pos + 4;
			pos += 4 + width * height;
		}
		// The frames must end exactly at the end of the file, or the file is rejected.
		if (pos != data.length) {
			throw new IllegalArgumentException("sprite size");
		}
		return frames;
	}

	/** ARGB of count palette indices from data[pos] on, in the palette of the given colours at palettes[start]. */
	static int[] toArgb(byte[] data, int pos, int count, byte[] palettes, int start, int colours) {
		int[] argb = new int[count];
		for (int i = 0; i < count; i++) {
			int index = data[pos + i] & 255;
			// An index outside the palette is rejected rather than read from the next palette.
			if (index >= colours) {
				throw new IllegalArgumentException("colour " + index);
			}
			int p = start + index * 3;
			// Index 0 stays ARGB 0, which is fully transparent.
			if (index != 0) {
				argb[i] = 0xFF000000 | (palettes[p] & 255) << 16 | (palettes[p + 1] & 255) << 8 | palettes[p + 2] & 255;
			}
		}
		return argb;
	}

	public int getFrameWidth(int frame) {
		return frames[frame * 5];
	}

	public int getFrameHeight(int frame) {
		return frames[frame * 5 + 1];
	}

	/**
	 * Draws a frame in a palette with its offset added to (x, y); anchor 0 is 20 (top left), else a MIDP
	 * anchor (3 centred, 24 top right); transform is a MIDP Sprite transform (0 none).
	 */
	public void draw(Graphics g, int x, int y, int frame, int palette, int anchor, int transform) {
		Image image = images[palette * frameCount + frame];
		if (image != null) {
			g.drawRegion(image, 0, 0, frames[frame * 5], frames[frame * 5 + 1], transform, x + frames[frame * 5 + 2], y + frames[frame * 5 + 3],
					anchor == 0 ? 20 : anchor);
		}
	}

	/**
	 * An advertising board: w columns of the boards' strip of coloured panels from column srcX on;
	 * srcY shifts the panels' colours (strip srcY).
	 */
	public static void drawBoard(Graphics g, int x, int y, int w, int h, int srcX, int srcY) {
		drawPanels(g, x, y, w, h, srcX, srcY, false);
	}

	/** An advertising board whose strip region is flipped left to right. */
	public static void drawBoardMirrored(Graphics g, int x, int y, int w, int h, int srcX, int srcY) {
		drawPanels(g, x, y, w, h, srcX, srcY, true);
	}

	private static void drawPanels(Graphics g, int x, int y, int w, int h, int srcX, int srcY, boolean mirrored) {
		int column = 0;
		while (column < w) {
			int source = mirrored ? srcX + w - 1 - column : srcX + column;
			// The double modulo keeps the column in 0..47 for a negative source too. A source of
			// -5 gives 43.
			int inPanel = (source % PANEL + PANEL) % PANEL;
			// A span runs to the panel's end, or back to its start when mirrored. With srcX 40 and
			// w 20, the spans are 8 and then 12.
			int span = MathUtil.min(w - column, mirrored ? inPanel + 1 : PANEL - inPanel);
			// + binds before &, so the panel number plus srcY wraps round the four colours,
			// negative panels included.
			g.setColor(BOARD_COLOURS[(source - inPanel) / PANEL + srcY & 3]);
			g.fillRect(x + column, y, span, h);
			g.setColor(0xFFFFFF);
			g.drawLine(x + column, y + h / 2, x + column + span - 1, y + h / 2);
			column += span;
		}
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, 20);
	}

	public static void drawRegion(Graphics g, Image image, int x, int y, int w, int h, int srcX, int srcY, int transform) {
		g.drawRegion(image, srcX, srcY, w, h, transform, x, y, 20);
	}

	public static void drawRgb(Graphics g, int[] argb, int x, int y, int w, int h, boolean alpha) {
		g.drawRGB(argb, 0, w, x, y, w, h, alpha);
	}

	/** Limits drawing to the box: what the caller draws next shows only inside it. */
	public static void clip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
}
