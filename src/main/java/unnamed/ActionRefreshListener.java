/*
 * Forwards every action event to the options dialog's updateState, so the dialog re-evaluates its
 * state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionRefreshListener implements ActionListener {

	public final OptionsDialog od;

	public ActionRefreshListener(OptionsDialog od) {

		this.od = od;
	}

	public final void actionPerformed(ActionEvent ae) {

		od.updateState();
	}
}
