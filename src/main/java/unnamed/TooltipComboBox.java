/*
 * A combo box that draws its entries with ItemCellRenderer and rebuilds its tooltip on each
 * selection. The tooltip is the text for infoKey, followed for a non-null IntervalItem by an
 * interval-specific line.
 */
package unnamed;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 *  TooltipComboBox.
 */
public class TooltipComboBox extends JComboBox {

	// instance variables
	public int infoKey;

	/**
	 *  Creates a TooltipComboBox object.
	 */    
	public TooltipComboBox(ComboBoxModel model, int infoKey) {
		super(model);
		this.infoKey = infoKey;
		// install customized renderer
		setRenderer(new ItemCellRenderer());
	}

	/**
	 *  Sets the SelectedItem/ToolTipText attribute of the TooltipComboBox object.
	 */    
	public final void setSelectedItem(Object value) {
		// The selection is passed on first, and only then is the tooltip rebuilt.
		super.setSelectedItem(value);
		String tooltip = Messages.text(infoKey);
		// A null selection leaves just the plain infoKey text, without HTML.
		if (value != null) {
			IntervalItem item = (IntervalItem) value;
			// Wrapping the text in HTML lets the "<br>" split the tooltip into two lines.
			tooltip = new StringBuffer("<html>").append(tooltip).append("<br>").toString();
			long interval;
			if ((interval = item.getInterval()) == 0) {
				tooltip = new StringBuffer(tooltip).append(Messages.text(383)).toString();
			} else if (interval == 290304000000L) {
				tooltip = new StringBuffer(tooltip).append(Messages.text(105)).toString();
			} else {
				tooltip = new StringBuffer(tooltip).append(Messages.format(23, item.toString())).toString();
			}
		}
		setToolTipText(tooltip);
	}
}
