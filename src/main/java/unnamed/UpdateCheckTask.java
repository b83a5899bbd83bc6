/*
 * Sets the dialog's progress maximum to 6, then starts its third probe.
 */
package unnamed;

public class UpdateCheckTask implements Runnable {

	public final OptionsDialog od;

	public UpdateCheckTask(OptionsDialog od) {

		this.od = od;
	}

	public final void run() {

		od.statusView.setProgressMax(6);
		od.startThirdProbe();
	}
}
