package unnamed;

public class ProgressResetTask implements Runnable {

	public final OptionsDialog od;

	public ProgressResetTask(OptionsDialog od) {

		this.od = od;
	}

	public final void run() {

		od.statusView.setProgressMax(6);
		od.startThirdProbe();
	}
}
