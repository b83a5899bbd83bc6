/*
 * Reads one word per scanWord call from the inherited text and moves the shared position cursor
 * past it. It collects letters, digits, currency signs, apostrophes and decimal separators that
 * sit between digits. Accented capitals are lowered through two parallel tables. Characters
 * outside these sets are skipped until content has been seen, and after that the first one ends
 * the word. Apostrophes are then trimmed, and null is returned only when the text runs out with no
 * word.
 */
package unnamed;

/**
 * Splits text into lower-case words and numbers.
 */
public class WordTokenizer extends TextTokenizer {
    
    public WordTokenizer(final String text) {
        super(text);
    }

    public final String scanWord(final boolean prefix) {
        char c, n;
        int u;
        boolean haveAlpha, haveDigit, haveApostrophe;
        StringBuffer buffer;

        // longestRun is reset for each word and counts only letters; digits, currency signs and
        // apostrophes do not add to it.
        longestRun = 0;
        haveAlpha = false;
        haveDigit = false;
        haveApostrophe = false;
        buffer = new StringBuffer();

        for (; position < length; position++) {
            if ((c = text.charAt(position)) >= 'a' && c <= 'z') {
                // append low char
                buffer.append(c);
                longestRun++;
                haveAlpha = true;
            } else if (c >= 'A' && c <= 'Z') {
                // append low char
                buffer.append((char) ('a' + (c - 'A')));
                longestRun++;
                haveAlpha = true;
            } else if ("\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00e1\u0107\u00e9\u00ed\u00f3\u00fa\u00fd\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u0109\u00ea\u00ee\u00f4\u00fb\u0103\u0115\u010d\u010f\u011b\u00e3\u00f1\u00f5\u00e5\u010b\u0117\u00e6\u0339\u00e7\u00f8\u0111\u00fe\u0105\u0119\u0101\u0113\u00df"
                    .indexOf(c) != -1) {
                // append special char
                buffer.append(c);
                haveAlpha = true;
                longestRun++;
            } else if ((u = "\u00c4\u00cb\u00cf\u00d6\u00dc\u0178\u00c1\u0106\u00c9\u00cd\u00d3\u00da\u00dd\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u0108\u00ca\u00ce\u00d4\u00db\u0102\u0114\u010c\u010e\u011a\u00c3\u00d1\u00d5\u00c5\u010a\u0116\u00c6\u0338\u00c7\u00d8\u00d0\u00de\u0104\u0118\u0100\u0112"
                    .indexOf(c)) != -1) {
                // append special char
                buffer.append("\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00e1\u0107\u00e9\u00ed\u00f3\u00fa\u00fd\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u0109\u00ea\u00ee\u00f4\u00fb\u0103\u0115\u010d\u010f\u011b\u00e3\u00f1\u00f5\u00e5\u010b\u0117\u00e6\u0339\u00e7\u00f8\u0111\u00fe\u0105\u0119\u0101\u0113"
                        .charAt(u));
                haveAlpha = true;
                longestRun++;
            } else if ("\u20ac$\u00a2\u00a3\u00a5".indexOf(c) != -1) {
                // append special char
                buffer.append(c);
                // Currency signs count as digits, so they can start or join a number token such as
                // 12$.
                haveDigit = true;
            } else if (c >= '0' && c <= '9') {
                // append number
                buffer.append(c);
                haveDigit = true;
            } else if (c == '\'' || c == '\u00b4' || c == '`') {
                // All three apostrophe forms are stored as a plain ', which the trimming below
                // relies on.
                buffer.append('\'');
                haveApostrophe = true;
            } else if (haveDigit && (c == '.' || c == ',')
                    && position < length - 1
                    && (n = text.charAt(position - 1)) >= '0' && n <= '9'
                    && (n = text.charAt(position + 1)) >= '0' && n <= '9') {
                // append decimal separator
                buffer.append(c);
            } else if (haveAlpha || haveDigit || haveApostrophe)
                break;
        }
        // Without letters or digits the loop ran to the end of the text, unless it stopped at
        // apostrophes.
        if (!(haveAlpha || haveDigit)) {
            return haveApostrophe ? scanWord(prefix) : null; // a lone apostrophe: go on after it
        }

        if (haveApostrophe) {
            String word;
            word = buffer.toString();
            // Elided l' and d' prefixes are removed; e.g. l'homme becomes homme.
            if (word.startsWith("l'") || (word.startsWith("d'"))) {
                buffer.delete(0, 2);
                word = buffer.toString();
            }
            int e = buffer.length() - 1;
            // A trailing 's is removed together with its apostrophe; e.g. john's becomes john.
            if (word.endsWith("'s")) {
                buffer.delete(e - 1, e + 1);
                e -= 2;
            }
            // Strips leading apostrophes and then trailing ones; e.g. 'abc'' becomes abc.
            while ((e > 0) && (buffer.charAt(0) == '\'')) {
                buffer.deleteCharAt(0);
                e--;
            }
            while ((e >= 0) && (buffer.charAt(e) == '\'')) {
                buffer.deleteCharAt(e);
                e--;
            }
            // Trimming can empty the buffer, e.g. l''s; scanning then goes on from the current
            // position for the next word.
            if (buffer.length() == 0)
            	return scanWord(prefix);
        }
        return buffer.toString();
    }
}
