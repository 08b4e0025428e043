/*
 * Puts a match into open play with the user's player 9 controlled and holding the ball, then feeds
 * touches through TouchControls.pointer and reads the keys each frame produces. The key owner is
 * cleared, and a fresh 1024-entry key table maps four key codes to the bits 16, 1, 2 and 64.
 * frameKeys clears and polls the keys the way a frame does, so each call is one frame. The tests
 * check taps and holds, which buttons the match state selects, the keeper's dive row, pitch drags
 * read against the cursor, and a press that follows a release that never came.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TouchControlsTest {
	@Before
	public void matchInOpenPlay() throws Exception {
		Phone.start();
		Units.init();
		Engine.init();
		PitchView.loadStage(0);
		GameCanvas.scene = 6;
		KeyState.owner = null;
		short[] bits = KeyState.keyBits = new short[1024];
		// Codes are masked with 511, so -5 lands at 507, -3 at 509, -4 at 508 and -6 at 506.
		bits[-5 & 511] = 16;
		bits[-3 & 511] = 1;
		bits[-4 & 511] = 2;
		bits[-6 & 511] = 64;
		Units.matchPhase = 2;
		Units.period = 0;
		Units.attackingTeam = Units.userTeam();
		Units.teams[Units.userTeam()].controlledPlayer = Engine.ballOwner = Engine.players[Units.userTeam()][9];
		// Clears any pointer left by an earlier test.
		release();
	}

	private static void touch(int x, int y) {
		// The pointer position is given before pointerDown is set.
		TouchControls.pointer(x, y);
		GameCanvas.pointerDown = true;
	}

	private static void release() {
		GameCanvas.pointerDown = false;
		TouchControls.pointer(-1, -1);
	}

	private static int frameKeys() {
		KeyState.clearKeys();
		KeyState.poll();
		return KeyState.keys;
	}

	@Test
	public void aButtonIsItsKeyWhileHeldAndForAFrameWhenTapped() {
		touch(40, 60);
		touch(300, 200);
		assertEquals(2, TouchControls.pressedButton);
		assertEquals(1, TouchControls.pressedFrame);
		// While held, bit 16 is present on every frame.
		assertEquals(16, frameKeys() & 16);
		assertEquals(16, frameKeys() & 16);
		release();
		assertEquals(0, TouchControls.pressedButton);
		assertEquals(0, frameKeys() & 16);
		touch(40, 60);
		// A tap that is released before the poll still gives bit 16 for exactly one frame.
		release();
		assertEquals(16, frameKeys() & 16);
		assertEquals(0, frameKeys() & 16);
	}

	@Test
	public void theButtonsFollowTheMatch() {
		// With the holder at y 16000 the right button is 2; at 28000 it is 1 in period 0 and 2
		// again in period 1.
		Engine.players[Units.userTeam()][9][1] = 16000;
		assertEquals(0, TouchControls.leftButton());
		assertEquals(2, TouchControls.rightButton());
		assertEquals(-1, TouchControls.bottomRightButton());
		Engine.players[Units.userTeam()][9][1] = 28000;
		assertEquals(1, TouchControls.rightButton());
		Units.period = 1;
		assertEquals(2, TouchControls.rightButton());
		// When the opponent has the ball and attacks, the buttons change and the layout becomes 2.
		Engine.ballOwner = Engine.players[Units.opponentTeam()][3];
		Units.attackingTeam = Units.opponentTeam();
		assertEquals(4, TouchControls.leftButton());
		assertEquals(3, TouchControls.rightButton());
		assertEquals(2, TouchControls.layout);
		Units.matchPhase = 9;
		assertEquals(-1, TouchControls.rightButton());
		assertEquals(7, TouchControls.bottomRightButton());
		assertEquals(1, TouchControls.layout);
		Units.attackingTeam = Units.userTeam();
		assertEquals(5, TouchControls.rightButton());
		assertEquals(-1, TouchControls.leftButton());
		assertEquals(3, TouchControls.layout);
		Units.matchPhase = 1;
		assertEquals(8, TouchControls.bottomRightButton());
		assertEquals(6, TouchControls.bottomLeftButton());
		assertEquals(-1, TouchControls.rowLeftButton());
	}

	@Test
	public void theKeeperDivesWithTheRow() {
		// Phase 8 with the opponent attacking uses layout 4; a touch at x 100 gives key 1 and one
		// at x 220 gives key 2.
		Units.matchPhase = 8;
		Units.attackingTeam = Units.opponentTeam();
		assertEquals(-1, TouchControls.rightButton());
		assertEquals(4, TouchControls.layout);
		touch(100, 150);
		assertEquals(9, TouchControls.pressedButton);
		assertEquals(1, frameKeys());
		release();
		touch(220, 150);
		assertEquals(2, frameKeys());
	}

	@Test
	public void dragOnThePitchSteersFromTheCursor() {
		touch(160, 160);
		assertEquals(6, TouchControls.pressedButton);
		assertEquals(160, TouchControls.cursorX);
		assertEquals(0, frameKeys());
		// A 5-pixel move gives no key; 40 pixels to the right gives key 2.
		touch(165, 155);
		assertEquals(0, frameKeys());
		touch(200, 160);
		assertEquals(2, frameKeys());
		assertEquals(2, TouchControls.pressedFrame);
		// Moving up and to the left gives 1 | 4, and a later move mostly upward gives 4 alone.
		touch(130, 120);
		assertEquals(1 | 4, frameKeys());
		assertEquals(4, TouchControls.pressedFrame);
		touch(150, 100);
		assertEquals(4, frameKeys());
		release();
		assertEquals(0, frameKeys());
		assertEquals(0, TouchControls.pressedFrame);
	}

	@Test
	public void pauseIsPressedOnceAndAPressAfterALostReleaseStartsAfresh() {
		touch(5, 235);
		assertEquals(5, TouchControls.pressedButton);
		// Pause gives 64 on the first frame only.
		assertEquals(64, frameKeys());
		assertEquals(64, KeyState.pressedKeys);
		assertEquals(0, frameKeys());
		// pointerDown is cleared without a pointer release, and the next touch still picks its own
		// button.
		GameCanvas.pointerDown = false;
		touch(40, 60);
		assertEquals(2, TouchControls.pressedButton);
		assertEquals(16, frameKeys());
	}
}
