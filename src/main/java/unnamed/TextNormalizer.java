/*
 * Lowercases a string and copies it character by character, dropping every character in the skip
 * set and expanding one special letter into "ss"; for example "A (b)" becomes "ab".
 */
package unnamed;

public class TextNormalizer extends StringFilter {
    public final String normalize(String input) {
        if (input != null) {
            input = input.toLowerCase();

            int len = input.length();
            StringBuffer buffer = new StringBuffer(len);
            int index = 0;
            char c;

            while (index < len) {
                c = input.charAt(index++);

                // Skip whitespace and symbols
                if ("\n\r\t ^\u00b0!\"\u00b2\u00a7\u00b3$%&/()[]{}=?\\\u00b4`@\u20ac*~#'<>|\u00b5,;:\u00a2\u00a3\u00a5".indexOf(c) != -1) {
                } else if ('\u00df' == c) {
                    buffer.append("ss");
                } else {
                    buffer.append(c);
                }
            }

            // Null input, or input where every character was skipped such as "  ", yields null
            // rather than an empty string.
            if (buffer.length() > 0) {
                return buffer.toString();
            }
        }

        return null;
    }
}
