/*
 * Reacts only to activated hyperlinks, whatever their target, by opening the help page that the
 * panel's parent finds under "installationTest".
 */
package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class InstallLinkListener implements HyperlinkListener {
	
	public final InstallPanel panel;
	
	public InstallLinkListener(InstallPanel panel) {
		this.panel = panel;
	}
	
	public final void hyperlinkUpdate(HyperlinkEvent urlEvent) {
		if(urlEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			WebAssistant.openUrl(panel.parent.findHelpPage("installationTest"));
		}
	}

}
