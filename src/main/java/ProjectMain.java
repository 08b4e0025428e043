import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas, shows it and starts its thread.
 */
public final class ProjectMain extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			// shown once: setting it again on a resume would hide it once more after it is shown
			Display.getDisplay(this).setCurrent(canvas);
		}
		canvas.start();
		GameCanvas.onShown(0);
	}

	protected void pauseApp() {
		GameCanvas.onHidden(0);
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stop();
			GameCanvas.stopAllSounds();
		}
	}
}
