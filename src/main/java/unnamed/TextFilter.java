package unnamed;

/**
 * Document of a text field that drops digits and special characters.
 */
public class TextFilter extends StringFilter {

	public final String filterText(String textString) {

		if (textString == null) {
			return null;
		}
		int maxSize = textString.length();
		StringBuffer sb = new StringBuffer(maxSize);
		char ch;
		for (int i = 0; i < maxSize; i++) {

			ch = textString.charAt(i);
			// Drops ASCII digits and the listed symbols; letters, spaces and all other characters
			// are kept.
			if ("^°!\"§$%/\\()[]{}=?+*~#<>|µ²³@;:,_0123456789".
					indexOf(ch) == -1) {

				sb.append(ch);
			}
		}
		// Returns null when nothing remains, e.g. for "123".
		return sb.length() > 0 ? sb.toString() : null;
	}
}
