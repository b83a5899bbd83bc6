/*
 * Each click creates a new SurfSettingsPanel for the main window. It passes the combo's model cast
 * to SurfSetComboModel and an x coordinate 30 pixels right of the window's left edge.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OpenDialogListener
                implements ActionListener
{

        public final MainWindow owner;

                public OpenDialogListener(MainWindow window)
                {
                                owner = window;
                }

                public final void actionPerformed(ActionEvent actionevent)
                {
                                new SurfSettingsPanel(owner,
                                                (SurfSetComboModel)owner.surfSetCombo.getModel(), owner.getLocation().x + 30);
                }
}
