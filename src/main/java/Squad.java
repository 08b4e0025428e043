import java.util.Hashtable;

/**
 * The two squads of /teams.txt: names, short names, kit colours, players' names and shirt numbers.
 * Lines "squad.player=number name" for players 0..10 (0 the goalkeeper), "squad.11=name",
 * "squad.12=short name", "squad.13=kit colours" (shirt shorts socks sleeves trim, hex RGB).
 */
final class Squad {
	public static int[][] shirtNumbers = new int[2][11];
	public static String[][] playerNames = new String[2][11];
	public static String[] names = new String[2];
	public static String[] shortNames = new String[2];
	public static int[][] kits = new int[2][5];

	public static void load() {
		Hashtable data = Screen.parse("/teams.txt");
		for (int squad = 0; squad < 2; squad++) {
			for (int i = 0; i < 11; i++) {
				String line = (String) data.get(squad + "." + i);
				int space = line.indexOf(' ');
				shirtNumbers[squad][i] = Integer.parseInt(line.substring(0, space));
				playerNames[squad][i] = line.substring(space + 1);
			}
			names[squad] = (String) data.get(squad + ".11");
			shortNames[squad] = (String) data.get(squad + ".12");
			String kit = (String) data.get(squad + ".13");
			for (int part = 0; part < 5; part++) {
				kits[squad][part] = Integer.parseInt(kit.substring(part * 7, part * 7 + 6), 16);
			}
		}
	}
}
