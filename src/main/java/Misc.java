import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites: frames of palette-index pixels (.spr) or single images (.png).
 */
final class Misc {
	public static int sceneFlag;
	private Image[] frames;

	public static Misc load(String path) {
		Misc sprite = new Misc();
		sprite.frames = new Image[] {Resources.loadImage(path)};
		return sprite;
	}

	public static Misc loadWithPalette(String path, byte[] palettes, int offset, int colours, int paletteCount, boolean flag) {
		return new Misc();
	}

	public int getFrameWidth(int frame) {
		return 1;
	}

	public int getFrameHeight(int frame) {
		return 1;
	}

	public void draw(Graphics g, int x, int y, int frame, int palette, int anchor, int unused) {
	}

	public static void drawBoard(Graphics g, int x, int y, int w, int h, int srcX, int srcY) {
	}

	public static void drawBoardMirrored(Graphics g, int x, int y, int w, int h, int srcX, int srcY) {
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

	public static void fillBox(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}
}
