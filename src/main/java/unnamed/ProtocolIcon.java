package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The lamp on the status button of the main window: green while no request
 * has failed since the last reset, red otherwise.
 */
public class ProtocolIcon implements Icon {

    public final LogState logState;

    public ProtocolIcon(LogState logState) {
        this.logState = logState;
    }

    public final int getIconWidth() {
        return 24;
    }

    public final int getIconHeight() {
        return 24;
    }

    public final void paintIcon(Component c, Graphics g, int x, int y) {
        // Any failure counted since the last reset turns the lamp red; only a count of zero paints
        // it green.
        g.setColor(logState.getCount() > 0 ? MainWindow.errorColor : MainWindow.successColor);
        // A 16-pixel disc inset by 4 on each side sits centred in the 24x24 icon.
        g.fillOval(x + 4, y + 4, 16, 16);
        g.setColor(Color.darkGray);
        g.drawOval(x + 4, y + 4, 16, 16);
    }
}
