/**
 * The on-screen buttons of the match and the touch cursor.
 */
final class TouchControls {
	public static int cursorX;
	public static int cursorY;
	public static int layout;
	public static int pressedButton;
	public static int pressedFrame;

	public static int leftButton() {
		return -1;
	}

	public static int rightButton() {
		return -1;
	}

	public static int bottomLeftButton() {
		return 0;
	}

	public static int bottomRightButton() {
		return -1;
	}

	public static int rowLeftButton() {
		return -1;
	}

	public static int rowCenterButton() {
		return -1;
	}

	public static int rowFarLeftButton() {
		return -1;
	}

	/** A press or drag at (x, y) in the match; (-1, -1) on release. */
	public static void pointer(int x, int y) {
	}
}
