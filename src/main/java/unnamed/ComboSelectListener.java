/*
 * Reacts to a choice in the main window's server combo box by casting the selected item to
 * ServerConfig and passing it to the window's setSession.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComboSelectListener
        implements ActionListener
{

        public final MainWindow owner;

        public ComboSelectListener(MainWindow window)
        {
                owner = window;
        }

        public final void actionPerformed(ActionEvent actionevent)
        {
                owner.setSession((ServerConfig)owner.surfSetCombo.getSelectedItem());
        }
}
