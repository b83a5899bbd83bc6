package unnamed;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds the SSL factories: the server side for the local SSL server
 * (certificate from the self-signed keystore resource /ssl.keystore)
 * and the client side for the HTTPS connections to the servers.
 * The keystore and its key have the password "webassistant"
 * (made with: keytool -genkeypair -alias webassistant -keyalg RSA
 * -storetype JKS -keystore ssl.keystore -storepass webassistant).
 */
public class ProtocolHost {

  public static SSLSocketFactory sslFactory;
  public static SSLServerSocketFactory socketFactory;

  private static final char[] PASSWORD = "webassistant".toCharArray();

  public ProtocolHost() throws Exception {
    KeyStore keyStore = KeyStore.getInstance("JKS");
    InputStream in = ProtocolHost.class.getResourceAsStream("/ssl.keystore");
    if (in == null)
      throw new Exception("ssl.keystore");
    try {
      keyStore.load(in, PASSWORD);
    } finally {
      in.close();
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, PASSWORD);

    // servers are checked against the trusted certificates of the Java runtime
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    socketFactory = context.getServerSocketFactory();
    sslFactory = context.getSocketFactory();
  }
}
