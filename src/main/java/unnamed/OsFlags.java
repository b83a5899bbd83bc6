/*
 * Sets platformFlags once, when the class loads, from the lowercased os.name property. Windows
 * names containing 9 or me get one value and other Windows names another. Mac systems are split
 * further by the first three characters of mrj.version, and all other systems get 16.
 */
package unnamed;

/**
 *  Platform bit flags derived from the operating system name and the MRJ version.
 */
public class OsFlags {
    public static int platformFlags;    
    static {
        String osName;
        if ((osName = System.getProperty("os.name", "")
                .toLowerCase()).startsWith("windows"))
            platformFlags = osName.indexOf("9") == -1
                    && osName.indexOf("me") == -1 ? 10 : 6;
        else if (osName.startsWith("mac os")) {
            double mrjVer;
            try {
                // A missing or non-numeric mrj.version, or a version such as 3.0 or 1.5 that
                // matches no branch, leaves the flags at 0.
                if ((mrjVer = Double.valueOf(System.getProperty("mrj.version").substring(
                        0, 3)).doubleValue()) >= 3.1d)
                    platformFlags = 32 | 512;
                else if (mrjVer == 2.0d)
                    platformFlags = 32 | 64;
                else if (mrjVer >= 2.1d && mrjVer < 3.0d)
                    platformFlags = 128 | 32;
            } catch (Exception ex) {
            }
        } else
            platformFlags = 16; 
    }
}
