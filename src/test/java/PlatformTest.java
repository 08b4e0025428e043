/*
 * Checks what constructing GameCanvas sets up: loaded sound samples and the sine and cosine
 * tables. It also checks the octant angle function, how key presses and held touch keys reach a
 * frame, settings kept in a record store, and the integer square root. Each test that needs the
 * device calls Phone.start first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlatformTest {
	@Test
	public void startDecodesTheTrigTables() throws Exception {
		Phone.start();
		GameCanvas canvas = new GameCanvas(new ProjectMain());
		// After construction, sample 2 is loaded; after clearing and loading sample 1, only 1 is
		// loaded and 0 is not.
		assertTrue(GameCanvas.isSoundLoaded(2));
		GameCanvas.stopAndClearSounds();
		canvas.loadSound(1);
		assertTrue("each sample answers for itself", GameCanvas.isSoundLoaded(1) && !GameCanvas.isSoundLoaded(0));
		// Angles use 256 steps per turn and results are 16.16 fixed point: 64 is a quarter turn
		// giving 65536, and 32 is an eighth turn giving about 65536 divided by the square root of
		// 2, which is 46341, within 2.
		assertEquals(0, MathUtil.sin(0));
		assertEquals(65536, MathUtil.sin(64));
		assertEquals(-65536, MathUtil.cos(128));
		assertEquals(46341, MathUtil.sin(32), 2);
		assertEquals(-46341, MathUtil.sin(224), 2);
		assertEquals(0, GameCanvas.scene);
	}

	@Test
	public void angleIsRightInEveryOctant() throws Exception {
		Phone.start();
		new GameCanvas(new ProjectMain());
		int[] origin = {0, 0};
		for (int a = 0; a < 256; a += 5) {
			// Points on a circle of radius 4096, since 65536 >> 4 is 4096.
			int[] to = {MathUtil.cos(a) >> 4, MathUtil.sin(a) >> 4};
			int got = MathUtil.angle(origin, to);
			// The cast to byte wraps the difference, so getting 255 for angle 0 gives (byte) 255 =
			// -1, an error of 1.
			int error = Math.abs((byte) (got - a));
			assertTrue("angle " + a + " gave " + got, error <= 1);
		}
	}

	@Test
	public void keysPressedReachTheFrameOnceAndHeldTouchKeysStay() throws Exception {
		Phone.start();
		GameCanvas canvas = new GameCanvas(new ProjectMain());
		canvas.keyPressed('5');
		canvas.keyPressed(-3);
		KeyState.touchKeys = 2048;
		KeyState.clearKeys();
		KeyState.poll();
		// Both key presses and the held touch key show in keys, but only the key presses count as
		// newly pressed; on the next frame only the touch key remains.
		assertEquals(16 | 1 | 2048, KeyState.keys);
		assertEquals(16 | 1, KeyState.pressedKeys);
		KeyState.clearKeys();
		KeyState.poll();
		assertEquals(2048, KeyState.keys);
		assertEquals(0, KeyState.pressedKeys);
		// touchKeys is static, so it is cleared to keep it out of later tests.
		KeyState.touchKeys = 0;
	}

	@Test
	public void settingsSurviveARestartAndDefaultWhenNone() throws Exception {
		Phone.start();
		try {
			// Deleting the store makes loadSetup find none; the exception thrown when it is
			// already missing is ignored.
			javax.microedition.rms.RecordStore.deleteRecordStore("setup");
		} catch (Exception none) {
		}
		Setup.loadSetup();
		Setup.loadDefaults();
		assertTrue(GameCanvas.musicOn);
		GameCanvas.musicOn = false;
		GameCanvas.sfxOn = true;
		Setup.saveSetup();
		GameCanvas.musicOn = true;
		GameCanvas.sfxOn = false;
		Setup.loadSetup();
		Setup.loadDefaults();
		assertFalse(GameCanvas.musicOn);
		assertTrue(GameCanvas.sfxOn);
	}

	@Test
	public void integerSquareRoot() {
		assertEquals(0, MathUtil.sqrt(0));
		// The result is the floor of the square root: 15 gives 3.
		assertEquals(3, MathUtil.sqrt(15));
		assertEquals(4, MathUtil.sqrt(16));
		// 46340 squared is 2147395600, which fits in an int, while 46341 squared, 2147488281,
		// exceeds Integer.MAX_VALUE.
		assertEquals(46340, MathUtil.sqrt(Integer.MAX_VALUE));
	}
}
