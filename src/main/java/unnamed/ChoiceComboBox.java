/*
 * A non-editable combo box over integer choices whose tooltip follows the selection. The first two
 * list entries get fixed message texts, and any other entry gets a formatted message containing
 * the entry's text.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.ListModel;

public class ChoiceComboBox extends JComboBox {
	
	public ChoiceComboBox(int[] values, int selectedIndex) {
		super(new IntComboModel(values, selectedIndex));
		setRenderer(new ChoiceRenderer());
		setSize(10, 10);
		setMaximumRowCount(values.length);
		setEditable(false);
		setOpaque(false);
		// Starts with an empty tooltip; defaultTooltip is used only when the selection is cleared
		// to null.
		super.setToolTipText("");
	}

       public final void setSelectedItem(Object anObject) {
               super.setSelectedItem(anObject);
               String newTooltip;
               if(anObject == null) {
                       newTooltip = defaultTooltip;
               }
               else {
                       final ListModel lm = getModel();
                       // Matching uses equals against the model's first two entries, so those
                       // tooltips depend on list position rather than on the value.
                       if(anObject.equals(lm.getElementAt(0))) {
                               newTooltip = Messages.text(353);
                       }
                       else if(anObject.equals(lm.getElementAt(1))) {
                               newTooltip = Messages.text(200);
                       }
                       else {
                               newTooltip = Messages.format(169, anObject.toString());
                       }
               }
               super.setToolTipText(newTooltip);
       }
       public String defaultTooltip;

}
