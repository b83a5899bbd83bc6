/*
 * Reacts to clicks on a hyperlink in the proxy setup panel by opening the help page on proxy
 * configuration, which it looks up through the panel's parent.
 */
package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ProxyLinkListener implements HyperlinkListener {
  public final ProxySetupPanel panel;

  public ProxyLinkListener(ProxySetupPanel panel) {
    this.panel= panel;
  }

  public final void hyperlinkUpdate(HyperlinkEvent event) {
    // Only ACTIVATED events open the page; hovering over a link or leaving it does nothing.
    if(event.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
      // open the help page about the proxy configuration
      WebAssistant.openUrl(panel.parent.findHelpPage("proxyConfiguration"));
    }
  }
}
