/*
 * A transparent check box whose minimum, preferred and maximum sizes all equal its icon size plus
 * 4 pixels. While the box is enabled, paintBorder switches between the shared etched and empty
 * borders on rollover. It also resets the UI delegate's background on every paint. Releasing Enter
 * while the box has focus fires its action listener.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * A transparent check box sized to its icon that shows an etched border on rollover.
 */
public class IconCheckBox extends JCheckBox {

    public Dimension size;

    public static final Border emptyBorder = BorderFactory
            .createEmptyBorder(2, 2, 2, 2);

    public static final Border etchedBorder = BorderFactory
            .createEtchedBorder();

    /**
     * icon must be non-null, because its size is read here.
     */
    public IconCheckBox(Icon icon, boolean selected) {
        super(null, icon, selected);
        this.size = new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4);
        super.setOpaque(false);
        super.setRequestFocusEnabled(false);
        super.setRolloverEnabled(true);
        super.setBorderPainted(true);
        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
        super.registerKeyboardAction(super.actionListener, enterKey,
                JComponent.WHEN_FOCUSED);
    }

    public final Dimension getMaximumSize() {
        return this.size;
    }

    public final Dimension getMinimumSize() {
        return this.size;
    }

    public final Dimension getPreferredSize() {
        return this.size;
    }

    public final void paintBorder(Graphics g) {
        ((IconCheckBoxUI) getUI()).setBackgroundColor(Colors.defaultBackground);
        if (model.isEnabled()) {
            if (model.isRollover()) {
                // Compares identity with the shared instances so setBorder is called only when the
                // rollover state changes; a disabled box keeps whatever border it had last.
                if (getBorder() != etchedBorder)
                    setBorder(etchedBorder);
            } else if (getBorder() != emptyBorder)
                setBorder(emptyBorder);
        }
        super.paintBorder(g);
    }
}
