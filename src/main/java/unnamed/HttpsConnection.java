package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpsConnection extends HttpConnection {

  public static SSLSocketFactory sslSocketFactory;


  public HttpsConnection(ProxySettings proxySettings) {
    super(proxySettings);
  }


  public final Socket openSocket(String host, int port) throws Exception {
    SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(host, port);
    try {
      socket.startHandshake();
    }
    catch (Exception e) {
      throw new CodedException(0, e.getMessage());
    }
    return socket;
  }

  public final boolean sendRequest(HttpClientRequest request, String host, int port) throws Exception {
    this.request = request;
    url = request.getUrl();
    request.setVersion(Config.HTTP_VERSION_1_1);
    request.setHeader("host", host);
    
    return connectTo(host, port);
  }

  public final String getConnectionHeader() {
    return response.getHeaderLowerCase("connection");
  }

  public final boolean shouldRetry(int count) {
    if (2 == count)
      return true;
    return false;
  }

}
