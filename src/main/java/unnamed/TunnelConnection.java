package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A decrypted connection of the local SSL server, seen by a
 * ProxyConnection as a browser connection. The browser sends its
 * requests with the path only ("GET /a.html", "host: www.x.de");
 * the head of each request is rewritten to the form the proxy
 * fetches with HttpsConnection:
 * "GET http://surfhelper.example.www.x.de/a.html".
 */
public class TunnelConnection extends Socket {

  /**
   * Every Socket method shown here delegates to this wrapped socket; only getInputStream returns
   * something else, the rewriting stream.
   */
  public Socket socket;
  public InputStream input;

  public TunnelConnection(Socket socket) throws IOException {
    this.socket = socket;
    input = new RequestInput(socket.getInputStream());
  }

  public final InputStream getInputStream() {
    return input;
  }

  public final OutputStream getOutputStream() throws IOException {
    return socket.getOutputStream();
  }

  public final InetAddress getInetAddress() {
    return socket.getInetAddress();
  }

  public final InetAddress getLocalAddress() {
    return socket.getLocalAddress();
  }

  public final int getPort() {
    return socket.getPort();
  }

  public final int getLocalPort() {
    return socket.getLocalPort();
  }

  public final void setSoTimeout(int timeout) throws java.net.SocketException {
    socket.setSoTimeout(timeout);
  }

  public final boolean isClosed() {
    return socket.isClosed();
  }

  public final synchronized void close() throws IOException {
    socket.close();
  }

  /**
   * Rewrites the request line of a request head that names the path only.
   * Returns the head unchanged if it has no host header or an absolute URL.
   */
  public static String rewriteHead(String head) {
    // The request line ends at the first '\n'; a head without one is returned unchanged.
    int end = head.indexOf('\n');
    if (end == -1)
      return head;
    String line = head.substring(0, end);
    int posMethod = line.indexOf(' ');
    // Only a target that starts with '/' is rewritten, so a head already holding an absolute URL
    // passes unchanged and is never prefixed twice.
    if (posMethod == -1 || posMethod + 1 >= line.length() || line.charAt(posMethod + 1) != '/')
      return head;
    String host = headerValue(head, "host");
    if (host == null)
      return head;
    return new StringBuffer(head.length() + 50)
        .append(line.substring(0, posMethod + 1))
        .append("http://surfhelper.example.").append(host)
        .append(head.substring(posMethod + 1)).toString();
  }

  private static String headerValue(String head, String name) {
    // The search starts after the request line and compares trimmed names without case; the first
    // match wins, and null means no such header.
    int pos = head.indexOf('\n');
    while (pos != -1 && pos + 1 < head.length()) {
      int next = head.indexOf('\n', pos + 1);
      String line = next == -1 ? head.substring(pos + 1) : head.substring(pos + 1, next);
      int colon = line.indexOf(':');
      if (colon != -1 && line.substring(0, colon).trim().equalsIgnoreCase(name))
        return line.substring(colon + 1).trim();
      pos = next;
    }
    return null;
  }

  /**
   * Reads the decrypted stream request by request: the head (up to the
   * empty line) is rewritten, a body of content-length bytes passes as it is.
   */
  private static final class RequestInput extends InputStream {

    private final InputStream in;
    private byte[] head = new byte[0];
    private int headPos = 0;
    private int bodyLeft = 0;

    RequestInput(InputStream in) {
      this.in = in;
    }

    /**
     * Returns true while head or body bytes remain, otherwise reads the next head byte by byte;
     * false only when the stream ends before any byte.
     */
    private boolean fill() throws IOException {
      if (headPos < head.length || bodyLeft > 0)
        return true;
      StringBuffer sb = new StringBuffer(500);
      int c;
      while ((c = in.read()) != -1) {
        sb.append((char) c);
        int n = sb.length();
        // Stops at an empty line: "\n\n", "\n\r\n", or a lone "\n" or "\r\n" at the very start.
        if (c == '\n' && (n == 1 || sb.charAt(n - 2) == '\n'
            || (n >= 2 && sb.charAt(n - 2) == '\r' && (n == 2 || sb.charAt(n - 3) == '\n'))))
          break;
      }
      if (sb.length() == 0)
        return false;
      String text = sb.toString();
      // A blank-only chunk, such as a stray CRLF between requests, is passed on without rewriting
      // and without a body.
      if (text.trim().length() > 0) {
        text = rewriteHead(text);
        String length = headerValue(text, "content-length");
        try {
          // A missing or unparsable content-length means no body, so the next bytes are read as a
          // new head.
          bodyLeft = length == null ? 0 : Integer.parseInt(length);
        } catch (Exception e) {
          bodyLeft = 0;
        }
      }
      // Each char was read as one byte (0–255), so ISO-8859-1 turns the head back into the same
      // bytes; the added prefix is ASCII.
      head = text.getBytes("ISO-8859-1");
      headPos = 0;
      return true;
    }

    public int read() throws IOException {
      if (!fill())
        return -1;
      if (headPos < head.length)
        return head[headPos++] & 0xff;
      int c = in.read();
      if (c != -1)
        bodyLeft--;
      return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0)
        return 0;
      if (!fill())
        return -1;
      if (headPos < head.length) {
        int n = Math.min(len, head.length - headPos);
        System.arraycopy(head, headPos, b, off, n);
        headPos += n;
        return n;
      }
      // A body read never asks past bodyLeft, so the next request's head is never swallowed into a
      // body read.
      int n = in.read(b, off, Math.min(len, bodyLeft));
      if (n > 0)
        bodyLeft -= n;
      return n;
    }

    public void close() throws IOException {
      in.close();
    }
  }
}
