import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The dialog of scene 8: the help text (text block 1), scrolled with up and down
 * (arrows, 2 and 8), closed with a soft key, fire or back.
 */
final class Dialog {
	/**
	 * Each line of text takes 15 pixels. The view starts at y 40 and shows 170 pixels, which is
	 * about 11 lines.
	 */
	private static final int LINE_HEIGHT = 15;
	private static final int VIEW_TOP = 40;
	private static final int VIEW_HEIGHT = 170;
	private boolean active;
	private String[] lines;
	private int scroll;
	private int target;
	private int ticks;

	public boolean isActive() {
		return active;
	}

	public void reset() {
		active = true;
		scroll = 0;
		target = 0;
	}

	/** A raw key code: up and down scroll by three lines, the soft keys, fire and back close. */
	public void handleKey(int keyCode) {
		if (keyCode == -1 || keyCode == 50) {
			target -= 3 * LINE_HEIGHT;
		} else if (keyCode == -2 || keyCode == 56) {
			target += 3 * LINE_HEIGHT;
		} else if (keyCode == -5 || keyCode == -6 || keyCode == -7 || keyCode == 53) {
			active = false;
		}
		// Keeps the target between 0 and the text height less the view. For example, 20 lines give
		// at most 300 - 170 = 130. Before the first paint there are no lines, so the target stays
		// at 0.
		target = MathUtil.clamp(target, 0, lines == null ? 0 : MathUtil.max(0, lines.length * LINE_HEIGHT - VIEW_HEIGHT));
	}

	/** Every 100 ms: the text glides towards where it was scrolled to. */
	public void tick() {
		ticks++;
		// Halves the gap each tick and rounds away from zero, so the scroll lands exactly on the
		// target. From 0 to 45 it goes 23, 34, 40, 43, 44, 45. With no gap the step is -1 / 2,
		// which is 0.
		scroll += (target - scroll + (target > scroll ? 1 : -1)) / 2;
	}

	public void paint(Graphics g) {
		// The lines are wrapped once, on the first paint, and each paragraph is followed by an
		// empty line.
		if (lines == null) {
			Vector all = new Vector();
			for (int i = 0; i < Screen.textCount(1); i++) {
				String[] paragraph = Screen.wrap(Screen.text(1, i), 1, 290);
				for (int j = 0; j < paragraph.length; j++) {
					all.addElement(paragraph[j]);
				}
				all.addElement("");
			}
			lines = new String[all.size()];
			all.copyInto(lines);
		}
		g.setClip(0, 0, 320, 240);
		g.setColor(0x10284e);
		g.fillRect(0, 0, 320, 240);
		Screen.drawText(g, 160, 10, 0, new TextBuffer(Screen.text(0, 6)), 0, Screen.text(0, 6).length(), 2, 0, 17);
		g.setClip(0, VIEW_TOP, 320, VIEW_HEIGHT);
		for (int i = 0; i < lines.length; i++) {
			TextBuffer line = new TextBuffer(lines[i]);
			Screen.drawText(g, 15, VIEW_TOP + i * LINE_HEIGHT - scroll, 1, line, 0, line.length(), 1, 0, 20);
		}
		g.setClip(0, 0, 320, 240);
		// The arrow shows only while text remains below the view. The ticks & 4 test blinks it:
		// four ticks on, four off.
		if (scroll < lines.length * LINE_HEIGHT - VIEW_HEIGHT && (ticks & 4) == 0) {
			g.setColor(0xffdd33);
			g.fillTriangle(154, 214, 166, 214, 160, 222);
		}
		TextBuffer back = new TextBuffer(Screen.text(0, 31));
		Screen.drawText(g, 316, 236, 1, back, 0, back.length(), 1, 0, 40);
	}
}
