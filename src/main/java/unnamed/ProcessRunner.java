/*
 * A thread that starts a command with Runtime.exec and closes the child's stdin, stdout and stderr
 * right away. It then blocks in waitFor until the child exits. Every failure, including a failed
 * start, is swallowed, so callers get neither a result nor an error.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 *  Runs a command in its own thread, closes the process streams and waits for it to end.
 */

public class ProcessRunner extends Thread {

    public String[] command;

    public ProcessRunner(String[] command) {
        // The thread's name is empty.
        super("");
        this.command = command;
    }

    @Override public final void run() {
        try {
            Process p = Runtime.getRuntime().exec(command);
            try {
                OutputStream procin;
                if ((procin = p.getOutputStream()) != null) {
                    procin.flush();
                    procin.close();
                }
            } catch (Throwable t) {
                
            }
            InputStream procout_err;
            try {
                if ((procout_err = p.getInputStream()) != null) {
                    procout_err.close();
                }
            } catch (Throwable t) {
            }
            try {
                if ((procout_err = p.getErrorStream()) != null) {
                    procout_err.close();
                }
            } catch (Throwable t) {
            }
            try {
                p.waitFor();
                // The exit code is read but discarded.
                p.exitValue();
            } catch (Throwable t) {
                
            }
        } catch (Throwable t) {
            
        }
    }
}
