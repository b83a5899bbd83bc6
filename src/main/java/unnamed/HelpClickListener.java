/*
 * A single click on the wizard's status bar opens the installation help page. It uses the local
 * file from findHelpPage if one exists, otherwise AppState's page URL.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class HelpClickListener extends MouseAdapter {
	public final WizardFrame owner;
	public HelpClickListener(WizardFrame owner)
      {
        	this.owner = owner;
         }
      
      public final void mouseClicked(MouseEvent event) {
    	  if (event.getClickCount() == 1) {
    		  String url;
    		  WebAssistant.openUrl((url = owner.findHelpPage("installation")) != null
    				  ? url : AppState.pageUrl("installation.html"));
    	  }
      	}
	}
