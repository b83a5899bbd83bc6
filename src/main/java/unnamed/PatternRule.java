/*
 * Parses star-notation text into a lowercase pattern with a prefix, suffix or substring mode and
 * tests text against it. findMatch lowercases the text with the same normalizeCase used on entries
 * and returns the first entry that parses and matches. toString prints a rule back in the notation
 * it was parsed from.
 */
package unnamed;

public class PatternRule extends FilterRule
{
    public String pattern;

    private PatternRule(int mode, String text)
    {
        super(mode);
        pattern = text;
    }

    /**
     * Returns the pattern's only character when it is one character long and the suffix bit is
     * clear, otherwise 0.
     */
    public final char getSingleChar()
    {
        char c;
        String _pattern;

        _pattern = pattern;
        if (_pattern != null) {
            if (_pattern.length() != 1)
                c = 0;
            else if ((flags & 4) != 0)
                c = 0;
            else
                c = _pattern.charAt(0);
        } else
            c = 0;
        return c;
    }
    /**
     * Modes 1 and 2 both test the start, 4 tests the end and 6 tests containment; any other value
     * matches everything.
     */
    public final boolean matchesPattern(String matchText)
    {
        switch (flags) {
            case 1:
            case 2: return matchText.startsWith(pattern);
            case 4: return matchText.endsWith(pattern);
            case 6: return matchText.indexOf(pattern) != -1;
            default: return true;
        }
    }
    /**
     * Lowercases ASCII capitals and replaces each character found in the first table with the
     * character at the same index in the second; other characters pass unchanged. Empty input
     * gives null, which findMatch treats as no match.
     */
    private static String normalizeCase(String matchText)
    {
        int i, len, j;
        char c;
        StringBuffer lower;
        String rc;

        len = matchText.length();
        lower = new StringBuffer(len);
        for (i = 0; i < len; ++i) {
            c = matchText.charAt(i);
            if ((c <= 'Z') && (c >= 'A'))
                lower.append((char)(c + 32));
            else if ((j = "\u00c4\u00cb\u00cf\u00d6\u00dc\u0178\u00c1\u0106\u00c9\u00cd\u00d3\u00da\u00dd\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u0108\u00ca\u00ce\u00d4\u00db\u0102\u0114\u010c\u010e\u011a\u00c3\u00d1\u00d5\u00c5\u010a\u0116\u00c6\u0338\u00c7\u00d8\u00d0\u00de\u0104\u0118\u0100\u0112".indexOf(c)) != -1)
                lower.append("\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00e1\u0107\u00e9\u00ed\u00f3\u00fa\u00fd\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u0109\u00ea\u00ee\u00f4\u00fb\u0103\u0115\u010d\u010f\u011b\u00e3\u00f1\u00f5\u00e5\u010b\u0117\u00e6\u0339\u00e7\u00f8\u0111\u00fe\u0105\u0119\u0101\u0113".charAt(j));
            else
                lower.append(c);
        }
        if (lower.length() > 0)
            rc = lower.toString();
        else
            rc = null;
        return rc;
    }
    public static PatternRule parsePatternRule(String text)
    {
        PatternRule rule;
        int mode;
        String trimmed;

        rule = null;
        if (text != null) {
            trimmed = text.trim();
            // An empty text or a lone "*" gives no rule.
            if ((trimmed.length() != 0) && !"*".equals(trimmed)) {
                mode = 0;
                // A '*' in front sets the suffix bit 4 and one behind sets the prefix bit 2; each
                // star is removed and the rest retrimmed. "*ads*" gives "ads" with mode 6, plain
                // "ads" defaults to prefix mode 2, and "**" leaves nothing and gives null.
                if (trimmed.startsWith("*")) {
                    mode |= 4;
                    trimmed = trimmed.substring(1).trim();
                }
                if (trimmed.endsWith("*")) {
                    mode |= 2;
                    trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
                }
                if (trimmed.length() == 0)
                    rule = null;
                else {
                    if (mode == 0)
                        mode = 2;
                    trimmed = normalizeCase(trimmed);
                    if (trimmed != null)
                        rule = new PatternRule(mode, trimmed);
                    else
                        rule = null;
                }
            }
        }
        return rule;
    }
    /**
     * URL filter rows 2 (directory) and 3 (file): index of the first entry
     * that matches text (the path or the file name), or -1.
     */
    public static int findMatch(String[] entries, String text)
    {
        PatternRule rule;
        int i;

        if ((entries == null) || (text == null) || ((text = normalizeCase(text)) == null))
            return -1;
        for (i = 0; i < entries.length; i++) {
            rule = parsePatternRule(entries[i]);
            if ((rule != null) && rule.matchesPattern(text))
                return i;
        }
        return -1;
    }
    public final String toString()
    {
        StringBuffer buffer;

        if (flags == 8)
            return "*";
        buffer = new StringBuffer();
        if ((flags & 4) != 0)
            buffer.append('*');
        buffer.append(pattern);
        if ((flags & 2) != 0)
            buffer.append('*');
        return buffer.toString();
    }
}
