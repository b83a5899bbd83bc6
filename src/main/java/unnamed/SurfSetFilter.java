/*
 * Accepts file names ending in ".surfSet", case-sensitively, in any directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class SurfSetFilter implements FilenameFilter
{
    public SurfSetFilter()
    {
    }
    public final boolean accept(File dir, String name)
    {
        return name.endsWith(".surfSet");
    }
}
