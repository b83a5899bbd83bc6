package unnamed;

public class PanelUpdateTask implements Runnable {

	public final OptionsDialog od;

	public PanelUpdateTask(OptionsDialog od) {

		this.od = od;
	}

	public final void run() {

		od.startSecondProbe();
	}
}
