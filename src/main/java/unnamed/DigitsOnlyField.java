/*
 * Document for a number field that keeps only the ASCII digits of text passed through filterText,
 * with int helpers to set and read the whole content.
 */
package unnamed;

/**
 * Document of a number field: only the digits of what is typed are kept.
 */
public class DigitsOnlyField extends StringFilter {

	public DigitsOnlyField() {}

	public DigitsOnlyField(int value) { setValue(value); }

	public final String filterText(String textString) {

		if (textString != null) {

			int maxSize = textString.length();
			StringBuffer buf = new StringBuffer(maxSize);
			char ch;

			for (int i = 0; i < maxSize; i++) {
				if ((ch = textString.charAt(i)) <= '9' && ch >= '0') buf.append(ch);
			}
			// Returns null rather than an empty string when no digit remains: "a1b2" gives "12",
			// "ab" gives null.
			return buf.length() > 0 ? buf.toString() : null;
		}
		return null;
	}

	public final void setValue(int value) {

		try {
			// Replaces the whole content; any failure is silently ignored.
			remove(0, getLength());
			super.insertString(0, Integer.toString(value), null);
		}
		catch (Exception e) {}
	}

	public final int getValueOr(int substituteValue) {

		try {
			// Empty content, or a number too large for an int, fails to parse and yields
			// substituteValue.
			return Integer.parseInt(getText(0, getLength()).trim());
		}
		catch (Exception e) {
			return substituteValue;
		}
	}
}
