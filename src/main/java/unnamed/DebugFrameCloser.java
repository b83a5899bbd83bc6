/*
 * When its debug frame starts closing, hides and disposes that frame, then sets the frame's closed
 * field to true.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DebugFrameCloser extends WindowAdapter {
    public final DebugFrame frame;

    public DebugFrameCloser(DebugFrame f) {
        frame = f;
    }

    public final void windowClosing(WindowEvent e) {
        frame.setVisible(false);
        frame.dispose();
        frame.closed = true;
    }
}
