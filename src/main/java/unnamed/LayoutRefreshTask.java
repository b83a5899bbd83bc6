/*
 * On run, imports the register file into the dialog's session, refreshes the dialog status, and
 * then re-validates tab panel 7 so its layout reflects the new contents.
 */
package unnamed;

import java.awt.Container;

public class LayoutRefreshTask implements Runnable {

	public final OptionsDialog od;

	public LayoutRefreshTask(OptionsDialog od) {

		this.od = od;
	}

	public final void run() {

		od.session.importRegisterFile(od);
		od.refreshStatus();
		Container backPanel = od.getTabPanel(7);
		backPanel.invalidate();
		backPanel.validate();
	}
}
