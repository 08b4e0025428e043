/*
 * Sets up a windowless device and loads all seven match-view stages once, then checks the drawing
 * and data that the match view relies on. It checks player sprites in team kit colours, sprite
 * frames anchored at their hotspot, and that sprite, ball and lookup files agree on frame counts.
 * It also checks that pitch outline and net points match the projection, and how palettes are
 * decoded. The class setup must finish first, because every test reads the PitchView state that it
 * fills. The pixels and holds helpers read back what was drawn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.junit.BeforeClass;
import org.junit.Test;

public class MiscTest {
	private static final int HOME = 0xE02020;
	private static final int AWAY = 0x2050E0;
	/** The sprite group of animations 0..10 (the contract). */
	private static final int[] GROUP = {0, 0, 1, 2, 2, 2, 0, 0, 1, 1, 2};
	/**
	 * Indexed by the values in GROUP to build each animation's sprite file prefix.
	 */
	private static final String[] GROUP_NAME = {"default_group", "outfield", "goalkeeper"};
	/**
	 * Ball sprite file name part for each group, indexed the same way as GROUP_NAME.
	 */
	private static final String[] BALL = {"common", "outfield", "goalkeeper"};

	@BeforeClass
	public static void loadMatchView() throws Exception {
		// Later calls return at once, so each test class can call this.
		Phone.start();
		// images from files are found through the current MIDlet's class
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		});
		Engine.init();
		Units.init();
		// Each team's setup starts with its own kit colour, HOME or AWAY, and the kit test expects
		// each colour to appear only on its own team's player.
		PitchView.teamSetup[0] = new int[] {HOME, 0xFFFFFF, HOME, HOME, 0xFFFFFF};
		PitchView.teamSetup[1] = new int[] {AWAY, 0x202020, 0xFFFFFF, AWAY, 0xFFFF00};
		Screen.kitColors = new int[] {HOME, 0xFFFFFF, AWAY, 0x202020};
		GameCanvas.scene = 5;
		// Cleared before loading, so each per-stage assertion sees only what that load raised; a
		// non-zero flag from any stage from 0 to 6 fails the whole class.
		GameCanvas.errorFlag = 0;
		for (int stage = 0; stage < 7; stage++) {
			PitchView.loadStage(stage);
			assertEquals("stage " + stage, 0, GameCanvas.errorFlag);
		}
	}

	private static int[] pixels(Image image) {
		// The pixels are row-major with a scan length equal to the width, so pixel (x, y) is at y
		// * width + x; in a 40 by 40 image, (20, 30) is at 1220.
		int[] argb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return argb;
	}

	/**
	 * Only the low 24 bits are compared, so alpha is ignored; the method returns on the first
	 * match and gives false for an empty array.
	 */
	private static boolean holds(int[] argb, int rgb) {
		for (int i = 0; i < argb.length; i++) {
			if ((argb[i] & 0xFFFFFF) == rgb) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void playersAreDrawnInTheirTeamsKits() {
		for (int team = 0; team < 2; team++) {
			Image image = Image.createImage(40, 40);
			// The team number is passed shifted left by 8 bits, so team 0 passes 0 and team 1
			// passes 256.
			PitchView.drawPlayer(image.getGraphics(), 20, 36, 0, team << 8, false);
			int[] argb = pixels(image);
			// Each side's kit colour must be present and the other side's must be absent.
			assertTrue(holds(argb, team == 0 ? HOME : AWAY));
			assertFalse(holds(argb, team == 0 ? AWAY : HOME));
		}
	}

	@Test
	public void framesAreDrawnFromTheirHotspot() {
		Misc flags = Misc.load("/corner_flag.spr");
		Image image = Image.createImage(40, 40);
		Graphics g = image.getGraphics();
		g.setColor(0);
		// A black background makes any painted pixel read as non-zero RGB.
		g.fillRect(0, 0, 40, 40);
		flags.draw(g, 20, 30, 0, 0, 20, 0);
		int[] argb = pixels(image);
		// The anchor pixel (20, 30) must be painted and row 31 under it must be empty. Row 30
		// minus the frame height must also be empty: with a height of 12, rows 19 to 30 may be
		// painted and row 18 may not.
		assertTrue((argb[30 * 40 + 20] & 0xFFFFFF) != 0);
		assertEquals(0, argb[31 * 40 + 20] & 0xFFFFFF);
		assertEquals(0, argb[(30 - flags.getFrameHeight(0)) * 40 + 20] & 0xFFFFFF);
	}

	@Test
	public void everyAnimationHasItsFramesInEveryDirection() {
		for (int anim = 0; anim < GROUP.length; anim++) {
			int group = GROUP[anim];
			String prefix = "/fifa10_large_" + GROUP_NAME[group];
			// The test takes five parsed entries per frame, so the frame count is the parsed
			// length divided by 5.
			int frames = Misc.parse(Resources.readBytes(prefix + "_pg00.spr")).length / 5;
			// Layers pg01 to pg04 must have as many frames as pg00.
			for (int layer = 1; layer < 5; layer++) {
				assertEquals(frames, Misc.parse(Resources.readBytes(prefix + "_pg0" + layer + ".spr")).length / 5);
			}
			assertEquals(frames, Misc.parse(Resources.readBytes("/ball_" + BALL[group] + ".spr")).length / 5);
			short[] lookup = Resources.loadShorts(prefix + "_lookup", false);
			assertEquals(frames, lookup.length);
			assertTrue(PitchView.getFrameDuration(anim) > 0);
			for (int direction = 0; direction < 8; direction++) {
				short[] list = PitchView.frameLists[anim][direction];
				assertEquals(PitchView.getFrameCount(anim), list.length);
				for (int i = 0; i < list.length; i++) {
					// Each frame in each of the 8 direction lists must index an existing frame,
					// and its lookup entry must be at least the lookup length.
					assertTrue(list[i] >= 0 && list[i] < frames);
					assertTrue(lookup[list[i]] >= lookup.length);
				}
			}
		}
	}

	/**
	 * Projects (x, y) at height 0 and compares it with the pair stored for the point; point 2
	 * reads entries 4 and 5.
	 */
	private static void assertProjected(int[] data, int point, int x, int y) {
		PitchView.projectToScreen(x, y, 0);
		assertEquals(PitchView.projectedPos[0], data[point * 2]);
		assertEquals(PitchView.projectedPos[1], data[point * 2 + 1]);
	}

	@Test
	public void linesAndGoalsSitOnTheProjectedPitch() {
		int[] outline = Resources.loadInts("/ad10.bin", true);
		// Points 1 to 4 are the corners of the 24622 by 32015 field; point 0 is not checked.
		assertProjected(outline, 1, 0, 0);
		assertProjected(outline, 2, 24622, 0);
		assertProjected(outline, 3, 24622, 32015);
		assertProjected(outline, 4, 0, 32015);
		int[] nets = Resources.loadInts("/ad21.bin", true);
		// Net posts sit at x 10948 and 13674 on both end lines, y 0 and y 32015.
		assertProjected(nets, 0, 10948, 0);
		assertProjected(nets, 1, 13674, 0);
		assertProjected(nets, 2, 10948, 32015);
		assertProjected(nets, 3, 13674, 32015);
	}

	@Test
	public void palettesMapIndicesAndRejectOthers() {
		byte[] palettes = {0, 0, 0, 1, 2, 3, 9, 9, 9, 4, 5, 6};
		byte[] data = {0, 1, 1, 0};
		// Palette offset 6 is used. Index 0 comes out as 0 even though bytes 9, 9, 9 sit at offset
		// 6. Index 1 reads the three bytes at 6 + 3 = 9 and gives 0xFF040506, fully opaque.
		assertArrayEquals(new int[] {0, 0xFF040506, 0xFF040506, 0}, Misc.toArgb(data, 0, 4, palettes, 6, 2));
		try {
			// With the last argument 2, an index of 2 is rejected.
			Misc.toArgb(new byte[] {2}, 0, 1, palettes, 0, 2);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			Misc.parse(new byte[] {0, 0, 1, 2, 2, 0, 0, 1, 1, 1});
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
