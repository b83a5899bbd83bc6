/*
 * Binds the proxy's listening socket when constructed and, when run, accepts connections and
 * starts a handler thread for each one. The socket is a static field shared by all instances, so
 * constructing another instance replaces it, and closeServerSocket or finalize closes whichever
 * socket is current.
 */
package unnamed;

import java.net.InetAddress;
import java.net.ServerSocket;

public class ProxyServerThread extends Thread
{
    public static ServerSocket serverSocket;
    public String host;
    public int port;

    public ProxyServerThread(String host, int port)
    {
        super("");
        this.host = host;
        this.port = port;
        try {
            // Allows a backlog of 100 pending connections, bound to the address that host resolves
            // to.
            serverSocket = new ServerSocket(port, 100, InetAddress.getByName(host));
        } catch (Throwable e) {
            String err, exceptionName;

            err = "";
            if (e != null) {
                // Shortens the class name for the dialog: "class java.net.BindException" becomes
                // "Bind", which is then prefixed to the exception message.
                exceptionName = e.getClass().toString();
                int dotPos;
                dotPos = exceptionName.lastIndexOf('.') + 1;
                if (dotPos > 0) {
                    int namePos;
                    namePos = exceptionName.lastIndexOf("Exception");
                    if (dotPos < namePos)
                        exceptionName = exceptionName.substring(dotPos, namePos);
                    else
                        exceptionName = exceptionName.substring(dotPos);
                }
                err = exceptionName + ": " + e.getMessage();
            }
            new ErrorDialog(AppState.mainFrame, 294,
                            new String[] {
                                err,
                                Integer.toString(port)
                            }, true);
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (Exception ne) {
                }
            }
        }
    }
    public static void closeServerSocket()
    {
        try {
            serverSocket.close();
        } catch (Exception sse) {
        }
    }
    public void finalize()
    throws Throwable
    {
        closeServerSocket();
    }
    public final void run()
    {
        String msg;

        // The logged address comes from AppState.proxyServer, not from this instance's fields.
        msg = Messages.format(485,
                                     new StringBuffer().append(AppState.proxyServer.host).append(":").append(Integer.toString(AppState.proxyServer.port)).toString());
        Messages.logText(msg);
        // Status flag 16 selects ProxyConnection handlers and any other status selects
        // ClientHandler. Accept errors are ignored, and the loop ends once the socket is closed.
        if (License.hasStatusFlag(16)) {
            while (serverSocket != null && !serverSocket.isClosed()) {
                try {
                    new ProxyConnection(serverSocket.accept()).start();
                } catch (Exception ce) {
                }
            }
        } else
            while (serverSocket != null && !serverSocket.isClosed()) {
                try {
                    new ClientHandler(serverSocket.accept()).start();
                } catch (Exception ce) {
                }
            }
    }
}
