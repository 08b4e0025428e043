/*
 * Builds MicroEmulator's device with no window, plus an emulator host whose record stores live in
 * one in-memory manager, and installs both through the emulator's static bridges. The work runs
 * once per JVM, so every test class can call start before it makes images, canvases or record
 * stores. Records saved by one test therefore stay visible to later tests in the same run.
 * startMatch builds on start: it makes the game canvas, then fixes the random seed and runs the
 * first three match steps for the given mode.
 */
import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test support: MicroEmulator's device without a window and a host with record stores in memory,
 * so images, fonts, canvases, record stores and the MIDlet can be made in tests.
 */
final class Phone {
	/**
	 * Set only once every step of start has succeeded, so if one step throws, a later call tries
	 * again.
	 */
	private static boolean started;
	/** Set when the MIDlet has asked to end. */
	static boolean destroyed;

	/**
	 * Synchronized so that two callers cannot both see started as false and install the device
	 * twice.
	 */
	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// Set before the J2SE display, input and font classes below are made.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent component = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				// Resources come from the test class path through Phone's own class.
				return Phone.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return stores;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return null;
			}

			public InputStream getResourceAsStream(String name) {
				return Phone.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
				// Nothing in this class clears the flag, so it stays set for the rest of the run.
				destroyed = true;
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			public int checkPermission(String permission) {
				// Answers 1 for every permission asked.
				return 1;
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
		// Made last, after the host is installed, with Phone's class loader and the context above.
		DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
		started = true;
	}

	/** The game started as the MIDlet starts it, then a match of that mode set up as its loading scene does. */
	static void startMatch(int mode) throws Exception {
		start();
		new GameCanvas(new ProjectMain());
		// A fixed seed makes each match start the same way in every run.
		MathUtil.randomSeed = 5;
		Squad.load();
		Units.gameMode = mode;
		// Steps 0, 1 and 2 run in order, after gameMode is set.
		for (int step = 0; step < 3; step++) {
			Units.stepUnit(step);
		}
	}
}
