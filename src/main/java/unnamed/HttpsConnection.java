/*
 * Opens TLS connections for HTTPS requests, either straight to the server of the URL or through a
 * CONNECT tunnel when the given host and port differ from the URL's. In both cases the handshake
 * checks that the certificate names the URL's server, and sendRequest sets the URL before
 * connectTo so openSocket can read it.
 */
package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpsConnection extends HttpConnection {

  /**
   * Shared by all instances and must be assigned before any socket is opened.
   */
  public static SSLSocketFactory sslSocketFactory;


  public HttpsConnection(ServerConfig proxySettings) {
    super(proxySettings);
  }


  public final Socket openSocket(String host, int port) throws Exception {
    // The tunnelled socket is wrapped with the URL's host and port and autoClose true, so closing
    // the TLS socket also closes the tunnel.
    SSLSocket socket = (host.equals(url.getHost()) && port == url.getPort())
        ? (SSLSocket) sslSocketFactory.createSocket(host, port)
        : (SSLSocket) sslSocketFactory.createSocket(connectThrough(host, port), url.getHost(), url.getPort(), true);
    try {
      // the certificate must name the server of the URL
      SSLParameters parameters = socket.getSSLParameters();
      parameters.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(parameters);
      socket.startHandshake();
    }
    catch (Exception e) {
      try {
        socket.close();
      } catch (Exception ce) {
      }
      // Handshake and certificate failures close the socket and are reported as a CodedException
      // with code 0.
      throw new CodedException(0, e.getMessage());
    }
    return socket;
  }

  public final boolean sendRequest(HttpRequest request, String host, int port) throws Exception {
    this.request = request;
    url = request.getUrl();
    request.setVersion(1);
    request.setHeader("host", url.getHostHeader());
    
    return connectTo(host, port);
  }

  /**
   * Opens the tunnel of an upstream HTTPS proxy to the server of the URL.
   */
  private Socket connectThrough(String host, int port) throws Exception {
    Socket socket = new Socket(host, port);
    try {
      String target = new StringBuffer(100).append(url.getHost()).append(':').append(url.getPort()).toString();
      // The status line is parsed and the remaining head lines are read until null, leaving the
      // stream at the start of the TLS data.
      socket.getOutputStream().write(new StringBuffer(200).append("CONNECT ").append(target)
          .append(" HTTP/1.0\r\nhost: ").append(target).append("\r\n\r\n").toString().getBytes("ISO-8859-1"));
      socket.getOutputStream().flush();
      ChunkedInputStream in = new ChunkedInputStream(socket.getInputStream());
      HttpResponse reply = new HttpResponse(in.readLine());
      while (in.readLine() != null) {
      }
      if (reply.getStatusCode() != 200) {
        socket.close();
        throw new CodedException(0, reply.toString());
      }
    }
    catch (Exception e) {
      socket.close();
      throw e;
    }
    return socket;
  }

  public final String getConnectionHeader() {
    return response.getHeaderLowerCase("connection");
  }

  public final boolean isType(int type) {
    if (2 == type)
      return true;
    return false;
  }

}
