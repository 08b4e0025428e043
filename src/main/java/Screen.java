import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menus, text and the match's screens.
 */
final class Screen {
	private static GameCanvas canvas;
	public static int screenId;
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

	public static void attach(GameCanvas gameCanvas) {
		canvas = gameCanvas;
	}

	public static void loadAssets() {
	}

	public static void resetScreen() {
	}

	public static void runStep(int style, int frame, int pendingKey) {
	}

	public static void drawScene(Graphics g, int frame, int count) {
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
	}

	public static void finishStep(int keys, boolean fresh) {
	}

	public static void drawScreen(Graphics g) {
	}

	public static void enterMenu() {
	}

	public static void startIntro() {
	}

	public static void setScreen(int id) {
		screenId = id;
	}

	public static void showMenu(int a, int b) {
	}

	public static int readButtons() {
		return 0;
	}

	public static void pointerAt(int x, int y) {
	}

	public static void drawText(Graphics g, int x, int y, int font, TextBuffer text, int start, int length, int a, int b, int anchor) {
	}

	public static void drawWrappedText(Graphics g, int x, int y, int w, int h, TextBuffer text, int style, int mode, int[] counts, int a, int b) {
	}

	public static void drawCenteredText(Graphics g, int a, int x, int y, int style, TextBuffer text, int mode, int b) {
	}

	public static void layoutText(int[] counts, int a, int x, int y, int w, int h, TextBuffer text, int style, int b, int c) {
	}

	public static void drawBannerBackground(Graphics g, int x, int y, int w, int h) {
	}

	public static void drawOverlay(Graphics g) {
	}

	public static TextBuffer loadMessage(TextBuffer buf, int textId, int index) {
		return new TextBuffer();
	}

	public static int loadMessageText(TextBuffer buf, int textId, int id) {
		return 0;
	}

	public static void setTextParam(int set, int slot, int value) {
	}

	public static TextBuffer getPlayerName(int[] player) {
		return new TextBuffer();
	}

	public static TextBuffer getNumberText(int number) {
		return new TextBuffer(String.valueOf(number));
	}
}
