package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SelectFirstListener implements ActionListener
    {

        public final MainFrame owner;
       public SelectFirstListener(MainFrame owner)
        {
          this.owner = owner;
        }

        public final void actionPerformed(ActionEvent actionevent)
        {
        	 if(owner.currentPage.confirmStep(0) > -2)
        		 owner.onStart();
        }
    }
