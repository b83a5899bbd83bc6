/*
 * Handles the Next button: when the page's confirmStep(1) result is above -2, it is the index
 * handed to goToPage. A result of -2 or less keeps the current page.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SelectNextListener implements ActionListener
  {
      public final WizardFrame owner;

    public SelectNextListener(WizardFrame owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent actionevent)
    {
    	int i;
        if((i = owner.currentPage.confirmStep(1)) > -2)
          	owner.goToPage(i);
    }
}
