package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  SelectionChangeListener implements a listener for list selection change events.
 */
public class SelectionChangeListener implements ListSelectionListener {

	public final FilePanel owner;

	/**
	 *  Creates a SelectionChangeListener object.
	 */    
	public SelectionChangeListener(FilePanel owner) {
		this.owner = owner;
	}

	/**
	 *  Notifies the owner once the selection has settled.
	 */    
	public final void valueChanged(ListSelectionEvent event) {
		// Skips intermediate events while the selection is still being dragged, so the button
		// updates once per finished change.
		if (!event.getValueIsAdjusting()) {
			owner.updateDeleteButton();
		}
		
	}
}
