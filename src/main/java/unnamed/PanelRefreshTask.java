package unnamed;

public class PanelRefreshTask implements Runnable {

	public final OptionsDialog od;

	public PanelRefreshTask(OptionsDialog od) {

		this.od = od;
	}

	public final void run() {

		od.startFirstProbe();
	}
}
