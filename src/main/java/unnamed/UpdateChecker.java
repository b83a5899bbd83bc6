/*
 * Background thread that checks for a program update at most once per interval. It reads the time
 * of the last check and a run count from a state file. When the interval has passed, it asks
 * UpdateDownloader, retrying every 10 minutes until a check succeeds. On success it starts worker
 * 5 if an update was found and rewrites the state file with the count raised by one.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UpdateChecker extends Thread
{
    public Parameters store = new Parameters();
    public ServerConfig settings;
    
    private final void loadState ()
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader (new InputStreamReader (new FileInputStream (new File (AppState.appDir, ConfigPaths.configDir + "MM3-WebAssistant.update")), "ISO-8859-1"));
            // Pairs are read only if the first line starts with the header. A missing or empty
            // file throws, the error is caught, and store stays empty.
            if (reader.readLine().trim().startsWith ("MM3-WebAssistant Update ")) 
            {
                String s;
                while ((s = reader.readLine()) != null)
                {
                    // Only lines of three or more characters that do not start with '#' are stored
                    // as key=value pairs.
                    if ((s = s.trim()).length() > 2 && s.charAt (0) != '#') 
                    {
                        store.putPair (s, '=');
                    }
                }
            }
            reader.close();
        }
        catch (Exception x) {try {reader.close();} catch (Exception y) {}}
    }
    
    private final void saveState ()
    {
        StringBuffer buffer = new StringBuffer (100);
        buffer.append ("MM3-WebAssistant Update 1\r\n");
        // The loaded count is raised by one; with no state file it becomes 0 + 1 = 1.
        buffer.append ("count=").append (store.getLong ("count", 0) + 1).append ("\r\n");
        buffer.append ("update=").append (System.currentTimeMillis()).append ("\r\n");
        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (new File (AppState.appDir, ConfigPaths.configDir + "MM3-WebAssistant.update")), "ISO-8859-1"));
            writer.write (buffer.toString());
            writer.flush();
            writer.close();
        }
        catch (Exception x) {try {writer.close();} catch (Exception y) {}}
    }
    
    public UpdateChecker (ServerConfig settings) {super (""); this.settings = settings;}
    
    public final void run ()
    {
        if (AppState.settings.autoUpdate == false) {return;}    // isAutoUpdate off
        loadState();
        long lastUpdate = store.getLong ("update", 0L), now;
        // A stored time later than now is treated as never checked, so a wrong stored time cannot
        // hold checks off.
        if (lastUpdate > (now = System.currentTimeMillis()))
        {
            // fix time too far in the future
            lastUpdate = 0L;
        }
        // The interval is 7 days when autoUpdateInterval is 0 and 30 days otherwise; 7 days is
        // 604800000 ms. The 1000L makes the final product a long.
        if (lastUpdate + ((AppState.settings.autoUpdateInterval == 0) ? (7) : (30)) * 24 * 60 * 60 * 1000L < now)
        {
            // should check for update
            UpdateDownloader fetcher = new UpdateDownloader (settings);
            long updateSuffix = store.getLong ("count", 1);
            while (true)
            {
                try
                {
                    // While settings is disabled, no check is made and the loop sleeps and asks
                    // again.
                    if (settings.enabled) 
                    {
                        if (fetcher.checkForUpdate (updateSuffix))
                        {   
                            AppState.launcher.getWorker (5).start();
                        }
                        saveState();
                        break;
                    }
                }
                catch (Exception x) {}
                try
                {
                    // A failed check or a disabled config waits 10 minutes before the next try;
                    // the loop ends only after a successful check.
                    Thread.sleep (10 * 60 * 1000L);
                }
                catch (Exception x) {}
            }
        }
    }
    
    public final String toString () {return (null);}    
}
