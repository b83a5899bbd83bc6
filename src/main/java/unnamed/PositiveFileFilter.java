/*
 * Filename filter accepting only names starting with "positive." and ending with ".txt", such as
 * "positive.a.txt"; the directory and constructor argument are ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class PositiveFileFilter implements FilenameFilter {
    public PositiveFileFilter(ListLoader listLoader) {
        /* Empty */
    }

    public final boolean accept(File file, String name) {

        if (name.startsWith("positive.") && name.endsWith(".txt")) {
            return true;
        }

        return false;
    }
}
