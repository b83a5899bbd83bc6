package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Paints an icon check box or toggle: only its icon on a background colour
 * that the button sets before its border is painted.
 */
public class IconCheckBoxUI extends BasicToggleButtonUI {

    public Color backgroundColor = Colors.defaultBackground;

    public final void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public void paint(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton) c;
        if (button.isEnabled() && button.getModel().isRollover() && backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
        super.paint(g, c);
    }
}
