/*
 * Handles the Skip button: when the current page's confirmStep(0) returns above -2, the wizard's
 * finish() runs; otherwise nothing happens.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SkipListener implements ActionListener
    {

        public final WizardFrame owner;
       public SkipListener(WizardFrame owner)
        {
          this.owner = owner;
        }

        public final void actionPerformed(ActionEvent actionevent)
        {
        	 if(owner.currentPage.confirmStep(0) > -2)
        		 owner.finish();
        }
    }
