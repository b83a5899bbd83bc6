/*
 * Thread that copies one stream into another in 32 KiB chunks, flushing after each chunk, until
 * the end of input or the first error. It then closes both streams.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamPipe extends Thread
{
    public InputStream input;
    public OutputStream output;

    public StreamPipe(InputStream in, OutputStream out)
    {
        super("");
        input = in;
        output = out;
    }
    public final void run()
    {
        byte buf[];
        int len;

        buf = new byte[32768];
        try {
            // read returns -1 only at the end of the stream; any error ends the copy without a
            // report.
            while ((len = input.read(buf, 0, buf.length)) != -1) {
                output.write(buf, 0, len);
                output.flush();
            }
        } catch (Exception e) {
        } finally {
            try {
                input.close();
            } catch (Exception se) {
            }
            try {
                output.close();
            } catch (Exception se) {
            }
        }
    }
}
