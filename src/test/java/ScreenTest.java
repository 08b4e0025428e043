/*
 * Drives the menu and in-game screens the way a frame does, through Screen.finishStep with key
 * bits, pointer taps and GameCanvas scene changes, then checks which scene, screen and settings
 * result. The class setup puts a sound player into GameCanvas's private static sound field by
 * reflection, then initialises Engine and Units and loads the screen assets. Before each test the
 * game is returned to the menu scene with the cursor on the first item and sound on. Key bits 4,
 * 8, 16, 32 and 64 are used throughout as up, down, fire and the two further keys these tests
 * press.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenTest {
	@BeforeClass
	public static void loadGame() throws Exception {
		Phone.start();
		// The field is private, so it is set by reflection.
		Field sound = GameCanvas.class.getDeclaredField("sound");
		sound.setAccessible(true);
		sound.set(null, SoundPlayer.create());
		Engine.init();
		Units.init();
		Screen.loadAssets();
	}

	@Before
	public void toMenu() {
		KeyState.pressedKeys = 0;
		// One step with no keys runs before the scene is set.
		Screen.finishStep(0, false);
		GameCanvas.musicOn = true;
		GameCanvas.sfxOn = true;
		GameCanvas.setScene(4);
		Screen.cursor = 0;
	}

	/** A frame in which the keys given are first pressed. */
	private static void press(int keys) {
		KeyState.pressedKeys = keys;
		// The empty step that follows releases the keys, so consecutive calls each count as a
		// fresh press.
		Screen.finishStep(keys, false);
		KeyState.pressedKeys = 0;
		Screen.finishStep(0, false);
	}

	/**
	 * Scene 6 with screen 16 is what these tests take as play resuming.
	 */
	private static void assertInPlay() {
		assertEquals(6, GameCanvas.scene);
		assertEquals(16, Screen.screenId);
	}

	private static void tap(int x, int y) {
		// Pointer down at the point, then up with (-1, -1), then one step.
		Screen.pointerAt(x, y);
		Screen.pointerAt(-1, -1);
		Screen.finishStep(0, false);
	}

	@Test
	public void mainMenuStartsEachModeByKeys() {
		// Menu items 0, 1 and 2 start game modes 1, 3 and 2 in that order.
		int[] modes = {1, 3, 2};
		for (int item = 0; item < 3; item++) {
			toMenu();
			for (int i = 0; i < item; i++) {
				press(8);
			}
			press(16);
			// The third item first shows screen 21, and a second fire starts the mode.
			if (item == 2) {
				assertEquals("training offers its drills", 21, Screen.screenId);
				press(16);
			}
			assertEquals(5, GameCanvas.scene);
			assertEquals(modes[item], Units.gameMode);
		}
		toMenu();
		// Up from item 0 wraps to item 6, so the menu has seven items.
		press(4);
		assertEquals("up from the first item wraps to the last", 6, Screen.cursor);
	}

	@Test
	public void tapsChooseItemsAndSoftKeys() {
		// y works out to 56 + 110 + 5 = 171.
		tap(160, 56 + 5 * 22 + 5);
		assertEquals("Help opens the dialog", 8, GameCanvas.scene);
		assertTrue(Screen.dialog.isActive());
		Screen.dialog.handleKey(-7);
		assertFalse(Screen.dialog.isActive());
		toMenu();
		tap(300, 230);
		assertEquals("the right soft key label asks to leave", 22, Screen.screenId);
		// y works out to 210 - 44 + 5 = 171.
		tap(160, 210 - 2 * 22 + 5);
		assertEquals(11, GameCanvas.scene);
		assertEquals(1, Screen.variant);
		Screen.pointerAt(160, 120);
		Screen.pointerAt(-1, -1);
		// The mask 80 is 16 | 64; only bit 16 is expected.
		assertEquals("on the leaving screen a tap confirms", 16, Screen.readButtons() & 80);
	}

	@Test
	public void soundChoicesSwitchTheOutput() {
		// Three downs and fire reach the item that turns music off.
		press(8);
		press(8);
		press(8);
		press(16);
		assertFalse(GameCanvas.musicOn);
		assertFalse("music off mutes the player", GameCanvas.isSoundOn());
		press(8);
		press(16);
		assertFalse(GameCanvas.sfxOn);
		// On screen 23 with scene 1, fire with both sounds off turns both on and moves to scene 2.
		// Fire with a partial choice keeps that choice, and 64 pressed with 8 turns both off.
		Screen.setScreen(23);
		GameCanvas.scene = 1;
		press(16);
		assertTrue("yes with everything off turns both on", GameCanvas.musicOn && GameCanvas.sfxOn);
		assertEquals(2, GameCanvas.scene);
		GameCanvas.musicOn = false;
		Screen.setScreen(23);
		GameCanvas.scene = 1;
		press(16);
		assertTrue("yes keeps a partial choice", !GameCanvas.musicOn && GameCanvas.sfxOn);
		Screen.setScreen(23);
		GameCanvas.scene = 1;
		press(64 | 8);
		assertFalse(GameCanvas.musicOn || GameCanvas.sfxOn);
	}

	@Test
	public void pauseAndInterruptionResumePlay() {
		Screen.setScreen(16);
		GameCanvas.setScene(6);
		// Key 64 during play finishes the user's team, and scene 7 then shows screen 0 as paused.
		Screen.finishStep(64, false);
		assertTrue(Units.teams[Units.userTeam()].finished);
		GameCanvas.setScene(7);
		assertEquals(0, Screen.screenId);
		assertTrue(Screen.paused);
		press(32);
		assertInPlay();
		assertFalse(Units.teams[0].finished || Units.teams[1].finished);
		// In state 2, hiding the game finishes both teams.
		GameCanvas.setState(2);
		GameCanvas.onHidden(0);
		assertTrue("the interruption stops play", Units.teams[0].finished && Units.teams[1].finished);
		GameCanvas.onShown(0);
		GameCanvas.setScene(7);
		assertEquals(0, Screen.screenId);
		press(16);
		assertInPlay();
		GameCanvas.setScene(7);
		press(8);
		press(8);
		press(8);
		press(16);
		assertEquals("quit match reloads the menu", 3, GameCanvas.scene);
	}

	@Test
	public void resultsAndMatchInfoLeadOn() {
		Screen.setScreen(16);
		GameCanvas.setScene(6);
		// Winner 2 leads to results screen 13, and 64 goes on to scene 3; winner 0 with scene 10
		// shows screen 12, and 32 returns to play.
		Units.winner = 2;
		GameCanvas.setScene(7);
		assertEquals(13, Screen.screenId);
		press(64);
		assertEquals(3, GameCanvas.scene);
		Units.winner = 0;
		GameCanvas.setScene(6);
		GameCanvas.setScene(10);
		assertEquals(12, Screen.screenId);
		press(32);
		assertInPlay();
	}

	@Test
	public void everyScreenPaints() {
		Graphics g = Image.createImage(320, 240).getGraphics();
		int[] screens = {0, 1, 6, 7, 8, 11, 12, 13, 20, 22, 23};
		// Sets an away-side stat to 2 before the screens are painted.
		Engine.teamStats[1][6] = 2;
		for (int i = 0; i < screens.length; i++) {
			Screen.setScreen(screens[i]);
			Screen.drawScreen(g);
		}
		Screen.drawScene(g, 3, 16);
		Screen.dialog.reset();
		Screen.dialog.paint(g);
		// Key -2 scrolls and keeps the dialog open, while 53, the '5' key, closes it.
		Screen.dialog.handleKey(-2);
		assertTrue("down scrolls", Screen.dialog.isActive());
		Screen.dialog.handleKey(53);
		assertFalse("5 closes", Screen.dialog.isActive());
	}

	@Test
	public void messagesFillTheirParameters() {
		Screen.textParams[0][0] = new TextBuffer("Hartley");
		// Fills parameter 1 of message slot 0 with the number 3; parameter 0 was set on the line
		// above.
		Screen.setTextParam(0, 1, 3);
		assertEquals("%0 then %1 replaced", "A mazy run and a goal from Hartley. 3.", Screen.loadMessage(null, 584, 4).toString());
		TextBuffer buf = new TextBuffer();
		// Returns the length of the text written, 5 for "GOAL!".
		assertEquals(5, Screen.loadMessageText(buf, 453, 16));
		assertEquals("GOAL!", buf.toString());
		// Block 695 has entries 0 to 7, so index 9 wraps to 9 mod 8 = 1.
		assertEquals("an index past the block wraps", Screen.text(695, 1), Screen.text(695, 9));
		// Each row is a block id followed by its first and last index, and every entry in that
		// range must be non-empty.
		int[][] reachable = {{522, 0, 28}, {553, 0, 22}, {576, 0, 0}, {577, 0, 0}, {578, 0, 1}, {580, 0, 1}, {582, 0, 1},
				{584, 0, 4}, {584, 12, 18}, {584, 32, 45}, {636, 0, 21}, {659, 0, 9}, {695, 0, 7}, {700, 0, 4}};
		for (int i = 0; i < reachable.length; i++) {
			for (int index = reachable[i][1]; index <= reachable[i][2]; index++) {
				assertTrue(reachable[i][0] + "." + index, Screen.text(reachable[i][0], index).length() > 0);
			}
		}
		// Block 453 is checked only at these ids, which are not contiguous.
		int[] ids = {0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 16, 17, 19, 20, 21};
		for (int i = 0; i < ids.length; i++) {
			assertTrue("453." + ids[i], Screen.text(453, ids[i]).length() > 0);
		}
	}

	@Test
	public void teamDataReachesTheMatch() {
		Units.gameMode = 1;
		// In mode 1 this step loads team data: kit colours, short names and the away side's squad.
		Screen.runStep(3, 0, -1);
		assertEquals(0xc8102e, PitchView.teamSetup[0][0]);
		assertEquals(0x14284b, Screen.kitColors[3]);
		assertEquals("NBU", Screen.teamShortNames[0].toString());
		assertEquals("the away side plays squad 1", 1, Engine.teamStats[1][4]);
		int[] player = Engine.players[0][9];
		// The same player record gives a different name for squad 1 than for squad 0.
		Engine.teamStats[0][4] = 1;
		assertEquals("the squad index picks the names", "Haddad", Screen.getPlayerName(player).toString());
		Engine.teamStats[0][4] = 0;
		assertEquals("Fletcher", Screen.getPlayerName(player).toString());
		assertEquals(9, Squad.shirtNumbers[0][9]);
	}
}
