/*
 * Depending on its two flags, re-localizes the options dialog's texts and the main frame's
 * tooltips, and re-lays out the main frame. With both flags set, texts are refreshed before the
 * layout.
 */
package unnamed;

public class StateUpdateTask implements Runnable {

	public final OptionsDialog od;

	public final boolean refreshSelf, refreshEngine;

	public StateUpdateTask(OptionsDialog od,
						   boolean refreshSelf,
						   boolean refreshEngine) {

		this.od = od;
		this.refreshSelf = refreshSelf;
		this.refreshEngine = refreshEngine;
	}

	public final void run() {

		if (refreshSelf) {
			od.localizeTexts();
			od.mainFrame.updateTooltips();
		}
		if (refreshEngine) {
			od.mainFrame.layoutComponents();
		}
	}
}
