package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  DialogCloseListener implements a listener for window closing events.
 */
public class DialogCloseListener extends WindowAdapter {

	/**
	 * The dialog that receives the close request from this listener.
	 */
	public final ErrorDialog dialog;

	/**
	 *  Creates a DialogCloseListener object.
	 */    
	public DialogCloseListener(ErrorDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 *  Closes dialog.
	 */    
	public final void windowClosing(WindowEvent event) {
		// Window-close requests go through the dialog's own close logic instead of default
		// handling.
		dialog.closeDialog();
	}
}
