package unnamed;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;

/**
 * The local SSL server on the surf set's listenPort. ProxyConnection
 * relays a browser's CONNECT to it; it decrypts the connection and
 * hands it on like ProxyServerThread does: with a valid licence
 * (flag 16) to a ProxyConnection, which reads the requests as
 * http://surfhelper.example.<host>/... (TunnelConnection), else to
 * a ClientHandler.
 */
public class SslServer extends Thread {

  public static boolean ready = false;

  public ServerSocket serverSocket;
  public int port;

  public SslServer(ServerSocketFactory factory, int port) throws Exception {
    super("SSL-Server");
    this.port = port;
    serverSocket = factory.createServerSocket(port, 100, InetAddress.getByName("127.0.0.1"));
  }

  public final int getPort() {
    return port;
  }

  public final void shutdown() {
    ready = false;
    try {
      serverSocket.close();
    } catch (Exception e) {
    }
  }

  public final void run() {
    ready = true;
    while (!serverSocket.isClosed()) {
      try {
        Socket socket = serverSocket.accept();
        if (License.hasStatusFlag(16))
          new ProxyConnection(new TunnelConnection(socket)).start();
        else
          new ClientHandler(socket).start();
      } catch (Exception e) {
      }
    }
  }
}
