/*
 * A panel inside a WizardFrame that shows one read-only HTML text, message 517, with an install
 * path inserted either as a link or as plain text. The link listener is attached only when
 * showLink is set.
 */
package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;

public class InstallPanel extends BasePanel {

	public JEditorPane editorPane;
	public boolean showLink;

	public InstallPanel(WizardFrame parent, boolean showLink) {
		super(parent);
		this.showLink = showLink; 
		editorPane = new JEditorPane();
		editorPane.setOpaque(false);
		editorPane.setContentType("text/html");
		editorPane.setBorder(BorderFactory.createEmptyBorder());
		editorPane.setEditable(false);
		if(this.showLink) {
			editorPane.addHyperlinkListener(new InstallLinkListener(this));
		}
		super.setFill(GridBagConstraints.NONE);
		super.setAnchor(GridBagConstraints.NORTHWEST);
		super.addComponent(editorPane, 0, 0);
	}

	public final int confirmStep(int direction) {
		// The direction is ignored, and -1 is returned for every call.
		return -1;
	}

	public final void updateTexts() {
		editorPane.setText(
			Messages.format(517, 
			showLink ? "<a href='jump'>MM3-WebAssistantProfessional/install.html</a>" : "MM3-WebAssistantProfessional/install.html"));
		// Each refresh of the texts also sets the parent's status to message 220.
		parent.showStatus(220);
	}

}
