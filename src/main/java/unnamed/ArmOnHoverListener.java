/*
 * Keeps a button's model armed for as long as the pointer is inside it. Enter and exit set or
 * clear the shared mouseOver flag and arm or disarm the model. A release then re-arms the model
 * from that flag.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.plaf.basic.BasicButtonListener;

/**
 *  Keeps the button armed while the mouse is over it.
 */

public final class ArmOnHoverListener extends BasicButtonListener {

    /**
     * Set on enter and cleared on exit; mouseReleased reads it to decide the armed state.
     */
    public boolean mouseOver = false;

    public ArmOnHoverListener(AbstractButton b) {
        super(b);
    }

    public final void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        ButtonModel model = ((AbstractButton) e.getSource()).getModel();
        model.setArmed(mouseOver = true);
    }

    public final void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        ButtonModel model = ((AbstractButton) e.getSource()).getModel();
        model.setArmed(mouseOver = false);
    }

    public final void mouseReleased(MouseEvent e) {
        // The flag is applied after the base release handling, so the flag, not that handling,
        // decides the final armed state.
        super.mouseReleased(e);
        ((AbstractButton) e.getSource()).getModel().setArmed(
                this.mouseOver);
    }
}
