package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  DialogExitListener ends the program when the LocalizedDialog is closed.
 */
public class DialogExitListener extends WindowAdapter {

	public final LocalizedDialog dialog;

	/**
	 *  Creates a DialogExitListener object.
	 */    
	public DialogExitListener(LocalizedDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 *  Exit application.
	 */    
	public final void windowClosing(WindowEvent event) {
		// exitCode is read when the window closes, so the dialog may change it up to then.
		System.exit(dialog.exitCode);
	}
}
