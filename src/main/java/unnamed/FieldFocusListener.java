package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 *  A click on a field's label puts the focus into the field.
 */
public class FieldFocusListener extends MouseAdapter {
    public JTextField field;

    public FieldFocusListener(JTextField field) {
        this.field = field;
    }

    public final void mouseClicked(MouseEvent e) {
        if (field != null && field.isEnabled()) field.requestFocus();
    }
}
