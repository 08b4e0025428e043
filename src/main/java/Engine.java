/**
 * The pitch: the 22 player records, the ball and its flight, and the questions the view asks.
 */
final class Engine {
	public static int[][][] players;
	public static int[] ball;
	public static int[] ballOwner;
	public static int[] extraPlayer;
	public static int[] lastScorer;
	public static short[][] teamStats;
	public static int[] table;
	public static int curveX;
	public static int curveY;

	public static void init() {
		players = new int[2][11][80];
		ball = new int[12];
		teamStats = new short[2][16];
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				players[t][i][9] = i;
				players[t][i][12] = t;
			}
		}
	}

	public static void advance() {
	}

	public static int status(int state) {
		return 0;
	}

	public static boolean isBallHeld() {
		return ballOwner != null;
	}

	public static boolean isBallOut() {
		return false;
	}

	public static boolean isGoalScored() {
		return false;
	}

	public static int[] getBallHolder() {
		return ballOwner;
	}

	public static int[] getPassTarget(int[] player) {
		return null;
	}

	public static int[] getSecondTarget(int[] player) {
		return null;
	}

	public static int getTeamState(int team) {
		return 0;
	}

	public static int getAttackDirection(int team) {
		return team;
	}

	public static int getPassSpeed(int[] player, int length, boolean through) {
		return 1;
	}

	public static int scaleDistance(int length, int k) {
		return 1;
	}

	public static void prepareShot(int[] from, int[] to, int kickType) {
	}

	public static void preparePass(int[] from, int[] to, int kickType) {
	}
}
