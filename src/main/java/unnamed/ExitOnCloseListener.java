/*
 * When the main window closes, it is disposed, and the proxy server socket is closed. Any log
 * writer is also closed, the proxy settings are saved, and the JVM then exits with status 130.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitOnCloseListener
				extends WindowAdapter
{

			public final MainWindow owner;
			
				public ExitOnCloseListener(MainWindow window)
				{
								owner = window;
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
