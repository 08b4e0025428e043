/**
 * The keys of this frame. Presses are collected as they come (press) and
 * handed on, with the keys held down, once a frame (poll).
 */
final class KeyState {
	public static InputListener owner;
	/** Key bits by key code & 511. */
	public static short[] keyBits;
	/** This frame's key bits: fresh presses and keys held down. */
	public static int keys;
	/** The key bits first pressed in this frame. */
	public static int pressedKeys;
	/** Key bits held by the touch controls. */
	public static int touchKeys;
	public static boolean wake;
	private static int pending;

	public static void press(int keyCode, boolean down) {
		if (down) {
			pending |= keyBits[keyCode & 511];
		}
	}

	public static void clearKeys() {
		keys = 0;
	}

	public static void poll() {
		int fresh = pending;
		pending = 0;
		pressedKeys = fresh;
		keys |= fresh | touchKeys;
		if (owner != null) {
			keys |= owner.heldKeys();
		}
	}
}
