/*
 * Lowercases a string and removes every backslash, slash, question mark and hash sign, so "A/b?c"
 * becomes "abc". Null input, or input with nothing left, returns null.
 */
package unnamed;

public class UrlSegmentCleaner extends StringFilter {

	public UrlSegmentCleaner(SurfSettingsPanel panel) {}

	public final String filter(String url) {
		if (url != null) {
			String lowercase = url.toLowerCase();
			int l = lowercase.length();
			StringBuffer buffer = new StringBuffer(l);
			for (int i=0; i<l; i++) {
				char c = lowercase.charAt(i);
				if (unwantedUrlSignTable.indexOf(c) == -1) {buffer.append(c);}
			}
			// if URL completely corrupted, than ignore
			if(buffer.length() > 0) {return buffer.toString();}
		}
		return null;
	}

	private static final String unwantedUrlSignTable = "\\/?#";

}
