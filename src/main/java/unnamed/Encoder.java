package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *  Text escaping for the settings and key files (config values) and for URLs.
 *  A config value keeps every printable character of ISO-8859-1 as it is; only
 *  control characters and characters outside ISO-8859-1 are written as \\uXXXX.
 */
public class Encoder {

    // decode ==================================================================
    /** Reverses encodeForConfig: \\uXXXX sequences become their character. */
    public final static String decode(String value) {
        if (value == null || value.indexOf("\\u") == -1) return value;
        StringBuffer buffer = new StringBuffer(value.length());
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < length && value.charAt(i + 1) == 'u' && isHex(value, i + 2, i + 6)) {
                buffer.append((char) Integer.parseInt(value.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    private final static boolean isHex(String value, int from, int to) {
        if (to > value.length()) return false;
        for (int i = from; i < to; i++)
            if (Character.digit(value.charAt(i), 16) == -1) return false;
        return true;
    }

    // encodeForConfig =========================================================
    /** The value as written to a config file; the identity for printable ASCII. */
    public final static String encodeForConfig(String value) {
        if (value == null) return "";
        StringBuffer buffer = null;
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (c < ' ' || c == 0x7f || (c >= 0x80 && c < 0xa0) || c > 0xff) {
                if (buffer == null) buffer = new StringBuffer(length + 16).append(value.substring(0, i));
                String hex = Integer.toHexString(c);
                buffer.append("\\u");
                for (int j = hex.length(); j < 4; j++) buffer.append('0');
                buffer.append(hex);
            } else if (buffer != null) {
                buffer.append(c);
            }
        }
        return buffer == null ? value : buffer.toString();
    }

    // encodeForUrl ============================================================
    /** The value as a form field of an URL-encoded request body (ISO-8859-1). */
    public final static String encodeForUrl(String value) {
        if (value == null) return "";
        try {
            return java.net.URLEncoder.encode(value, "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    // replace =================================================================
    /** Replaces every occurrence of a character by a text. */
    public final static String replace(String text, char c, String replacement) {
        if (text == null || text.indexOf(c) == -1) return text;
        StringBuffer buffer = new StringBuffer(text.length() + 16);
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char d = text.charAt(i);
            if (d == c) buffer.append(replacement);
            else buffer.append(d);
        }
        return buffer.toString();
    }

    // tokenize ================================================================
    /** Splits a text at the delimiter characters; empty tokens are dropped. */
    public final static String[] tokenize(String text, String delimiters) {
        if (text == null) return new String[0];
        ArrayList list = new ArrayList();
        StringTokenizer st = new StringTokenizer(text, delimiters);
        while (st.hasMoreTokens()) list.add(st.nextToken());
        return (String[]) list.toArray(new String[list.size()]);
    }
}
