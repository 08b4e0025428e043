/**
 * A growing run of characters that the game's text code edits in place.
 */
final class TextBuffer {
	private char[] chars;
	private int count;

	public TextBuffer() {
		chars = new char[16];
	}

	/** A buffer of length blanks, to be set char by char; step is how much it grows by at the least. */
	public TextBuffer(int length, int step) {
		chars = new char[length + MathUtil.max(step, 1)];
		count = length;
		for (int i = 0; i < length; i++) {
			chars[i] = ' ';
		}
	}

	public TextBuffer(String text) {
		chars = new char[text.length() + 16];
		append(text);
	}

	public void setCharAt(int index, char c) {
		chars[index] = c;
	}

	public int length() {
		return count;
	}

	public void setLength(int length) {
		ensure(length);
		for (int i = count; i < length; i++) {
			chars[i] = ' ';
		}
		count = length;
	}

	public TextBuffer append(String text) {
		ensure(count + text.length());
		text.getChars(0, text.length(), chars, count);
		count += text.length();
		return this;
	}

	public TextBuffer append(short value) {
		return append(String.valueOf(value));
	}

	public TextBuffer append(char c) {
		ensure(count + 1);
		chars[count++] = c;
		return this;
	}

	public TextBuffer copy() {
		return new TextBuffer(toString());
	}

	public String toString() {
		return new String(chars, 0, count);
	}

	private void ensure(int length) {
		if (length > chars.length) {
			char[] bigger = new char[length * 2];
			System.arraycopy(chars, 0, bigger, 0, count);
			chars = bigger;
		}
	}
}
