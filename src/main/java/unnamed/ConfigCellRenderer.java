/*
 * Renders each list entry as a label showing its file path, reusing this one label for every cell.
 * Each value must be a FileEntry, or the cast fails.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class   ConfigCellRenderer
	   extends JLabel
	   implements ListCellRenderer {

	public ConfigCellRenderer() {

		super();
		// Opaque is needed, or the background set for each cell would not be painted.
		this.setOpaque(true);
	}

	public final Component getListCellRendererComponent
		(JList javaList,
		 Object  renderValue,
		 int	 i_index,
		 boolean isSelected,
		 boolean cellHasFocus) {

		FileEntry e = (FileEntry)renderValue;

		this.setText(e.file.toString());

		if (isSelected) {
			super.setBackground(javaList.getSelectionBackground());
		}
		else {
			this.setBackground(javaList.getBackground());
		}
		// Text colour follows the entry's own selected flag, not list selection: flagged entries
		// use the file panel's text colour, others black.
		this.setForeground(e.selected ? FilePanel.textColor : Color.BLACK);

		return this;
	}
}
