import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet's resource files: raw bytes, images and little- or big-endian tables.
 */
final class Resources {
	private static Class owner = Resources.class;

	public static void init(Object midlet) {
		owner = midlet.getClass();
		// Only the exact value "true" turns the option on.
		KeyMap.twoKey = "true".equals(((javax.microedition.midlet.MIDlet) midlet).getAppProperty("Two-Key"));
	}

	/** The whole file, or null when it is absent. */
	public static byte[] readBytes(String path) {
		InputStream in = owner.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			byte[] data = new byte[4096];
			int length = 0;
			int read;
			// The buffer is doubled as soon as it fills, so every read has room and the loop ends
			// only at the stream's end.
			while ((read = in.read(data, length, data.length - length)) > 0) {
				length += read;
				if (length == data.length) {
					byte[] bigger = new byte[length * 2];
					System.arraycopy(data, 0, bigger, 0, length);
					data = bigger;
				}
			}
			in.close();
			byte[] result = new byte[length];
			System.arraycopy(data, 0, result, 0, length);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/** The file's size in bytes, 0 when it is absent. */
	public static int fileSize(String path) {
		byte[] data = readBytes(path);
		return data == null ? 0 : data.length;
	}

	/** The first size bytes of the file. */
	public static byte[] readFile(String path, int size) {
		byte[] data = readBytes(path);
		// A longer file is cut to size and a shorter one is padded with zero bytes.
		if (data == null || data.length == size) {
			return data;
		}
		byte[] part = new byte[size];
		System.arraycopy(data, 0, part, 0, MathUtil.min(size, data.length));
		return part;
	}

	public static Image loadImage(String path) {
		byte[] data = readBytes(path);
		try {
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** 32-bit values, little-endian when the flag is set. */
	public static int[] loadInts(String path, boolean littleEndian) {
		byte[] data = readBytes(path);
		// Bytes past the last whole group of four are ignored.
		int[] values = new int[data.length >> 2];
		for (int i = 0; i < values.length; i++) {
			int p = i << 2;
			if (littleEndian) {
				// The top byte is left signed because shifting by 24 keeps only its low 8 bits.
				values[i] = (data[p] & 255) | (data[p + 1] & 255) << 8 | (data[p + 2] & 255) << 16 | data[p + 3] << 24;
			} else {
				values[i] = data[p] << 24 | (data[p + 1] & 255) << 16 | (data[p + 2] & 255) << 8 | (data[p + 3] & 255);
			}
		}
		return values;
	}

	/** 16-bit values, little-endian when the flag is set. */
	public static short[] loadShorts(String path, boolean littleEndian) {
		byte[] data = readBytes(path);
		short[] values = new short[data.length >> 1];
		for (int i = 0; i < values.length; i++) {
			int p = i << 1;
			if (littleEndian) {
				values[i] = (short) ((data[p] & 255) | data[p + 1] << 8);
			} else {
				values[i] = (short) (data[p] << 8 | (data[p + 1] & 255));
			}
		}
		return values;
	}
}
