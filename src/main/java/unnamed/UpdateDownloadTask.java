/*
 * Only asks the options dialog to start its second probe.
 */
package unnamed;

public class UpdateDownloadTask implements Runnable {

	public final OptionsDialog od;

	public UpdateDownloadTask(OptionsDialog od) {

		this.od = od;
	}

	public final void run() {

		od.startSecondProbe();
	}
}
