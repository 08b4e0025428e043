/**
 * Maps the phone's key codes to the game's key bits.
 */
final class KeyMap {
	/** Set for phones with two soft keys and no separate back key (JAD attribute Two-Key: true). */
	public static boolean twoKey;

	public static boolean isTwoKey() {
		return twoKey;
	}

	public static int mapKey(int keyCode, int keys) {
		return keys | KeyState.keyBits[keyCode & 511];
	}
}
