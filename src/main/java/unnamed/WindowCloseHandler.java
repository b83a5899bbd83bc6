/*
 * On window close, disposes the frame, flushes and closes the optional log file while ignoring
 * errors, then ends the JVM with exit status 130.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloseHandler extends WindowAdapter {

  public final IndexerFrame frame;

  public WindowCloseHandler(IndexerFrame frame) {
    this.frame = frame;
  }

  public final void windowClosing(WindowEvent e) {
    frame.dispose();
    if (frame.logWriter != null) {
      try {
        frame.logWriter.flush();
        frame.logWriter.close();
      } catch (Exception ex) { }
    }
    System.exit(130);
  }
}
