/*
 * Renders IntervalItem entries of a combo box list and draws a horizontal separator for null
 * entries. Each selected row uses the list's selection colors and gets a tooltip chosen from the
 * item's interval; other rows use the normal list colors.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 *  ItemCellRenderer.
 */
public class ItemCellRenderer extends BasicComboBoxRenderer {

	/**
	 *  Creates a ItemCellRenderer object.
	 */
	public ItemCellRenderer() {
		super();
		// Opaque, so the background colors set per row are actually painted.
		setOpaque(true);
		setBorder(new EmptyBorder(1, 1, 1, 1));
	}

	/**
	 *  Gets the ListCellRendererComponent attribute of the ItemCellRenderer object.
	 */
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
		JComponent component = null;
		IntervalItem item;
		// A null value marks a separator slot in the list.
		if (value == null) {
			component = new JSeparator(SwingConstants.HORIZONTAL);
		} else {
			item = (IntervalItem) value;
			if (selected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				long interval;
				String tooltip;
				// Interval 0 and 290304000000L each get their own fixed text; every other interval
				// uses message 23 formatted with the item's label.
				if ((interval = item.getInterval()) == 0) {
					tooltip = new StringBuffer("<html>").append(Messages.text(383)).toString();
				} else if (interval == 290304000000L) {
					tooltip = new StringBuffer("<html>").append(Messages.text(105)).toString();
				} else {
					tooltip = Messages.format(23, item.toString());
				}
				setToolTipText(tooltip);
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			String string = item.toString();
			setText(string);
			component = this;
		}
		return component;
	}
}
