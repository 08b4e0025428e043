/**
 * Fixed-point arithmetic, table trigonometry (angles 0..255 a turn, results 16.16)
 * and the game's random numbers. Distances are in pitch units, squared where named so.
 */
final class MathUtil {
	public static int[] sinTable;
	/** 8 segments of 64 arctangent entries, then the segment of each octant (512..519). */
	public static byte[] atanTable;
	public static int[][] matrix;
	public static int[] buffer;
	public static long randomSeed;

	public static void advanceRandom() {
		randomSeed = randomSeed * 0x5DEECE66DL + 11L & 0xFFFFFFFFFFFFL;
	}

	/** A random value, any sign. */
	public static int random() {
		advanceRandom();
		return (int) (randomSeed >>> 16);
	}

	/** A random value from 0 up. */
	public static int nextInt() {
		return random() >>> 1;
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : v > hi ? hi : v;
	}

	public static int sqrt(int v) {
		if (v <= 0) {
			return 0;
		}
		int root = 0;
		int bit = 1 << 30;
		while (bit > v) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (v >= root + bit) {
				v -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return root;
	}

	public static int sin(int a) {
		return sinTable[a & 255];
	}

	public static int cos(int a) {
		return sinTable[a + 64 & 255];
	}

	/** The angle (0..255) from one point to another: cos along x, sin along y. */
	public static int angle(int[] from, int[] to) {
		return angleOf(to[0] - from[0], to[1] - from[1]);
	}

	public static int angleOf(int dx, int dy) {
		int ax = abs(dx);
		int ay = abs(dy);
		int octant = (dx < 0 ? 4 : 0) | (dy < 0 ? 2 : 0) | (ay > ax ? 1 : 0);
		int large = max(ax, ay);
		int ratio = large == 0 ? 0 : min(63, (int) ((long) min(ax, ay) * 64 / large));
		return atanTable[(atanTable[512 + octant] << 6) + ratio] & 255;
	}

	/** Squared distance on the ground between two records. */
	public static int distance(int[] a, int[] b) {
		return distanceTo(a, b[0], b[1]);
	}

	/** Squared distance on the ground from a record to a point. */
	public static int distanceTo(int[] a, int x, int y) {
		int dx = a[0] - x;
		int dy = a[1] - y;
		long d = (long) dx * dx + (long) dy * dy;
		return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) d;
	}

	/** Distance on the ground between two records. */
	public static int flatDistance(int[] a, int[] b) {
		return sqrt(distance(a, b));
	}

	public static boolean inRect(int x, int y, int left, int top, int w, int h) {
		return x >= left && x < left + w && y >= top && y < top + h;
	}

	/** The sum of the record's fields that the table names. */
	public static int checksum(int[] table, int[] data) {
		int total = 0;
		for (int i = 0; table != null && i < table.length; i++) {
			total += data[table[i]];
		}
		return total;
	}
}
