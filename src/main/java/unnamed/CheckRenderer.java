/*
 * Paints a table cell as a centred check box without a border. One instance serves every cell, so
 * each call sets the colours from the table's selection state and the tick from the value before
 * returning itself.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 *  Draws a Boolean table cell (the primary "write" folder flag) as a check box.
 */
public class CheckRenderer extends JCheckBox implements TableCellRenderer {

    public CheckRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
    }

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // A null or any non-Boolean value shows as unticked.
        setSelected(value instanceof Boolean && ((Boolean) value).booleanValue());
        return this;
    }
}
