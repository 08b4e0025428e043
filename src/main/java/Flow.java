/**
 * Where the application is: 1 while the dialog of scene 8 is shown,
 * 3 once it has closed and the menu comes back.
 */
final class Flow {
	public static int flow;

	public static void setFlow(int newFlow) {
		flow = newFlow;
		if (newFlow == 1) {
			GameCanvas.stopAllSounds();
		} else if (newFlow == 3 && GameCanvas.musicOn) {
			GameCanvas.playSound(0, 6);
		}
	}
}
