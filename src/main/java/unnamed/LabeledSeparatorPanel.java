/*
 * Builds a titled group. The top row holds a bold label followed by a horizontal separator, and
 * below it sits a GridBagPanel body framed by 10-pixel struts on the left and right. Layout
 * setters and add methods are forwarded to the body, so callers place components in the body's own
 * grid, not in this panel's.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 *
 * A titled group: a bold label and a line, and the group's components below them.
 */
public class LabeledSeparatorPanel extends JPanel {

	public JLabel	   titleLabel;

	public JPanel	   contentPanel;

	public GridBagPanel body;

	public LabeledSeparatorPanel() {

		super(new java.awt.GridBagLayout());

		titleLabel = new JLabel();
		java.awt.font.TextAttribute att =
			java.awt.font.TextAttribute.WEIGHT;
		java.util.Map map = titleLabel.getFont().getAttributes();
		// Bold is made by copying the label font's attributes, setting WEIGHT to bold and building
		// a new Font from that map.
		map.put(att, java.awt.font.TextAttribute.WEIGHT_BOLD);
		titleLabel.setFont(new java.awt.Font(map));
		titleLabel.setVerticalAlignment(JLabel.CENTER);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 4));

		contentPanel = new JPanel(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints cc = new java.awt.GridBagConstraints();
		cc.anchor = java.awt.GridBagConstraints.CENTER;
		cc.fill   = java.awt.GridBagConstraints.BOTH;
		cc.gridx  = 0;
		cc.gridy  = 0;
		cc.gridwidth  = 1;
		cc.gridheight = 1;
		cc.weightx = 0;
		cc.weighty = 0;
		// The title sits in column 0 with weight 0, so it keeps its natural width; the separator
		// in column 1 with weightx 1.0 takes all remaining width.
		contentPanel.add(titleLabel, cc);
		cc.anchor = java.awt.GridBagConstraints.CENTER;
		cc.fill   = java.awt.GridBagConstraints.HORIZONTAL;
		cc.gridx  = 1;
		cc.gridy  = 0;
		cc.gridwidth  = 1;
		cc.gridheight = 1;
		cc.weightx = 1.0;
		cc.weighty = 0;
		contentPanel.add(new JSeparator(), cc);

		body = new GridBagPanel();

		cc.anchor = java.awt.GridBagConstraints.CENTER;
		cc.fill   = java.awt.GridBagConstraints.HORIZONTAL;
		cc.gridx  = 0;
		cc.gridy  = 0;
		cc.gridwidth  = 3;
		cc.gridheight = 1;
		cc.weightx = 1.0;
		cc.weighty = 0;
		// The title row spans all three outer columns, so the separator reaches across the struts.
		add(contentPanel, cc);

		cc.anchor = java.awt.GridBagConstraints.WEST;
		cc.fill   = java.awt.GridBagConstraints.VERTICAL;
		cc.gridx  = 0;
		cc.gridy  = 1;
		cc.gridwidth  = 1;
		cc.gridheight = 1;
		cc.weightx = 0;
		cc.weighty = 0;
		// The struts only reserve 10 pixels of horizontal margin on each side of the body.
		add(javax.swing.Box.createHorizontalStrut(10), cc);

		cc.anchor = java.awt.GridBagConstraints.WEST;
		cc.fill   = java.awt.GridBagConstraints.HORIZONTAL;
		cc.gridx  = 1;
		cc.gridy  = 1;
		cc.gridwidth  = 1;
		cc.gridheight = 1;
		cc.weightx = 1.0;
		cc.weighty = 1.0;
		// The body is the only cell with weighty 1.0 and the only one in its row with weightx 1.0,
		// so it takes the extra space.
		add(body, cc);

		cc.anchor = java.awt.GridBagConstraints.EAST;
		cc.fill   = java.awt.GridBagConstraints.VERTICAL;
		cc.gridx  = 2;
		cc.gridy  = 1;
		cc.gridwidth  = 1;
		cc.gridheight = 1;
		cc.weightx = 0;
		cc.weighty = 0;
		add(javax.swing.Box.createHorizontalStrut(10), cc);
	}

	public final void setLabelAndTip(String label, String tip) {

		titleLabel.setText(label);
		// The tooltip is set on the title row, so it shows when hovering over the label or the
		// separator, not the body.
		contentPanel.setToolTipText(tip);
	}

	public final void setLabelAndTipByKey(int label, int tip) {

		setLabelAndTip(Messages.text(label), Messages.text(tip));
	}

	public final void setEnabled(boolean enabled) {

		// Only the title label and this panel are toggled; the separator and the body's components
		// keep their own enabled state.
		titleLabel.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public final void setAnchor(int anchor) { body.setAnchor(anchor); }
	public final void setFill(int fill) { body.setFill(fill); }
	public final void setWeightX(double weightX) { body.setWeight(weightX); }
	public final void setWeights(double weightX, double weightY) {
		body.setWeight(weightX);
	}
	public final void setPadding(int pad) { body.setInsets(pad); }
	public final void setPaddingXY(int padX, int padY) {
		body.setInsets(padX, padY);
	}
	public final void setInsets(int top, int left, int bottom, int right) {
		body.setInsets(top, left, bottom, right);
	}
	public final void addComponent(Component c, int xPos, int yPos) {
		body.placeAt(c, xPos, yPos);
	}
	public final void addComponentSpan(Component c,
							 	 int xPos, int yPos, int xSpan, int ySpan) {
		body.placeAt(c, xPos, yPos, xSpan, ySpan);
	}
	public final void setWeight(double weight) { body.setWeight(weight); }
}
