/*
 * Parses line-based text into nested Parameters. name = value lines become entries, and a line
 * starting with [ opens a child block stored under the rest of that line. A ] line ends the
 * current block, and read starts the recursion at the top level.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

public class PropertyReader {
    
    public final Parameters read(BufferedReader Buffer){
        return readBlock(Buffer);
    }
    
    // Reads "name = value" lines; "[name" opens a nested block that "]" closes.
    private final Parameters readBlock(BufferedReader Buffer){
        String string;
        Parameters result;
        // c keeps the first character of the last non-empty line, but blank lines are ignored
        // anyway, because every branch needs a length of at least 1.
        char c = '#';
        result = new Parameters();
        try {
            while ((string = Buffer.readLine()) != null) {
                int length;
                string = string.trim();
                // A ] at the top level returns early, and the rest of the input is left unread.
                if ((length = string.length()) >= 1 && ((c = string.charAt(0)) == ']'))
                    return result;
                else if ((length >= 2) && (c == '[')) {
                    result.put(string.substring(1).trim(), readBlock(Buffer));
                } else {
                    int dg;
                    // Needs at least 3 characters, no leading #, and an = after the first
                    // character; a line with an empty value is dropped.
                    if ((length >= 3) && (string.charAt(0) != '#')  && ((dg = string.indexOf('=', 1)) >= 1)) {
                        String name;
                        String value;
                        Object ld;
                        name = string.substring(0, dg).trim();
                        if ((value = string.substring(dg + 1).trim()).length() > 0) {
                            // Repeated names collect into a List in file order; e.g. a=1 then a=2
                            // gives [1, 2].
                            if ((ld = result.get(name)) == null) {
                                result.put(name, value);
                            } else if ((ld instanceof List))
                                ((List)ld).add(value);
                            else {
                                List l;
                                (l = new ArrayList()).add(ld);
                                l.add(value);
                                result.put(name, l);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // On a read error, the entries parsed so far are still returned.
            Messages.logError("Error by load property", ex);
        }
        return result;
    }
}
