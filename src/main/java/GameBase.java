/**
 * The canvas the game draws on: a full-screen MIDP 2.0 game canvas whose
 * key states give the keys held down, in the game's key bits.
 */
abstract class GameBase extends javax.microedition.lcdui.game.GameCanvas {

	protected GameBase() {
		super(false);
		setFullScreenMode(true);
	}

	/** The keys held down (or pressed since the last call), as game key bits. */
	public int heldKeys() {
		int states = getKeyStates();
		int keys = 0;
		if ((states & UP_PRESSED) != 0) {
			keys |= 4;
		}
		if ((states & DOWN_PRESSED) != 0) {
			keys |= 8;
		}
		if ((states & LEFT_PRESSED) != 0) {
			keys |= 1;
		}
		if ((states & RIGHT_PRESSED) != 0) {
			keys |= 2;
		}
		if ((states & FIRE_PRESSED) != 0) {
			keys |= 16;
		}
		return keys;
	}
}
