/**
 * Ball flights: 13 parameters a slot, stepped to the ball's position.
 * A flight goes from (x0, y0, z0) to (x1, y1, z1) in a number of steps; the height follows a parabola that
 * rises curveY above the straight line at half way, and the ball bends curveX to the side of it at half way.
 */
final class Config {
	public static int[][] table;

	public static void initFlight(int[] buf, int slot, int steps, int x0, int y0, int z0, int x1, int y1, int z1, int curveX, int curveY) {
		int[] flight = table[slot];
		int dx = x1 - x0;
		int dy = y1 - y0;
		int length = MathUtil.max(1, MathUtil.sqrt(dx * dx + dy * dy));
		flight[0] = MathUtil.max(1, steps);
		flight[1] = x0;
		flight[2] = y0;
		flight[3] = z0;
		flight[4] = x1;
		flight[5] = y1;
		flight[6] = z1;
		flight[7] = curveX;
		flight[8] = curveY;
		// the unit vector to the left of the flight, 16.16
		flight[9] = (int) (-((long) dy << 16) / length);
		flight[10] = (int) (((long) dx << 16) / length);
		flight[11] = length;
		flight[12] = 0;
		buf[0] = x0;
		buf[1] = y0;
		buf[2] = z0;
	}

	public static void stepFlight(int[] buf, int slot, int step) {
		int[] flight = table[slot];
		long t = ((long) step << 16) / flight[0];
		// 4 t (1 - t): 0 at both ends, 1 at half way (16.16)
		long arc = 4 * t * (65536 - t) >> 16;
		int side = (int) (flight[7] * arc >> 16);
		buf[0] = flight[1] + (int) ((flight[4] - flight[1]) * t >> 16) + (int) ((long) side * flight[9] >> 16);
		buf[1] = flight[2] + (int) ((flight[5] - flight[2]) * t >> 16) + (int) ((long) side * flight[10] >> 16);
		buf[2] = flight[3] + (int) ((flight[6] - flight[3]) * t >> 16) + (int) (flight[8] * arc >> 16);
	}
}
