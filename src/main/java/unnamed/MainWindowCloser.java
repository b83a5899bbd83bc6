package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MainWindowCloser extends WindowAdapter {
    public final DebugFrame frame;

    public MainWindowCloser(DebugFrame f) {
        frame = f;
    }

    public final void windowClosing(WindowEvent e) {
        frame.setVisible(false);
        frame.dispose();
        frame.closed = true;
    }
}
