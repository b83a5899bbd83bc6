package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  ExitOnCloseListener2 implements a listener for window closing events.
 */
public class ExitOnCloseListener2 extends WindowAdapter {

	public final LocalizedDialog dialog;

	/**
	 *  Creates an ExitOnCloseListener2 object.
	 */    
	public ExitOnCloseListener2(LocalizedDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 *  Exit application.
	 */    
	public final void windowClosing(WindowEvent event) {
		System.exit(dialog.exitCode);
	}
}
