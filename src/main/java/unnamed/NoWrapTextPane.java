/*
 * Text pane that never tracks viewport width, so long lines scroll sideways instead of wrapping.
 */
package unnamed;

import javax.swing.JTextPane;

public class NoWrapTextPane extends JTextPane {

    public NoWrapTextPane(DebugFrame x) {
    }

    public final boolean getScrollableTracksViewportWidth() {
        return false;
    }
}
