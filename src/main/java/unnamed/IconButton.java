/*
 * A transparent button that does not request focus and whose size is pinned to its icon plus 4
 * pixels. updateSize recomputes the pinned size whenever the icon changes, and all three size
 * getters report it. With no icon they fall back to the normal preferred size. paintBorder picks
 * the border and background from the selected and rollover state just before the border is drawn.
 * Releasing Enter while the button has focus fires its action listener.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 *  A transparent button sized to its icon that shows a border on rollover.
 */

public class IconButton extends JButton {

    /**
     * Null when there is no icon; sizing then falls back to JButton.
     */
    public Dimension fixedSize = null;

    public static final Border emptyBorder = BorderFactory
            .createEmptyBorder(2, 2, 2, 2);

    public IconButton(Icon icon) {
        this(null, icon);
    }

    public IconButton(String text, Icon icon) {
        super(text, icon);
        updateSize(icon);
        super.setOpaque(false);
        super.setRequestFocusEnabled(false);
        super.setRolloverEnabled(true);
        super.setBorderPainted(true);
        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
        // The true flag makes the stroke fire on key release; it triggers the inherited
        // actionListener field.
        super.registerKeyboardAction(super.actionListener, enterKey,
                JComponent.WHEN_FOCUSED);
    }

    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public final Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public final Dimension getPreferredSize() {
        if (this.fixedSize != null) {
            return this.fixedSize;
        } else {
            return super.getPreferredSize();
        }
    }

    private final void updateSize(Icon icon) {
        if (icon != null) {
            // Adds 2 pixels on each side to make room for the borders; a 16x16 icon gives 20x20.
            this.fixedSize = new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4);
            setPreferredSize(this.fixedSize);
            setMinimumSize(this.fixedSize);
        } else {
            this.fixedSize = null;
        }
    }

    public final void paintBorder(Graphics g) {
        // Selected with rollover gets an etched border, selected alone a zero-width border,
        // rollover alone an etched border, and all other states the 2-pixel empty border, each
        // with its own background color.
        if (model.isSelected()) {
            if (model.isRollover()) {
                setBorder(BorderFactory.createEtchedBorder());
                setBackground(Colors.selectedRolloverBackground);
            } else {
                setBorder(BorderFactory.createEmptyBorder());
                setBackground(Colors.selectedBackground);
            }
        } else if (model.isRollover()) {
            setBorder(BorderFactory.createEtchedBorder());
            setBackground(Colors.rolloverBackground);
        } else {
            setBorder(emptyBorder);
            setBackground(Colors.defaultBackground);
        }
        super.paintBorder(g);
    }

    public final void setIcon(Icon icon) {
        super.setIcon(icon);
        updateSize(icon);
    }
}
