/*
 * When the protocol window closes, it is disposed and the main window drops its frame and text
 * area references. The clientServerFrame setting is also cleared.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ShutdownListener
				extends WindowAdapter
{

				public final MainWindow owner;

				public ShutdownListener(MainWindow window)
				{
								owner = window;
				}

				public final void windowClosing(WindowEvent windowevent)
				{
					owner.protocolFrame.dispose();
					owner.protocolFrame = null;
					owner.protocolArea = null;
					owner.settings.clientServerFrame = false;
				}
}
