import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menus, text and the match's screens. Every text the game shows is in /text.txt, lines
 * "block.index=text": block 0 the menus, 1 the help, 453 the match messages, the others the
 * commentary banners; %0..%5 stand for textParams[0][0..5].
 */
final class Screen {
	private static GameCanvas canvas;
	public static int screenId;
	/**
	 * -1 means no screen is waiting.
	 */
	public static int pendingScreen = -1;
	public static int transition;
	public static Dialog dialog = new Dialog();
	public static int layout;
	public static int gameType;
	public static int subType;
	public static int level;
	public static int cursor;
	public static int selection;
	public static int selectedPlayer;
	public static int[] slots = new int[4];
	public static boolean introDone;
	public static boolean quickStart;
	public static boolean paused;
	public static boolean resumed;
	public static int variant;
	public static int trainingMode;
	public static int tournamentStage;
	public static int targetPoints;
	public static int currentPoints;
	public static int targetPosition;
	public static int currentPosition;
	public static TextBuffer[] teamNames = {new TextBuffer("HOME"), new TextBuffer("AWAY")};
	public static TextBuffer[] teamShortNames = {new TextBuffer("HOM"), new TextBuffer("AWY")};
	public static TextBuffer opponentName = new TextBuffer("AWAY");
	public static int[] kitColors = new int[4];
	public static TextBuffer[][] textParams = new TextBuffer[1][6];
	public static TextBuffer scratchText = new TextBuffer();
	public static TextBuffer messageText = new TextBuffer();

	/**
	 * The screens with a menu, by screen id: title, left and right soft key labels, the item the
	 * right soft key (back) chooses (0 none), then the items (all text ids of block 0).
	 * 0 pause, 1 turn change, 6/7/13 results, 8 match intro, 11 leaving, 12 match info,
	 * 20 main menu, 21 training (Units.drillTry), 22 leave question, 23 sound question.
	 */
	private static final int[][] MENUS = {{17, 30, 10, 10, 10, 4, 5, 11, 12}, {41, 30, 29, 0, 26}, null, null, null, null,
			{21, 32, 29, 27, 27}, {21, 32, 29, 27, 27}, {0, 29, 29, 0}, null, null, {0, 29, 29, 0}, {25, 32, 31, 26, 26},
			{21, 32, 29, 27, 27}, null, null, null, null, null, null, {0, 30, 33, 7, 1, 2, 3, 4, 5, 6, 7}, {3, 30, 31, 15, 42, 43, 44, 45},
			{16, 30, 31, 15, 14, 15}, {13, 30, 29, 0, 14, 15}};
	/** Text ids of the game modes' names, by Units.gameMode. */
	private static final int[] MODE_NAMES = {0, 37, 3, 2, 37};
	private static final int[] COLORS = {0, 0xffffff, 0xffdd33, 0x9ab89a};
	private static final int ITEM_HEIGHT = 22;
	private static Hashtable texts;
	private static Font[] fonts;
	private static int softLeft = 29;
	private static int softRight = 29;
	private static int lastKeys;
	private static int menuCursor;
	private static int introFrames;
	private static int pointerX = -1;
	private static int pointerY;
	/**
	 * These are written by pointer events and read by the game loop, and both sides go through
	 * synchronized methods.
	 */
	private static volatile int tapKeys;
	private static volatile int tapItem = -1;
	private static int bannerTextX;
	private static int bannerWidth;
	private static Image shade;

	public static void attach(GameCanvas gameCanvas) {
		canvas = gameCanvas;
	}

	/** Reads the text and the squads once. */
	public static void loadAssets() {
		if (texts == null) {
			texts = parse("/text.txt");
			Squad.load();
			for (int t = 0; t < 2; t++) {
				teamNames[t] = new TextBuffer(Squad.names[t]);
				teamShortNames[t] = new TextBuffer(Squad.shortNames[t]);
			}
		}
	}

	/** The "key=value" lines of a resource file. Per block, the key "block" holds the number of its entries. */
	public static Hashtable parse(String path) {
		Hashtable table = new Hashtable();
		String all;
		try {
			// An absent file gives null bytes. The String constructor then throws, and an empty
			// table results.
			all = new String(Resources.readBytes(path), "UTF-8");
		} catch (Exception e) {
			return table;
		}
		for (int pos = 0; pos < all.length();) {
			int end = all.indexOf('\n', pos);
			if (end < 0) {
				end = all.length();
			}
			int equals = all.indexOf('=', pos);
			int dot = all.indexOf('.', pos);
			// A line counts only if a non-empty block, a dot and an equals sign come in that order
			// within the line. Other lines are skipped.
			if (equals > dot && dot > pos && equals < end) {
				String block = all.substring(pos, dot);
				// The count is the highest index plus one, so entries 1.0 to 1.7 give 8. An index
				// that is not a number throws NumberFormatException out of parse.
				int count = Integer.parseInt(all.substring(dot + 1, equals)) + 1;
				Integer known = (Integer) table.get(block);
				if (known == null || known.intValue() < count) {
					table.put(block, new Integer(count));
				}
				// The text drops a trailing \r. A repeated key keeps its last value.
				table.put(all.substring(pos, equals), all.substring(equals + 1, all.charAt(end - 1) == '\r' ? end - 1 : end));
			}
			pos = end + 1;
		}
		return table;
	}

	/** The number of entries of a text block. */
	public static int textCount(int block) {
		Integer count = (Integer) texts.get(String.valueOf(block));
		return count == null ? 0 : count.intValue();
	}

	/** A text; an index past the block's end wraps round to its start. */
	public static String text(int block, int index) {
		String found = (String) texts.get(block + "." + index);
		// Index 10 in a block of 8 entries reads entry 2. A negative index does not wrap.
		if (found == null && index >= 0 && textCount(block) > 0) {
			found = (String) texts.get(block + "." + index % textCount(block));
		}
		return found == null ? "" : found;
	}

	public static void resetScreen() {
		setScreen(-1);
		tapKeys = 0;
		tapItem = -1;
		pointerX = -1;
	}

	/** One step of the loading scenes: 2 the start (0), 1 the menu (3), 3 the match (5: squads and kits). */
	public static void runStep(int style, int frame, int pendingKey) {
		if (frame == 0) {
			if (style == 2) {
				applySound(false);
			} else if (style == 3) {
				resumed = false;
				opponentName = teamNames[Units.opponentTeam()];
				for (int t = 0; t < 2; t++) {
					Engine.teamStats[t][4] = (short) t;
					System.arraycopy(Squad.kits[t], 0, PitchView.teamSetup[t], 0, 5);
					kitColors[t << 1] = Squad.kits[t][0];
					kitColors[(t << 1) + 1] = Squad.kits[t][1];
				}
			}
		} else if (frame == 15 && style == 2) {
			setScreen(23);
			// The yes item is preselected when any sound is on.
			cursor = GameCanvas.musicOn || GameCanvas.sfxOn ? 0 : 1;
		}
	}

	/** The loading scenes: the game's name and the progress. */
	public static void drawScene(Graphics g, int frame, int count) {
		drawBackground(g);
		if (GameCanvas.scene != 5) {
			drawString(g, text(0, 0), 160, 70, 0, 2, 17);
			drawString(g, text(0, 18), 160, 180, 2, 1, 17);
		}
		g.setColor(0xffffff);
		g.drawRect(60, 200, 200, 10);
		g.fillRect(62, 202, 196 * MathUtil.clamp(frame + 1, 0, count) / count, 7);
	}

	/** A frame of the menus and screens (scenes 1, 4, 7, 10) and of play (scene 6: the pause key). */
	public static void finishStep(int keys, boolean fresh) {
		// A key counts once, in the frame it goes down, plus any presses KeyState reports.
		int pressed = KeyState.pressedKeys | keys & ~lastKeys;
		lastKeys = keys;
		if (GameCanvas.scene == 6) {
			// Bit 64 is the left soft key, as taps map it.
			if ((pressed & 64) != 0) {
				Units.teams[Units.userTeam()].finished = true;
			}
			return;
		}
		if (introFrames > 0) {
			introFrames--;
		}
		pressed |= readButtons();
		int[] menu = menu();
		// A length of 4 means the menu has no items, so there is no cursor to move.
		if (menu == null || menu.length == 4) {
			return;
		}
		int count = menu.length - 4;
		// A tapped item is chosen as if fire (16) had been pressed on it.
		if (tapItem >= 0) {
			cursor = tapItem;
			tapItem = -1;
			pressed |= 16;
		}
		if ((pressed & 4) != 0) {
			// The cursor wraps at both ends. With 3 items, up from 0 goes to 2.
			cursor = (cursor + count - 1) % count;
		}
		if ((pressed & 8) != 0) {
			cursor = (cursor + 1) % count;
		}
		// 80 is fire or the left soft key. The right soft key (32) chooses the back item only
		// where one is set.
		if ((pressed & 80) != 0) {
			choose(menu[4 + cursor]);
		} else if ((pressed & 32) != 0 && menu[3] != 0) {
			choose(menu[3]);
		}
	}

	/** Does what a menu item (a text id) says. */
	private static void choose(int item) {
		if (screenId == 20) {
			// The main menu's cursor is kept so that it can be restored on return.
			menuCursor = cursor;
		}
		switch (item) {
		case 3:
			setScreen(21);
			break;
		case 42:
		case 43:
		case 44:
		case 45:
			// Items 42 to 44 set training modes 0 to 2, and 45 sets mode 6. The case then falls
			// through as item 3.
			trainingMode = item < 45 ? item - 42 : 6;
			item = 3;
		case 1:
		case 2:
			// Item 1 sets mode 1, item 2 sets mode 3, and training (item 3) sets mode 2.
			Units.gameMode = item == 1 ? 1 : 5 - item;
			GameCanvas.setScene(5);
			break;
		case 4:
			GameCanvas.musicOn = !GameCanvas.musicOn;
			applySound(true);
			if (GameCanvas.musicOn && GameCanvas.scene == 4) {
				GameCanvas.playSound(0, 6);
			}
			break;
		case 5:
			GameCanvas.sfxOn = !GameCanvas.sfxOn;
			applySound(true);
			break;
		case 6:
			GameCanvas.setScene(8);
			break;
		case 7:
			setScreen(22);
			break;
		case 10:
		case 26:
			Units.teams[0].finished = false;
			Units.teams[1].finished = false;
			// the key that chose this is still down when play comes back: it is not a new press there
			Units.previousKeys = -1;
			resumed = true;
			// Screen 16 is used when no screen is waiting.
			setScreen(pendingScreen >= 0 ? pendingScreen : 16);
			GameCanvas.setScene(6);
			break;
		case 11:
		case 27:
			GameCanvas.setScene(3);
			break;
		case 12:
			leave(2);
			break;
		case 14:
		case 15:
			if (screenId == 23) {
				boolean on = item == 14;
				// No turns both sounds off. Yes turns both on only when both were off, and
				// otherwise leaves them as they were.
				if (!on || !GameCanvas.musicOn && !GameCanvas.sfxOn) {
					GameCanvas.musicOn = on;
					GameCanvas.sfxOn = on;
				}
				applySound(true);
				GameCanvas.setScene(2);
			} else if (item == 14) {
				leave(1);
			} else {
				setScreen(20);
				cursor = menuCursor;
			}
			break;
		}
	}

	private static void leave(int reason) {
		variant = reason;
		setScreen(11);
		GameCanvas.setScene(11);
	}

	private static void applySound(boolean save) {
		GameCanvas.setSoundMuted(!GameCanvas.musicOn);
		GameCanvas.setSoundEnabled(GameCanvas.sfxOn);
		if (save) {
			Setup.saveSetup();
		}
	}

	public static void enterMenu() {
		setScreen(20);
		cursor = menuCursor;
		applySound(false);
		if (GameCanvas.musicOn) {
			GameCanvas.playSound(0, 6);
		}
	}

	/** Before the first match the menu's items slide in. */
	public static void startIntro() {
		introFrames = 8;
	}

	public static void setScreen(int id) {
		screenId = id;
		int[] menu = menu();
		// Screens without items get cursor -1, and a tap anywhere on them then counts as fire.
		cursor = menu == null || menu.length == 4 ? -1 : 0;
		softLeft = menu == null ? 29 : menu[1];
		softRight = menu == null ? 29 : menu[2];
	}

	private static int[] menu() {
		return screenId >= 0 && screenId < MENUS.length ? MENUS[screenId] : null;
	}

	/** Sets the soft keys' labels (text ids of block 0; 29 none). */
	public static void showMenu(int left, int right) {
		softLeft = left;
		softRight = right;
	}

	/** The key bits of the taps since the last call (a soft key label: 64 or 32; elsewhere on a screen without items: 16) and of the keys pressed in this frame. */
	public static synchronized int readButtons() {
		int buttons = tapKeys | KeyState.pressedKeys;
		tapKeys = 0;
		return buttons;
	}

	/** A press or drag at (x, y); (-1, -1) on release: a tap is where the pointer was last. */
	public static synchronized void pointerAt(int x, int y) {
		if (GameCanvas.scene == 6 || x < 0) {
			// a release reaches the match's buttons too: one held when play stopped is let go
			TouchControls.pointer(x, y);
		}
		if (GameCanvas.scene == 6) {
			return;
		}
		if (x >= 0) {
			pointerX = x;
			pointerY = y;
			if (itemAt(x, y) >= 0) {
				cursor = itemAt(x, y);
			}
			return;
		}
		x = pointerX;
		y = pointerY;
		pointerX = -1;
		// A tap during the loading scene is ignored until the scene is over.
		if (x < 0 || GameCanvas.scene == 5 && !GameCanvas.isSceneOver()) {
			return;
		}
		if (GameCanvas.scene == 8) {
			// In the help dialog, the bottom right corner closes it, the top half scrolls up and
			// the rest scrolls down.
			dialog.handleKey(y > 216 && x > 240 ? -7 : y < 120 ? -1 : -2);
		} else if (y > 216 && (x < 80 || x > 240)) {
			tapKeys |= x < 80 ? 64 : 32;
		} else if (itemAt(x, y) >= 0) {
			tapItem = itemAt(x, y);
		} else if (cursor < 0) {
			tapKeys |= 16;
		}
	}

	private static int itemAt(int x, int y) {
		int[] menu = menu();
		if (menu == null || x < 40 || x >= 280) {
			return -1;
		}
		int count = menu.length - 4;
		// Division truncates towards zero, so points just above the first row would give row 0.
		// The y test excludes them.
		int row = (y - itemTop(count)) / ITEM_HEIGHT;
		return y >= itemTop(count) && row < count ? row : -1;
	}

	private static int itemTop(int count) {
		// The items stack up so that they end at y 210. Four items start at 122.
		return 210 - count * ITEM_HEIGHT;
	}

	/** The screen of this scene; over the dimmed pitch (PitchView.paint calls drawOverlay) or the loading scene when transition is set. */
	public static void drawScreen(Graphics g) {
		g.setClip(0, 0, 320, 240);
		int scene = GameCanvas.scene;
		if (transition > 0 && scene == 5) {
			drawOverlay(g);
		} else if (transition == 0 || scene != 7 && scene != 10) {
			drawBackground(g);
		}
		int[] menu = menu();
		if (menu == null) {
			return;
		}
		drawString(g, text(0, screenId == 8 ? MODE_NAMES[Units.gameMode] : menu[0]), 160, 10, 0, 2, 17);
		short[][] stats = Engine.teamStats;
		switch (screenId) {
		case 6:
		case 7:
		case 13:
			int outcome = Units.winner;
			if (outcome == 0) {
				// The goals decide first, and index 15 decides when the goals are level. Outcome 1
				// means the user's team is ahead, 2 behind and 3 level.
				int difference = stats[0][6] - stats[1][6] == 0 ? stats[0][15] - stats[1][15] : stats[0][6] - stats[1][6];
				outcome = difference == 0 ? 3 : (difference > 0) == (Units.userTeam() == 0) ? 1 : 2;
			}
			drawString(g, text(0, 21 + outcome), 160, 50, 0, 1, 17);
			drawScore(g, 90);
			if (stats[0][15] + stats[1][15] > 0) {
				drawString(g, text(0, 40) + " " + stats[0][15] + " - " + stats[1][15], 160, 120, 1, 1, 17);
			}
			break;
		case 8:
			for (int t = 0; t < 2; t++) {
				g.setColor(Squad.kits[t][0]);
				g.fillRect(40, 60 + t * 60, 20, 14);
				g.setColor(Squad.kits[t][1]);
				g.fillRect(40, 74 + t * 60, 20, 8);
				drawString(g, Squad.names[t], 70, 62 + t * 60, 0, 1, 20);
			}
			drawString(g, text(0, 20), 160, 94, 1, 3, 17);
			drawString(g, text(0, GameCanvas.isSceneOver() ? 19 : 18), 160, 180, 2, GameCanvas.isSceneOver() ? 2 : 1, 17);
			if (GameCanvas.isSceneOver()) {
				drawString(g, text(0, 32), 4, 236, 1, 1, 36);
			}
			break;
		case 11:
			String[] lines = wrap(text(0, 33 + variant), 2, 280);
			for (int i = 0; i < lines.length; i++) {
				drawString(g, lines[i], 160, 90 + i * 18, 2, 1, 17);
			}
			break;
		case 12:
			drawScore(g, 34);
			drawString(g, (Units.periodStartMinute[Units.period] + Units.minute) + "'", 300, 38, 1, 2, 24);
			for (int t = 0; t < 2; t++) {
				for (int i = 0; i < 11; i++) {
					int[] player = Engine.players[t][i];
					int y = 58 + i * 11;
					// The squad index is clamped so that a stray value cannot index past the two
					// squads.
					int squad = MathUtil.clamp(stats[t][4], 0, 1);
					drawString(g, Squad.shirtNumbers[squad][i] + " " + Squad.playerNames[squad][i], 12 + t * 160, y, 1, 1, 20);
					if (player[52] > 0) {
						g.setColor(player[52] == 1 ? 0xffdd00 : 0xe02020);
						g.fillRect(150 + t * 160, y + 2, 6, 8);
					}
				}
			}
			break;
		}
		int count = menu.length - 4;
		int top = itemTop(count);
		for (int i = 0; i < count; i++) {
			int y = top + i * ITEM_HEIGHT;
			String item = text(0, menu[4 + i]);
			if (menu[4 + i] == 4 || menu[4 + i] == 5) {
				item += ": " + text(0, (menu[4 + i] == 4 ? GameCanvas.musicOn : GameCanvas.sfxOn) ? 8 : 9);
			}
			if (i == cursor) {
				g.setColor(0x10284e);
				g.fillRoundRect(40, y, 240, ITEM_HEIGHT - 2, 8, 8);
				g.setColor(0xffdd33);
				g.drawRoundRect(40, y, 240, ITEM_HEIGHT - 2, 8, 8);
			}
			// While the intro runs, item i sits introFrames * 40 * (i + 1) to the right. At 8
			// frames the first item is 320 off, which is out of sight.
			drawString(g, item, 160 + introFrames * 40 * (i + 1), y + 3, 2, i == cursor ? 2 : 1, 17);
		}
		drawString(g, text(0, softLeft), 4, 236, 1, 1, 36);
		drawString(g, text(0, softRight), 316, 236, 1, 1, 40);
	}

	/** Both teams' short names and goals, centred. */
	private static void drawScore(Graphics g, int y) {
		drawString(g, teamShortNames[0] + "  " + Engine.teamStats[0][6] + " - " + Engine.teamStats[1][6] + "  " + teamShortNames[1], 160, y, 0, 1, 17);
	}

	private static void drawBackground(Graphics g) {
		g.setClip(0, 0, 320, 240);
		for (int i = 0; i < 8; i++) {
			g.setColor((i & 1) == 0 ? 0x1b5e20 : 0x236b28);
			g.fillRect(i * 40, 0, 40, 240);
		}
		g.setColor(0x3f8f45);
		g.drawArc(110, 70, 100, 100, 0, 360);
		g.drawLine(160, 0, 160, 240);
	}

	private static Font font(int font) {
		if (fonts == null) {
			fonts = new Font[] {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
					Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
					Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};
		}
		return fonts[font];
	}

	private static void drawString(Graphics g, String text, int x, int y, int font, int color, int anchor) {
		TextBuffer buffer = new TextBuffer(text);
		drawText(g, x, y, font, buffer, 0, buffer.length(), color, 0, anchor);
	}

	/**
	 * Draws len chars from start of text. font: 0 large bold, 1 small, 2 medium bold; color and
	 * shadow: 0 black, 1 white, 2 yellow, 3 grey (no shadow when the same); anchor: MIDP anchor
	 * bits, VCENTER centring the line on y.
	 */
	public static void drawText(Graphics g, int x, int y, int font, TextBuffer text, int start, int length, int color, int shadow, int anchor) {
		Font f = font(font);
		g.setFont(f);
		// MIDP text takes no VCENTER anchor, so y moves up half a line and the anchor is rebuilt
		// with TOP.
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= f.getHeight() / 2;
		}
		int horizontal = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
		anchor = (horizontal == 0 ? Graphics.LEFT : horizontal) | ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) == 0 ? Graphics.TOP : anchor & (Graphics.BOTTOM | Graphics.BASELINE));
		String s = text.toString();
		// The length is cut to what is left of the text after start.
		length = MathUtil.clamp(length, 0, s.length() - start);
		// The shadow goes one pixel down and right, under the text, and is skipped when it has the
		// text's colour.
		if (shadow != color) {
			g.setColor(COLORS[shadow & 3]);
			g.drawSubstring(s, start, length, x + 1, y + 1, anchor);
		}
		g.setColor(COLORS[color & 3]);
		g.drawSubstring(s, start, length, x, y, anchor);
	}

	/** Draws the page of the banner text laid out by layoutText that is due now (a page a pageFrames frames); counts[7] is set once the last page shows. */
	public static void drawWrappedText(Graphics g, int x, int y, int w, int h, TextBuffer text, int style, int mode, int[] counts, int gap, int pageFrames) {
		Font f = font(1);
		int lineHeight = f.getHeight() + gap;
		// The last line needs no gap. A height of 40 with 14 pixel lines and a gap of 2 holds (40
		// + 2) / 16 = 2 lines.
		int perPage = MathUtil.max(1, (h + gap) / lineHeight);
		int pages = (counts[0] + perPage - 1) / perPage;
		// counts[6] counts the draws, and the page stops at the last one.
		int page = MathUtil.min(counts[6]++ / pageFrames, pages - 1);
		if (page >= pages - 1) {
			counts[7] = 1;
		}
		int first = page * perPage;
		int shown = MathUtil.min(perPage, counts[0] - first);
		int textX = x + (bannerTextX - 2) / 2 + 2;
		int textY = y + (h - shown * lineHeight + gap) / 2;
		String s = text.toString();
		g.setClip(textX, y, 320 - textX, h);
		for (int i = 0; i < shown; i++) {
			int start = counts[1 + first + i];
			drawText(g, textX, textY + i * lineHeight, 1, text, start, lineEnd(s, start, f, bannerWidth) - start, style == 2 ? 2 : 1, 0, 20);
		}
		g.setClip(0, 0, 320, 240);
	}

	/** A one-line text centred on (x, y) (anchor 3) or placed by the anchor given. */
	public static void drawCenteredText(Graphics g, int font, int x, int y, int style, TextBuffer text, int mode, int anchor) {
		drawText(g, x, y, font, text, 0, text.length(), style == 2 ? 2 : 1, 0, anchor);
	}

	/** Breaks text into lines of width w for drawWrappedText: counts[0] the lines (5 at most), counts[1..5] their starts. */
	public static void layoutText(int[] counts, int gap, int x, int y, int w, int h, TextBuffer text, int style, int lines, int pageFrames) {
		String s = text.toString();
		bannerTextX = x;
		bannerWidth = w;
		counts[0] = 0;
		// At most 5 lines fit in counts, so any text past the fifth line is dropped.
		for (int start = 0; start < s.length() && counts[0] < 5; start = lineEnd(s, start, font(1), w) + 1) {
			counts[++counts[0]] = start;
		}
		counts[6] = 0;
		counts[7] = 0;
	}

	/** Where the line starting at start ends (at a space or the end) to fit width. */
	static int lineEnd(String s, int start, Font f, int width) {
		int cut = start;
		for (int j = start; j < s.length();) {
			int next = s.indexOf(' ', j);
			if (next < 0) {
				next = s.length();
			}
			// The first word is always taken, even if it is too wide, so a line is never empty and
			// the loops move on.
			if (cut > start && f.substringWidth(s, start, next - start) > width) {
				break;
			}
			cut = next;
			j = next + 1;
		}
		return cut;
	}

	/** The lines of a text wrapped to width in the font given. */
	static String[] wrap(String s, int font, int width) {
		// Every line moves on by at least one character, so there are never more starts than
		// characters plus one.
		int[] starts = new int[s.length() + 1];
		int count = 0;
		// The + 1 skips the space the line broke at.
		for (int start = 0; start < s.length(); start = lineEnd(s, start, font(font), width) + 1) {
			starts[count++] = start;
		}
		String[] lines = new String[count];
		for (int i = 0; i < count; i++) {
			lines[i] = s.substring(starts[i], lineEnd(s, starts[i], font(font), width));
		}
		return lines;
	}

	/** Draws the banner box: a dark panel with a yellow top edge; leaves its colour and clip set. */
	public static void drawBannerBackground(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		g.setColor(0x10284e);
		g.fillRect(x, y, w, h);
		g.setColor(0xffdd33);
		g.fillRect(x, y, w, 2);
		g.setColor(0x10284e);
	}

	/** Dims the frozen pitch under the in-match screens (scenes 7 and 10) and the loading scene under the match intro. */
	public static void drawOverlay(Graphics g) {
		int scene = GameCanvas.scene;
		if (scene != 5 && scene != 7 && scene != 10) {
			return;
		}
		if (shade == null) {
			int[] argb = new int[320 * 8];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = 0xb8000000;
			}
			// One 320 by 8 strip is drawn 30 times down the screen.
			shade = Image.createRGBImage(argb, 320, 8, true);
		}
		g.setClip(0, 0, 320, 240);
		for (int y = 0; y < 240; y += 8) {
			g.drawImage(shade, 0, y, 20);
		}
	}

	/** A commentary line with its %n replaced by textParams[0][n]. */
	public static TextBuffer loadMessage(TextBuffer buf, int textId, int index) {
		if (buf == null) {
			buf = new TextBuffer();
		}
		buf.setLength(0);
		String s = text(textId, index);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only %0 to %5 are replaced. Any other % is copied as it is, including one at the
			// end.
			if (c == '%' && i + 1 < s.length() && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '5') {
				TextBuffer param = textParams[0][s.charAt(++i) - '0'];
				buf.append(param == null ? "" : param.toString());
			} else {
				buf.append(c);
			}
		}
		return buf;
	}

	/** A match message of block textId (453) into buf; returns its length. */
	public static int loadMessageText(TextBuffer buf, int textId, int id) {
		return loadMessage(buf, textId, id).length();
	}

	public static void setTextParam(int set, int slot, int value) {
		textParams[set][slot] = new TextBuffer(String.valueOf(value));
	}

	/** The name of a player record (12 team, 9 index), from his team's squad. */
	public static TextBuffer getPlayerName(int[] player) {
		if (player == null) {
			return new TextBuffer();
		}
		// The squad comes from the team's stats entry 4, clamped to 0 or 1.
		return new TextBuffer(Squad.playerNames[MathUtil.clamp(Engine.teamStats[player[12]][4], 0, 1)][player[9]]);
	}

	public static TextBuffer getNumberText(int number) {
		return new TextBuffer(String.valueOf(number));
	}
}
