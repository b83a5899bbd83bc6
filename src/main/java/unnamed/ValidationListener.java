package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  Document listener that triggers validation.
 */
public class ValidationListener implements DocumentListener {

	/**
	 * Its execute() runs synchronously on every document event of each watched field.
	 */
	public Callback target;

	/**
	 *  Creates a validation listener.
	 */    
	public ValidationListener(Callback target) {
		this.target = target;
	}

	/**
	 *  Revalidates the input on a document change.
	 */  
	public final void changedUpdate(DocumentEvent event) {
		// Attribute changes also revalidate, so any kind of edit rechecks the whole form.
		target.execute();
	}

	/**
	 *  Revalidates the input on an insertion.
	 */  
	public final void insertUpdate(DocumentEvent event) {
		target.execute();
	}
	/**
	 *  Revalidates the input on a removal.
	 */  
	public final void removeUpdate(DocumentEvent event) {
		target.execute();
	}
}
