/**
 * Ball flights: 13 parameters a slot, stepped to the ball's position.
 */
final class Config {
	public static int[][] table;

	public static void initFlight(int[] buf, int slot, int steps, int x0, int y0, int z0, int x1, int y1, int z1, int curveX, int curveY) {
	}

	public static void stepFlight(int[] buf, int slot, int step) {
	}
}
