/*
 * Only asks the options dialog to start its first probe.
 */
package unnamed;

public class UpdateInstallTask implements Runnable {

	public final OptionsDialog od;

	public UpdateInstallTask(OptionsDialog od) {

		this.od = od;
	}

	public final void run() {

		od.startFirstProbe();
	}
}
