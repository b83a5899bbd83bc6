/*
 * Switches AppState between language 1 and 0 (0 when German is current), then has the wizard
 * refresh all button and page texts.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LanguageToggleListener implements ActionListener
    {

        public final WizardFrame owner;
       
        public LanguageToggleListener(WizardFrame owner)
        {
        	 this.owner = owner;
        }

        public final void actionPerformed(ActionEvent actionevent)
        {
            AppState.setLanguage(AppState.isGerman() ? 0 : 1);
            owner.updateLabels();
        }
    }
