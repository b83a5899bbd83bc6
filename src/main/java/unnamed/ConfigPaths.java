/*
 * Relative directory paths that callers resolve against a base directory. Each value ends with the
 * platform separator, so a file name can be appended directly. The surfSet, history, update and
 * search folders sit inside configDir.
 */
package unnamed;

import java.io.File;

public interface ConfigPaths
{
    public static final String mirrorDir = "vendor" + File.separatorChar + "www.de" + File.separatorChar +
                                           "WebAssistant" + File.separatorChar + "mirror" + File.separatorChar;
    public static final String configDir = "config" + File.separatorChar;
    public static final String surfSetDir = configDir + "surfSet" + File.separatorChar;
    public static final String historyDir = configDir + "history" + File.separatorChar;
    public static final String updateDir =  configDir + "update" + File.separatorChar;
    public static final String searchDir =  configDir + "search" + File.separatorChar;
}
