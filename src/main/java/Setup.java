import javax.microedition.rms.RecordStore;

/**
 * The player's settings (music, effects, vibration), kept in a record store.
 */
final class Setup {
	private static final String STORE = "setup";
	private static boolean loaded;

	/** Reads the settings saved last time, if any. */
	public static void loadSetup() {
		// Cleared first so that a failed read still lets loadDefaults apply.
		loaded = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE, false);
			// Record 1 holds three flag bytes: music, effects, vibration. A missing store or
			// record, or one shorter than three bytes, throws and leaves loaded false, so
			// loadDefaults fills in.
			byte[] data = store.getRecord(1);
			GameCanvas.musicOn = data[0] != 0;
			GameCanvas.sfxOn = data[1] != 0;
			GameCanvas.vibrate = data[2] != 0;
			loaded = true;
		} catch (Exception e) {
		}
		close(store);
	}

	/** Sets the default settings where none were saved. */
	public static void loadDefaults() {
		if (!loaded) {
			GameCanvas.musicOn = true;
			GameCanvas.sfxOn = true;
			GameCanvas.vibrate = false;
		}
	}

	public static void saveSetup() {
		byte[] data = {(byte) (GameCanvas.musicOn ? 1 : 0), (byte) (GameCanvas.sfxOn ? 1 : 0), (byte) (GameCanvas.vibrate ? 1 : 0)};
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE, true);
			// Record ids start at 1, so the first save adds record 1 and later saves overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			loaded = true;
		} catch (Exception e) {
		}
		close(store);
	}

	/** Closes a store that was opened; a failure to close changes nothing kept. */
	private static void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
