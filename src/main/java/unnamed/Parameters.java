/*
 * Stores configuration as a HashMap from string keys to arbitrary objects. Values usually arrive
 * as text from key=value pairs, out of an argument array or a delimited string. The typed getters
 * convert on read: a stored Integer, Long or Boolean is returned directly, and other values are
 * parsed from their toString. A missing or unparsable value yields the caller's default. The
 * two-argument constructor also guarantees a path entry that ends in a separator.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *  Key/value configuration store.
 */

public class Parameters {

    /**
     * Null values are allowed; a pair with no '=' maps its key to null.
     */
    public Map entries;

    public Parameters() {
        super();
        this.entries = new HashMap();
    }

    public Parameters(final String[] args) {
        this();

        if (args != null) {
            // Walks backwards, so with a repeated key the first occurrence in args wins; e.g.
            // {a=1, a=2} leaves a=1.
            for (int i = args.length - 1; i >= 0; i--) {
                putPair(args[i], '=');
            }
        }
    }

    /**
     * Behaves like the array constructor, then runs normalizePath, so path is always set
     * afterwards.
     */
    public Parameters(final String[] args, final int size) {
        this(args);
        normalizePath();
    }

    // makes sure the "path" entry is set and ends with a separator
    private final void normalizePath() {
        String path;

        if ((path = getString("path")) == null) {
            // Falls back to the absolute path of the current working directory.
            path = new File("").getAbsolutePath();
        }

        // Either separator counts on any platform; e.g. /tmp gets the platform separator appended,
        // while C:\data\ is left as it is.
        if (!(path.endsWith("/")) && !(path.endsWith("\\"))
                && !(path.endsWith(String.valueOf(File.separatorChar)))) {
            path += File.separatorChar;
        }
        put("path", path);
    }

    public final void put(final String key, final Object value) {
        this.entries.put(key, value);
    }

    public final void putInt(final String key, final int value) {
        put(key, new Integer(value));
    }

    public final void putLong(final String key, final long value) {
        put(key, new Long(value));
    }

    public final void parseTokens(final String delimited, final char delimitedChar) {
        if (delimited != null) {
            // Consecutive delimiters yield no empty tokens; putPair splits each token.
            StringTokenizer pst = new StringTokenizer(delimited, String
                    .valueOf(delimitedChar));
            while (pst.hasMoreTokens()) {
                putPair(pst.nextToken(), '=');
            }
        }
    }

    public final void putPair(final String pair, final char pairChar) {
        int sep;

        // Splits at the first '=', so a=b=c stores a -> b=c; only the value is trimmed, and the
        // key keeps any spaces.
        if ((sep = pair.indexOf(pairChar)) == -1) {
            put(pair, null);
        } else {
            put(pair.substring(0, sep), pair.substring(sep + 1).trim());
        }
    }

    public final void putDecoded(final String pair, final char pairChar) {
        int sep;

        if ((sep = pair.indexOf(pairChar)) == -1) {
            put(pair, null);
        } else {
            // Same split as putPair, but the trimmed value goes through Encoder.decode first.
            put(pair.substring(0, sep), Encoder.decode(pair.substring(sep + 1)
                    .trim()));
        }
    }

    public final String getString(final String key) {
        return getString(key, null);
    }

    public final String getString(final String key, final String defValue) {
        Object value;

        // A key mapped to null reads as absent, so the default is returned.
        if ((value = this.entries.get(key)) != null) {
            return value.toString();
        } else {
            return defValue;
        }
    }

    public final int getInt(final String key, final int defValue) {
        Object value;

        if ((value = this.entries.get(key)) != null) {
            if (value instanceof Integer) {
                return ((Integer) value).intValue();
            } else {
                try {
                    // A parse failure falls through to the default; e.g. a stored "12 " gives the
                    // default because parseInt does not trim.
                    return Integer.parseInt(value.toString());
                } catch (Exception e) {
                }
            }
        }
        return defValue;
    }

    public final long getLong(final String key, final long defValue) {
        Object v;

        if ((v = this.entries.get(key)) != null) {
            if (v instanceof Long) {
                return ((Long) v).longValue();
            } else {
                try {
                    return Long.parseLong(v.toString());
                } catch (Exception e) {

                }
            }
        }
        return defValue;
    }

    public final boolean getBoolean(final String key, final boolean defValue) {
        Object v;
        String sv;
        String sl;

        if ((v = this.entries.get(key)) != null) {
            if (v instanceof Boolean) {
                return ((Boolean) v).booleanValue();
            } else {
                if ((sv = v.toString()) != null) {
                    sl = sv.toLowerCase();
                    // Only yes/true and no/false are accepted, in any case; other text such as 1
                    // gives the default.
                    if (("yes".equals(sl)) || ("true".equals(sl))) {
                        return true;
                    } else if (("no".equals(sl)) || ("false".equals(sl))) {
                        return false;
                    }
                }
            }
        }
        return defValue;
    }

    public final Object get(final String key) {
        return this.entries.get(key);
    }

    public final boolean containsKey(final String key) {
        return this.entries.containsKey(key);
    }

    public final Iterator entryIterator() {
        return this.entries.entrySet().iterator();
    }

    public final void remove(final String key) {
        this.entries.remove(key);
    }

    public final boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public final void clear() {
        this.entries.clear();
    }

    public final int size() {
        return this.entries.size();
    }

    public final String toString() {
        Iterator entryIt;
        StringBuffer out;

        // Each entry prints through Map.Entry's toString as key=value followed by CRLF, in HashMap
        // iteration order.
        out = new StringBuffer(1000);

        entryIt = this.entries.entrySet().iterator();
        while (entryIt.hasNext()) {
            out.append(entryIt.next()).append("\r\n");
        }
        return out.toString();
    }
}
