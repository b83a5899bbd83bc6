/*
 * Lowercases a string, drops every character listed in the table and writes the sharp s as "ss".
 * It returns null for null input or when no characters remain.
 */
package unnamed;

public class AsciiNameFilter extends StringFilter {

	public final String filter(String input) {
		if (input != null) {
			String lowercase = input.toLowerCase();
			int l = lowercase.length();
			StringBuffer buffer = new StringBuffer(l);
			for (int i=0; i<l; i++) {
				char c = lowercase.charAt(i);
				if (asciiNameSignTable.indexOf(c) == -1) {
					if ('\u00df' == c) {buffer.append("ss");}
					else {buffer.append(c);}
				}
			}
			// nothing usable left, than ignore
			if(buffer.length() > 0) {return buffer.toString();}
		}
		return null;
	}

	private static final String asciiNameSignTable = "^\u00b0!\"\u00b2\u00a7\u00b3$%&/()[]{}=?\\\u00b4`@\u20ac*~#'<>|\u00b5,;:\u00a2\u00a3\u00a5";

}
