package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 自己关闭自己
 */
public class WindowCloseListener2 extends WindowAdapter {

	public final OptionsDialog od;

	public WindowCloseListener2(OptionsDialog od) {

		this.od = od;
	}

	public final void windowClosing(WindowEvent we) {

		od.close();
	}
}
