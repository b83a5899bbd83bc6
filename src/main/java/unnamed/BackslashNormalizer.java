/*
 * Lowercases a string and turns each backslash into a forward slash. Null stays null, and an empty
 * result is returned as it is.
 */
package unnamed;

public class BackslashNormalizer extends StringFilter {

	public BackslashNormalizer(SurfSettingsPanel panel) {}

	public final String filter(String input) {
		if (input != null) {
			String lowercase = input.toLowerCase();
			int l = lowercase.length();
			StringBuffer buffer = new StringBuffer(l);
			for (int i=0; i<l; i++) {
				char c = lowercase.charAt(i);
				if ('\\' == c) {buffer.append('/');}
				else {buffer.append(c);}
			}
			return buffer.toString();
		}
		return null;
	}
}
