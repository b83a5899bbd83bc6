package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComboSelectListener
        implements ActionListener
{

        public final MainFrame2 owner;

        public ComboSelectListener(MainFrame2 mainframe2)
        {
                owner = mainframe2;
        }

        public final void actionPerformed(ActionEvent actionevent)
        {
                owner.setSession((ServerConfig)owner.languageCombo.getSelectedItem());
        }
}
