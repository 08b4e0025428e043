/*
 * Tests the training drills by starting the game once, then driving its static state frame by
 * frame and checking the phase, message and score fields of Units and Engine. The helpers pick a
 * training item from the menu, feed held or pressed keys, and place a loose ball so that it
 * crosses a line in the next frame. Each test then asserts how the drill reacts.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrainingTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start();
		new GameCanvas(new ProjectMain());
	}

	private static void frames(int count, int keys) {
		for (int i = 0; i < count; i++) {
			// Keys are held only on even frames, so frames(2, 16) holds 16 for one frame and
			// releases it for the next.
			KeyState.keys = (i & 1) == 0 ? keys : 0;
			Units.advanceTurn(false);
		}
	}

	private static void press(int keys) {
		KeyState.pressedKeys = keys;
		// Each press is one step with the key down, then one step with nothing pressed.
		Screen.finishStep(keys, false);
		KeyState.pressedKeys = 0;
		Screen.finishStep(0, false);
	}

	/** The menu's Training, then its item; the loading's match set-up. */
	private static void start(int item) {
		GameCanvas.setScene(4);
		Screen.cursor = 2;
		press(16);
		// The menu item is chosen by sending 8 that many times before 16 confirms it, so start(1)
		// sends one 8.
		for (int i = 0; i < item; i++) {
			press(8);
		}
		press(16);
		assertEquals(5, GameCanvas.scene);
		assertEquals(2, Units.gameMode);
		// Steps 0 to 2 run before any test frames.
		for (int step = 0; step < 3; step++) {
			Units.stepUnit(step);
		}
	}

	/** The ball rolling over the line at y from x, the goalkeepers out of the way. */
	private static void roll(int x, int y, int dx, int dy) {
		Units.turnState = Units.LIVE;
		if (Engine.ballOwner != null) {
			Engine.ballOwner[6] &= ~Engine.HAS_BALL;
			Engine.ballOwner = null;
		}
		// x 3000 moves both goalkeepers aside before the ball rolls.
		Engine.players[0][0][0] = Engine.players[1][0][0] = 3000;
		int[] b = Engine.ball;
		b[0] = x;
		b[1] = y;
		b[2] = 0;
		// Velocities are shifted left by 4, so dy 300 becomes 4800.
		b[3] = dx << 4;
		b[4] = dy << 4;
		b[6] = Engine.LOOSE;
		b[10] = b[11] = 0;
		frames(1, 0);
	}

	@Test
	public void cornerDrillRunsItsTriesAndReturnsToTheMenu() {
		start(1);
		assertEquals("the opponents' goalkeeper stays", 0, Engine.players[1][0][52]);
		assertEquals("the others are absent", 2, Engine.players[1][4][52]);
		assertEquals(3, Units.matchPhase);
		assertEquals(6, Units.messagePhase);
		assertEquals("the instruction shows", 31, Units.messageStep);
		for (int t = 0; t < Units.TRIES; t++) {
			frames(32, 0);
			assertEquals("the corner is the user's", 0, Units.setPieceTaker[12]);
			// This waits at most 120 frames and stops as soon as the phase becomes 2.
			for (int i = 0; i < 60 && Units.matchPhase != 2; i++) {
				frames(2, 16);
			}
			assertEquals("fire aims and kicks", 2, Units.matchPhase);
			if (t == 0) {
				// Only the first try scores; later tries wait 130 frames for the try to end
				// without a goal.
				roll(12311, Engine.LENGTH - 100, 0, 300);
				assertEquals("a goal succeeds", 1, Engine.teamStats[0][6]);
			} else {
				frames(130, 0);
			}
			assertEquals(3, Units.matchPhase);
			assertEquals("the try is over", 30, Units.messageStep);
			frames(26, 0);
		}
		assertEquals(1, Units.messagePhase);
		assertEquals("training over", 31, Units.messageStep);
		assertEquals(0, Engine.teamStats[1][6]);
		frames(42, 0);
		assertEquals("back to the menu", 3, GameCanvas.scene);
	}

	@Test
	public void freePracticeGivesEveryRestartToTheUserAndEnds() {
		start(3);
		assertEquals(6, Screen.trainingMode);
		assertEquals("it kicks off", 1, Units.matchPhase);
		assertEquals(0, Engine.getBallHolder()[12]);
		frames(50, 0);
		assertEquals(2, Units.matchPhase);
		roll(12311, 100, 0, -300);
		assertEquals("no own goal in training", 0, Engine.teamStats[1][6]);
		assertEquals(3, Units.matchPhase);
		assertEquals("a goal kick instead", 17, Units.messagePhase);
		frames(32, 0);
		assertSame(Engine.players[0][0], Units.setPieceTaker);
		// Play is set back to phase 2 before the next roll.
		Units.setPhase(2, 0);
		roll(24500, 20000, 300, 0);
		assertEquals(9, Units.messagePhase);
		assertEquals("the practice's throw-in", 6, Units.messageKind);
		assertEquals(0, Units.restartTeam);
		Units.setPhase(2, 0);
		// Minute 45 makes the motionless ball's frame end the practice.
		Units.minute = 45;
		roll(12311, 16007, 0, 0);
		assertEquals(1, Units.messagePhase);
		assertEquals("it ends after a period's minutes", 31, Units.messageStep);
	}
}
