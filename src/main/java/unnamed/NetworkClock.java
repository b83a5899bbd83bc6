/*
 * Gets the current time by reading one line from a network daytime service on TCP port 13 and
 * parsing it with the shared English date format. A connection failure, a missing line or an
 * unparsable reply all fall back to the local clock.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NetworkClock
{
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzzz", Locale.ENGLISH);

    public static long getNetworkTime()
    {
        long time;

        try {
            Socket socket = new Socket("ptbtime1.ptb.de", 13);
            BufferedReader reader =
                new BufferedReader(
                         new InputStreamReader(socket.getInputStream()));
            String timeString = reader.readLine();
            reader.close();
            socket.close();
            time = dateFormat.parse(timeString).getTime();
        } catch (Exception e) {
            time = System.currentTimeMillis();
        }
        return time;
    }
}
