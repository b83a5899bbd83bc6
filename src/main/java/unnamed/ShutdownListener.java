package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ShutdownListener
				extends WindowAdapter
{

				public final MainFrame2 owner;

				public ShutdownListener(MainFrame2 mainframe2)
				{
								owner = mainframe2;
				}

				public final void windowClosing(WindowEvent windowevent)
				{
					owner.protocolFrame.dispose();
					owner.protocolFrame = null;
					owner.protocolArea = null;
					owner.settings.clientServerFrame = false;
				}
}
