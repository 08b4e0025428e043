/**
 * The on-screen buttons of the match and the touch cursor. Each place shows the button the match state
 * calls for (its index in touchcontrols.spr: 0 pass, 1 shoot, 2 through ball, 3 switch player, 4 tackle,
 * 5 kick, 6 pause, 7 info, 8 skip, 9 dive left, 10 stay, 11 dive right; -1 none) and a press on it acts
 * as the button's key while it is held (pause, info and skip press theirs once).
 * layout, what PitchView draws besides the buttons, follows the match (each button getter updates it):
 * 1 buttons only (the ball is dead, a sequence runs);
 * 2 open play: the stick ring at the cursor; a press on the pitch moves the ring there and dragging away
 * from it steers the controlled player (pressedButton 6, the arc of pressedFrame shows the direction);
 * 3 the user's side takes a set piece: a press and drag aims (pressedButton 1); PitchView shows the ring,
 * with a cross while pressed, in the aiming steps;
 * 4 the user's goalkeeper faces a penalty: the row dive left, stay, dive right.
 * pressedButton is the place pressed: 2 left, 3 right, 4 bottom right, 5 bottom left, 7 row left,
 * 8 row centre, 9 row far left, 1 and 6 the pitch; 0 none. pressedFrame is 1 for a button.
 */
final class TouchControls {
	public static int cursorX;
	public static int cursorY;
	public static int layout;
	public static int pressedButton;
	public static int pressedFrame;
	/** The key codes of buttons 0-11 (their key bits are KeyState.keyBits[code & 511]). */
	private static final int[] CODES = {-5, 51, 49, -5, 51, -5, -6, 48, -5, -3, -5, -4};
	/** How far in pixels the pointer must be from the cursor to steer. */
	private static final int DEAD_ZONE = 8;

	/** Sets layout from the match state and returns it. */
	private static int refresh() {
		if (Units.matchPhase == 2) {
			layout = 2;
		} else if (Units.attackingTeam == Units.userTeam()) {
			layout = isSetPiece() ? 3 : 1;
		} else {
			layout = Units.matchPhase == 8 ? 4 : 1;
		}
		// A cursorX of 0 is taken as never placed.
		if (cursorX == 0) {
			PitchView.moveCursor(0, 240);
		}
		return layout;
	}

	/** Free kick, corner, penalty, throw-in or the goalkeeper's ball. */
	private static boolean isSetPiece() {
		// Bit test of the phase against a mask of phases 5, 6, 8, 9, 10, 11, 14 and 17. Java takes
		// the shift count mod 32, so the test holds only for phases 0 to 31.
		return (1 << Units.matchPhase & (1 << 5 | 1 << 6 | 1 << 8 | 1 << 9 | 1 << 10 | 1 << 11 | 1 << 14 | 1 << 17)) != 0;
	}

	private static boolean hasBall() {
		return Engine.getTeamState(Units.userTeam()) == 2;
	}

	/** Whether the controlled player is in the third of the pitch before the goal he attacks. */
	private static boolean isInShootingRange() {
		int[] player = Units.teams[Units.userTeam()].controlledPlayer;
		// With attack direction 1 the goal attacked is at y 0, so the distance is y itself. No
		// controlled player counts as in range, so shoot is offered.
		return player == null || (Engine.getAttackDirection(Units.userTeam()) == 1 ? player[1] : Engine.LENGTH - player[1]) < Engine.LENGTH / 3;
	}

	/** Pass, or tackle without the ball, in open play. */
	public static int leftButton() {
		return refresh() != 2 ? -1 : hasBall() ? 0 : 4;
	}

	/** Shoot (through ball far from goal), or switch without the ball, in open play; kick at the user's set pieces. */
	public static int rightButton() {
		if (refresh() == 2) {
			return !hasBall() ? 3 : isInShootingRange() ? 1 : 2;
		}
		return layout == 3 ? 5 : -1;
	}

	public static int bottomLeftButton() {
		refresh();
		return 6;
	}

	/** Info while the ball is dead at a set piece, skip during the match's sequences. */
	public static int bottomRightButton() {
		return refresh() == 2 ? -1 : isSetPiece() ? 7 : 8;
	}

	/**
	 * Place 7 shows stay (10), place 8 dive right (11) and place 9 dive left (9).
	 */
	public static int rowLeftButton() {
		return refresh() == 4 ? 10 : -1;
	}

	public static int rowCenterButton() {
		return refresh() == 4 ? 11 : -1;
	}

	public static int rowFarLeftButton() {
		return refresh() == 4 ? 9 : -1;
	}

	/** A press or drag at (x, y) in the match; (-1, -1) on release. */
	public static void pointer(int x, int y) {
		if (x < 0 || GameCanvas.scene != 6) {
			release();
		} else if (!GameCanvas.pointerDown) {
			// GameCanvas hands a press on before it notes the pointer down, a drag after
			release();
			press(x, y);
		} else if (pressedButton == 1 || pressedButton == 6) {
			steer(x, y);
		}
	}

	private static void release() {
		pressedButton = 0;
		pressedFrame = 0;
		KeyState.touchKeys = 0;
	}

	private static void press(int x, int y) {
		// Places are tried in order and the first hit wins; place 6 has no button, so buttonHit
		// gives -1 for it.
		for (int place = 2; place <= 9; place++) {
			int button = buttonHit(place, x, y);
			if (button >= 0) {
				pressedButton = place;
				pressedFrame = 1;
				// the press reaches the next frame however short the tap; pause, info and skip act once
				KeyState.press(CODES[button], true);
				// Buttons 6, 7 and 8 (pause, info, skip) get only the single press; the others
				// stay held through touchKeys until release.
				if (button < 6 || button > 8) {
					KeyState.touchKeys = KeyState.keyBits[CODES[button] & 511];
				}
				return;
			}
		}
		// In layouts 1 and 4 a press away from the buttons does nothing.
		if (layout == 2 || layout == 3) {
			PitchView.moveCursor(x, y);
			pressedButton = layout == 2 ? 6 : 1;
			steer(x, y);
		}
	}

	/** The button at the place when (x, y) hits it, else -1. */
	private static int buttonHit(int place, int x, int y) {
		switch (place) {
		case 2:
			return PitchView.isLeftButtonHit(x, y) ? leftButton() : -1;
		case 3:
			return PitchView.isRightButtonHit(x, y) ? rightButton() : -1;
		case 4:
			// isBottomRightHit reads the size of the button's frame before it checks there is one
			return bottomRightButton() >= 0 && PitchView.isBottomRightHit(x, y) ? bottomRightButton() : -1;
		case 5:
			return PitchView.isBottomLeftHit(x, y) ? bottomLeftButton() : -1;
		case 7:
			return PitchView.isRowLeftHit(x, y) ? rowLeftButton() : -1;
		case 8:
			return PitchView.isRowCenterHit(x, y) ? rowCenterButton() : -1;
		case 9:
			return PitchView.isRowFarLeftHit(x, y) ? rowFarLeftButton() : -1;
		default:
			return -1;
		}
	}

	/** Holds the direction keys (8 directions) from the cursor to (x, y); pressedFrame is the main one. */
	private static void steer(int x, int y) {
		int dx = x - cursorX;
		int dy = y - cursorY;
		int across = MathUtil.abs(dx);
		int down = MathUtil.abs(dy);
		int keys = 0;
		// The dead zone is exclusive: a pointer exactly 8 pixels off does not steer.
		if (MathUtil.max(across, down) > DEAD_ZONE) {
			// Horizontal keys are held when the drag is within about 63 degrees of level, vertical
			// ones within about 63 degrees of upright, and both between. For example, dx 10 and dy
			// -12 hold keys 1 and 4.
			if (across * 2 > down) {
				keys = dx < 0 ? 1 : 2;
			}
			if (down * 2 > across) {
				keys |= dy < 0 ? 4 : 8;
			}
		}
		KeyState.touchKeys = keys;
		// The main direction is the axis the drag covers further, the vertical on a tie; inside
		// the dead zone both keys and pressedFrame are 0.
		pressedFrame = keys & (across > down ? 3 : 12);
	}
}
