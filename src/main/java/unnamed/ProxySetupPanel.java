package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;

/**
   Displays an HTML text which explains the browser's proxy set-up.
*/
public class ProxySetupPanel extends BasePanel {
  public JEditorPane editor;
  public boolean showLink;

  /**
     Creates a panel and shows the HTML content.
  */
  public
  ProxySetupPanel(WizardFrame parent, boolean showLink) {
    super(parent);
    this.showLink= showLink;

    editor= new JEditorPane();

    editor.setOpaque(false);
    editor.setContentType("text/html");
    editor.setBorder(BorderFactory.createEmptyBorder());
    editor.setEditable(false);

    // Only a panel that shows the link listens for clicks on it.
    if(this.showLink) {
      editor.addHyperlinkListener(new ProxyLinkListener(this));
    }

    // compose
    super.setFill(GridBagConstraints.NONE);
    super.setAnchor(GridBagConstraints.NORTHWEST);
    super.placeAt(editor, 0, 0);
  }

  public final void updateTexts() {
    String http= ", HTTPS";
    String link= "MM3-WebAssistantProfessional/install.html";
    // The anchor is added only when clicks are handled; otherwise the path stays plain text.
    if(showLink) link= "<a href='jump'>" + link + "</a>";
    editor.setText(
        Messages.format(609, new String[] {http, link}));
    parent.showStatus(254);
  }

  /**
     Goes on to the last page (9).
  */
  public final int confirmStep(int direction) {
    // Returns 9 for every direction, so direction 0 also leads to page 9.
    return 9;
  }
}
