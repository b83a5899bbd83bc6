/*
 * Handles the wizard's window-close button by calling exitOrFinish(true), so closing asks for
 * confirmation.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloseListener extends WindowAdapter {
        public final WizardFrame owner;
        public WindowCloseListener(WizardFrame owner)
         {
        	 this.owner = owner;
            
        }

    public final void windowClosing(WindowEvent windowevent)
        {
                owner.exitOrFinish(true);
        }

    }
