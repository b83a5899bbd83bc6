/*
 * Background thread, run at minimum priority, that walks the cache directories of the current
 * proxy settings and lists the files in each of their subdirectories.
 */
package unnamed;

import java.io.File;

public class PreLoadThread extends Thread
{
    public PreLoadThread()
    {
        super("MM3-PreLoad");
        setPriority(MIN_PRIORITY);
    }

    public final void run()
    {
        ServerConfig settings;
        File cacheDirs[];
        File cacheDir;
        File cacheChunkDir;
        String chunkDirs[];
        String chunkFiles[];
        int i, chunkNo, chunkCount;

        // Ends at once when no settings or no cache directories are configured.
        settings = AppState.proxySettings;
        if (settings == null)
            return;
        cacheDirs = settings.cacheDirs;
        if (cacheDirs == null)
            return;
        // Directories are visited from last to first. A one-second pause before each existing
        // cache directory and a 100 ms pause before each entry space out the directory listings.
        for (i = cacheDirs.length; --i >= 0;) {
            cacheDir = cacheDirs[i];
            if (cacheDir.isDirectory()) {
                chunkCount = 0;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                chunkDirs = cacheDir.list();
                for (chunkNo = chunkDirs.length; --chunkNo >= 0;) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    cacheChunkDir = new File(cacheDir, chunkDirs[chunkNo]);
                    if (cacheChunkDir.isDirectory()) {
                        chunkFiles = cacheChunkDir.list();
                        chunkCount += chunkFiles.length;
                    }
                }
            }
        }
    }
}
