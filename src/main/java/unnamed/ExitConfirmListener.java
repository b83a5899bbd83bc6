/*
 * Handles the Exit button: each click calls exitOrFinish(true), so the wizard asks for
 * confirmation before the process ends.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ExitConfirmListener implements ActionListener
   {
        public final WizardFrame owner;
        public ExitConfirmListener(WizardFrame owner)
        {  this.owner = owner; }

        public final void actionPerformed(ActionEvent actionevent)
        {
                owner.exitOrFinish(true);
        }
    }
