/*
 * Renders String entries of a combo box list with selection or normal colors. For the highlighted
 * row it sets the list's tooltip by row position, using the same message texts as ChoiceComboBox
 * for rows 0 and 1.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ChoiceRenderer extends BasicComboBoxRenderer {
	
	public ChoiceRenderer() {
		super();
		setOpaque(true);
		setBorder(new EmptyBorder(1, 1, 1, 1));
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, 
																			boolean isSelected, boolean cellHasFocus) {
		// Values that are not strings leave the previous text and colors unchanged.
		if(value instanceof String) {
			String text = (String)value;
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				String help;
				switch (index) {
					case 0:	help = Messages.text(353);	break;
					case 1: help = Messages.text(200);	break;
					// Other rows format message 169 with the row index, not with the item text.
					default:
						help = Messages.format(169, Integer.toString(index));
				}
				list.setToolTipText(help);
			}
			else {
			    setBackground(list.getBackground());
			    setForeground(list.getForeground());
			}
	    	setText(text);
		}
		return this;
	}
	
}
