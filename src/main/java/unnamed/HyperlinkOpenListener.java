/*
 * When a link in the watched pane is activated, opens the registerEvaluation.html page through
 * WebAssistant. Other event types are ignored, and the panel argument is not kept.
 */
package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HyperlinkOpenListener implements HyperlinkListener {

	public HyperlinkOpenListener(RegistrationOptionsPanel rp) {}

	public final void hyperlinkUpdate(HyperlinkEvent e) {

		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

			WebAssistant.openUrl(
				AppState.pageUrl("registerEvaluation.html"));
		}
	}
}
