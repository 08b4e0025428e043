/**
 * The squads' shirt numbers, by squad and player index.
 */
final class Squad {
	public static int[][] shirtNumbers = new int[2][11];
}
