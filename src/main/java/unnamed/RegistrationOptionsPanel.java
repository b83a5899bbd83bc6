/*
 * Shows a registration step: an HTML info pane with a link, and a yes/no radio pair with yes
 * selected at first. onShown turns the parent's registration result into an error text and
 * refreshes the texts. confirmStep maps the choice to the next step number.
 */
package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

public class RegistrationOptionsPanel extends BasePanel {

	public JEditorPane infoPane;

	public JRadioButton yesButton;

	public JRadioButton noButton;

	public String error;

	public RegistrationOptionsPanel(WizardFrame parent) {

		super(parent);
		error = null;
		infoPane = new JEditorPane();
		infoPane.setOpaque(false);
		infoPane.setContentType("text/html");
		infoPane.setBorder(BorderFactory.createEmptyBorder());
		infoPane.setEditable(false);
		infoPane.addHyperlinkListener(new HyperlinkOpenListener(this));

		yesButton = new JRadioButton("", true);
		yesButton.setOpaque(false);
		noButton = new JRadioButton("", false);
		noButton.setOpaque(false);

		ButtonGroup bg = new ButtonGroup();
		bg.add(yesButton);
		bg.add(noButton);

		super.setWeights(1.0, 0.0);
		super.setInsets(0, 0, 5, 0);
		super.addComponent(infoPane, 0, 0);
		super.setInsets(0, 0, 30, 0);
		super.setInsets(10, 0, 15, 0);
		super.addComponent(yesButton, 0, 1);
		super.setWeightX(1.0);
		super.setFill(GridBagConstraints.NONE);
		super.setAnchor(GridBagConstraints.NORTHWEST);
		super.setInsets(0, 0, 20, 0);
		super.addComponent(noButton, 0, 2);
	}

	public final void updateTexts() {

		infoPane.setText(Messages.format(
			578, error != null ? Messages.format(31, error) : ""));

		super.setComponentText(noButton, 173);
		super.setComponentText(yesButton, 342);
		parent.showStatus(2, 90);
	}

	public final void onShown() {

		error = null;
		Object response = parent.registrationResult;
		if (response != null) {
			if (response instanceof Integer) {
				// Only an Integer of 200 counts as success. Other codes are negated, so -404 shows
				// as "HTTP 404"; any non-Integer result is shown through toString.
				if (((Integer)response).intValue() != 200) {
					error = "HTTP " + (-((Integer)response).intValue());
				}
			}
			else {
				error = response.toString();
			}
			// Texts are refreshed only when a result exists; with no result, the earlier texts
			// stay.
			updateTexts();
		}
		if (yesButton.isSelected()) {
			yesButton.grabFocus();
		}
		else if (noButton.isSelected()) {
			noButton.grabFocus();
		}
	}

	/**
	 * direction is ignored. Yes leads to step 3, no to step 5, and -2 is returned when neither
	 * button is selected.
	 */
	public final int confirmStep(int direction) {

		if (yesButton.isSelected()) {
			return 3;
		}
		if (noButton.isSelected()) {
			return 5;
		}
		return -2;
	}
}
