/**
 * The match: its phases, clock, sides and rules, one frame at a time.
 */
final class Units {
	public static Unit[] players;
	public static Unit[] teams;
	public static int[] selected;
	public static int matchPhase;
	public static int phaseStep;
	public static int attackingTeam;
	public static int[] setPieceTaker;
	public static int[] passTarget;
	public static int period;
	public static int minute;
	public static int second;
	public static int addedMinutes;
	public static int[] periodStartMinute = {0, 45, 90, 105, 120};
	public static int[] periodLengthMinute = {45, 45, 15, 15, 0};
	public static int gameMode;
	public static int kickIndex;
	public static boolean[][] penaltyResults = new boolean[2][5];
	public static int[] goalScorer;
	public static int[] eventPlayer;
	public static int[] bookedPlayer;
	public static int highlightTeam;
	public static int highlightIndex;
	public static int goalType;
	public static int aimType;
	public static int kickType;
	public static int bounceX;
	public static int bounceY;
	public static int[] offsideLine = new int[2];
	public static int messagePhase;
	public static int messageStep;
	public static int messageKind;
	public static int endReason;
	public static int winner;
	public static int turnState;
	public static int seed;

	public static void init() {
		players = new Unit[] {new Unit(), new Unit()};
		teams = players;
	}

	public static void reset(int mode) {
	}

	public static void stepUnit(int step) {
	}

	public static void advanceTurn(boolean freshInput) {
	}

	public static int userTeam() {
		return 0;
	}

	public static int opponentTeam() {
		return userTeam() ^ 1;
	}

	public static int humanIndex() {
		return userTeam();
	}

	public static int otherIndex() {
		return humanIndex() ^ 1;
	}

	public static boolean isOutOfPlay() {
		return false;
	}

	public static boolean isMarked(int[] player) {
		return false;
	}

	public static int[] getAimTarget() {
		return null;
	}

	public static boolean isOnside(int team, int[] player) {
		return true;
	}

	public static boolean isShootingSide(int direction) {
		return false;
	}
}
