/**
 * Where KeyState reads the keys held down.
 */
interface InputListener {
	int heldKeys();
}
