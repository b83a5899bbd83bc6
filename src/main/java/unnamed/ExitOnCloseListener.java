package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitOnCloseListener
				extends WindowAdapter
{

			public final MainFrame2 owner;
			
				public ExitOnCloseListener(MainFrame2 mainframe2)
				{
								owner = mainframe2;
				}

				public final void windowClosing(WindowEvent windowevent)
				{
								owner.dispose();
								ProxyServerThread.closeServerSocket();
								LogWriter logWriter;
								if((logWriter = AppState.logWriter) != null)
												logWriter.close();
								(new SurfSetConfig()).saveSurfSet(AppState.proxySettings);
								System.exit(130);
				}
}
