/**
 * Where the application is: 1 while the dialog of scene 8 is shown (the sounds stop),
 * 3 once it has closed and the menu comes back (Screen.enterMenu starts its music).
 */
final class Flow {
	public static void setFlow(int newFlow) {
		if (newFlow == 1) {
			GameCanvas.stopAllSounds();
		}
	}
}
