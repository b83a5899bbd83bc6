/*
 * Provides a toggle button sized to its icon with a 2-pixel margin on each side. Each time its
 * border is painted it picks one of four shared borders from the model state: a bevel on rollover
 * while selected, lowered when selected, etched on rollover when unselected, and empty otherwise.
 * Painting assumes the UI delegate is an IconButtonUI and sets that delegate's background each
 * time.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class IconToggleButton extends JToggleButton {
    
    /**
     * Returned as minimum, preferred and maximum size alike, e.g. a 16x16 icon gives 20x20.
     */
    public Dimension size;
    
    /**
     * The 2-pixel insets match the +4 added to each dimension of size.
     */
    public static final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    public static final Border etchedBorder = BorderFactory.createEtchedBorder();
    public static final Border loweredBorder = BorderFactory.createLoweredBevelBorder();
    public static final Border rolloverBorder =
        new BevelBorder(BevelBorder.LOWERED, Colors.background.brighter(), Colors.background.darker());
    
    public IconToggleButton(Icon icon, boolean selected) {
        super(null, icon, selected);
        size = new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4);
        setOpaque(false);
        setRequestFocusEnabled(false);
        setRolloverEnabled(true);
        setBorderPainted(true);
        
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
        // Fires the action listener when Enter is released (the true flag) while the button has
        // focus.
        registerKeyboardAction(actionListener, enter, WHEN_FOCUSED);
    }
    
    public final Dimension getMaximumSize() {
        return size;
    }
    
    public final Dimension getMinimumSize() {
        return size;
    }
    
    public final Dimension getPreferredSize() {
        return size;
    }
    
    public final void paintBorder(Graphics g) {
        // Throws ClassCastException if the installed UI is not an IconButtonUI.
        IconButtonUI ui = (IconButtonUI) getUI();
        ui.setBackgroundColor(Colors.background);
        
        // While disabled, the border stays whatever the last enabled paint set.
        if(model.isEnabled()) {
            if(isSelected()) {
                if(model.isRollover()) {
                    // The identity checks mean setBorder is called only when the state needs a
                    // different border, not on every paint.
                    if(getBorder() != rolloverBorder) {
                        setBorder(rolloverBorder);
                    }
                } else {
                    if(getBorder() != loweredBorder) {
                        setBorder(loweredBorder);
                    }
                }
            } else if(model.isRollover()) {
                if(getBorder() != IconToggleButton.etchedBorder) {
                    setBorder(IconToggleButton.etchedBorder);
                }
            } else {
                if(getBorder() != IconToggleButton.emptyBorder) {
                    setBorder(IconToggleButton.emptyBorder);
                }
            }
        }
        
        super.paintBorder(g);
    }
    
}
