/*
 * Calls the options dialog's updateState on every insert, removal or attribute change of a watched
 * document, so the dialog re-checks after each edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentChangeListener implements DocumentListener {

	public final OptionsDialog od;

	public DocumentChangeListener(OptionsDialog od) {

		this.od = od;
	}

	public final void insertUpdate(DocumentEvent e) {

		od.updateState();
	}

	public final void removeUpdate(DocumentEvent e) {

		od.updateState();
	}

	public final void changedUpdate(DocumentEvent e) {

		od.updateState();
	}
}
