package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the options dialog when its window is closed.
 */
public class OptionsCloseListener extends WindowAdapter {

	public final OptionsDialog od;

	public OptionsCloseListener(OptionsDialog od) {

		this.od = od;
	}

	/**
	 * The close box calls od.close(), so closing the window runs the same code.
	 */
	public final void windowClosing(WindowEvent we) {

		od.close();
	}
}
