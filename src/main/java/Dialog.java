import javax.microedition.lcdui.Graphics;

/**
 * The dialog of scene 8.
 */
final class Dialog {
	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void reset() {
		active = true;
	}

	public void handleKey(int keyCode) {
		active = false;
	}

	public void tick() {
	}

	public void paint(Graphics g) {
	}
}
