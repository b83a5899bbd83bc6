package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Handles the control connection of a FTP session. The RETR
 * commands start a binary download.
 */
public class FtpConnection extends CacheResponse {

  public BufferedReader controlReader;
  public OutputStream controlOut;

  public String passiveHost;
  public int passivePort;

  public int serverType; // UNIX / Windows
  public SocketTransfer dataTransfer;



  public FtpConnection(ServerConfig proxySettings) {
    super(proxySettings);
  }

  public final void closeAfterContent() {
  }


/**
 * Closes the connection.
 */
  public final void close() {
      // Each step has its own try, so a dead socket still lets the remaining streams close; QUIT
      // may fail when the server has already hung up.
      try {
        sendCommand(new StringBuffer("QUIT"));
      } catch (Exception ce) {
      }

      try {
        if (controlReader != null)
          controlReader.close();
      } catch (Exception ce) {
      }

      try {
        if (controlOut != null)
          controlOut.close();
    } catch (Exception ce) {
    }

    try {
        if (socket != null) socket.close();
      } catch (Exception ce) {
      }


      // A null socket makes the next sendRequest open and log in again; serverType -1 makes
      // getFileInfo skip the listing until SYST runs again.
      socket = null;
      lastHost = null;
      lastPort = -1;
    serverType = -1;
  }


  public String lastHost;
  public int lastPort;

  public final boolean isType(int type) {
    // 3 identifies this class; HttpConnection answers 1 and HttpsConnection 2.
    if (3 == type)
      return true;
    return false;
  }


/**
 * Tries to send the request to the FTP server. Before
 * sending it tries to open a connection. If the server
 * has disconnected, it tries to reopen it once.
 */
  public final boolean sendRequest(HttpRequest request, String host, int port) throws Exception {

    this.request = request;
    url = request.getUrl();

    // A kept control connection is reused only for the same host and port.
    if (socket != null && (port != lastPort || !host.equals(lastHost))) {
      close();
    }

    if (socket == null) {
      // open connection with login
      openAndLogin(host, port);
    }

    // CWD also tests the kept connection. If it fails, the session is reopened once and the CWD
    // retried; a second failure propagates.
    try {

      // switch working directory
      sendCommand(new StringBuffer(100).append("CWD ").append(url.getPath()));
      readReply();

    } catch (Exception e) {
      close();
      openAndLogin(host, port);
      sendCommand(new StringBuffer(100).append("CWD ").append(url.getPath()));
      readReply();

    }

    // SYST runs on every request, after CWD, so serverType is known before setupResponseHeaders
    // lists the file.
    detectServerType();
    setupResponseHeaders();

    return true;
  }


  /**
   * Opens the control connection and logs in with the user and password of the url.
   * @throws Exception
   */
  private void openAndLogin(String host, int port) throws Exception {
    // The greeting is read before USER is sent. Each readReply throws on a 4xx or 5xx reply, so a
    // rejected login aborts the request.
    socket = new Socket(host, port);
    lastHost = host;
    lastPort = port;
    controlReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    controlOut = socket.getOutputStream();
    // login
    readReply();
    sendCommand(new StringBuffer(50).append("USER ").append(url.getUser()));
    readReply();
    sendCommand(new StringBuffer(50).append("PASS ").append(url.getPassword()));
    readReply();
  }

  private void setupResponseHeaders() {
    // A directory gets status 399 and no length.
    if (url.getFileName() == null) { // directory
      response = new HttpResponse(0, 399);
      response.addHeader("connection", "close");

    } else { // file
      response = new HttpResponse(0, 200);

      // check if file exists and set content length
      NamedItem fe = getFileInfo();
      // Without a matching, non-empty listing entry the length stays unknown and the connection
      // closes after the content.
      if (fe == null || fe.size <= 0 || !url.getFileName().equals(fe.name)) {
        response.addHeader("connection", "close");
        return;

      }
      // Keep-alive follows the client request only when the length is known.
      boolean keepAlive = request.headerEquals("connection", "keep-alive");
      response.addHeader("connection", keepAlive ? "keep-alive" : "close");
      response.setContentLength(fe.size);
      response.addHeader("content-length", fe.size);
      if (fe.date != null) {
        response.addHeader("last-modified", fe.date);
        response.setLastModified(fe.date);
      }
    }
  }

  /**
   * Opens a data connection to get the directory listing and parses it.
   */
  public final NamedItem[] listDirectory() throws Exception {
    // An unknown type falls back to NLST, which lists names only; types 2 and 3 use LIST.
    if (serverType == 0)
      serverType = 1;

    sendCommand(new StringBuffer().append("TYPE A"));
    readReply();
    sendCommand(new StringBuffer().append("PASV"));
    readReply();

    ContentResult content = new ContentResult();
    // The transfer must exist before LIST or RETR is sent, because readReply runs it when the 150
    // or 125 reply arrives. passiveHost and passivePort come from the PASV reply just read.
    dataTransfer = new SocketTransfer(passiveHost, passivePort, content); // parse listing content
    sendCommand(new StringBuffer(20).append(serverType == 1 ? "NLST" : "LIST"));
    readReply();

    if (dataTransfer != null) {
      response.setContentLength(dataTransfer.count);
      dataTransfer = null;
    }

    DirectoryListingParser dirParser = new DirectoryListingParser();
    content.setCharset("US-ASCII");
    NamedItem[] list = dirParser.parseListing(serverType, content.toString());
    return list;
  }

  private NamedItem getFileInfo() {
    try {
      // serverType 0 (unknown) or -1 (closed) skips the listing.
      if (serverType <= 0)
        return null;
      sendCommand(new StringBuffer().append("TYPE A"));
      readReply();
      sendCommand(new StringBuffer().append("PASV"));
      readReply();
      ContentResult content = new ContentResult();
      dataTransfer = new SocketTransfer(passiveHost, passivePort, content); // parse listing content
      // Listing a single file gives one line to parse; any failure yields null, so the caller
      // sends no length.
      sendCommand(new StringBuffer(20).append("LIST ").append(url.getFileName()));
      readReply();
      dataTransfer = null;
      content.setCharset("US-ASCII");
      String line = content.toString();
      return line == null || line.length() <= 0 ? null 
          :  new DirectoryListingParser().parseLine(serverType, line); 
    }
    catch (Exception e) {
      return null;
    }
  }


  /**
  * Checks if the FTP server supports WinNT or UNIX commands (like LIST)
  */
  private void detectServerType() {
    serverType = 0; // 0 = unknown, 2 = unix, 3 = windows nt
    try {
      sendCommand(new StringBuffer().append("SYST"));
      String line = readReply();
      if (line == null || line.length() <= 4)
        return;

      // substring(4) drops the three-digit code and the space, e.g. "215 UNIX Type: L8" gives
      // "UNIX Type: L8". Errors leave serverType 0.
      String osString = line.substring(4);
      if (osString.startsWith("UNIX Type: L8")) // Unix Format
        serverType = 2;
      else
      if (!osString.startsWith("Windows_NT"))
        return;
      else
        serverType = 3; // WinNT Format
    } catch (Exception e) {
    }
  }


/**
 * Opens a data connection and writes the file content to the given stream.
 */
  public final void writeContent(OutputStream os) throws Exception {
    sendCommand(new StringBuffer().append("TYPE I"));
    readReply();

    sendCommand(new StringBuffer().append("PASV"));
    readReply();

    dataTransfer = new SocketTransfer(passiveHost, passivePort, os); // write content
    sendCommand(new StringBuffer(100).append("RETR ").append(url.getFileName()));
    readReply();

    if (dataTransfer == null)
      return;

    response.setContentLength(dataTransfer.count);
    dataTransfer = null;
  }

  public final void cacheContent()
      throws Exception {
    sendCommand(new StringBuffer().append("TYPE I"));
    readReply();

    sendCommand(new StringBuffer().append("PASV"));
    readReply();
    OutputStream os = super.openOutputStream();
    dataTransfer = new SocketTransfer(passiveHost, passivePort, os);
    sendCommand(new StringBuffer(100).append("RETR ").append(url.getFileName()));
    readReply();

    if (dataTransfer == null) {
      return;
    }

    // The length is known only after the transfer, so the cached header is written after the body.
    response.setContentLength(dataTransfer.count);
    super.writeResponse(os);
    dataTransfer = null;
  }


/**
 * Opens a data connection and writes the file content to the cache
 * and to the given stream.
 */
  public final void writeAndCacheContent(OutputStream os) throws Exception {
    sendCommand(new StringBuffer().append("TYPE I"));
    readReply();

    sendCommand(new StringBuffer().append("PASV"));
    readReply();

    // One transfer writes to the cache and to the client stream in a single pass.
    OutputStream cos = super.openOutputStream();
    dataTransfer = new SocketTransfer(passiveHost, passivePort, cos, os);
    // cached
    sendCommand(new StringBuffer(100).append("RETR ").append(url.getFileName()));
    readReply();

    if (dataTransfer == null) {
      return;
    }

    response.setContentLength(dataTransfer.count);
    super.writeResponse(cos);
    dataTransfer = null;
  }

/**
 * Opens a data connection and returns the file content.
 */
  public final ContentResult parseDocument() throws Exception {

    sendCommand(new StringBuffer().append("TYPE I"));
    readReply();

    sendCommand(new StringBuffer().append("PASV"));
    readReply();

    ContentResult content = new ContentResult();
    dataTransfer = new SocketTransfer(passiveHost, passivePort, content); // not cached
    sendCommand(new StringBuffer(100).append("RETR ").append(url.getFileName()));

    readReply();
    if (dataTransfer != null) {
      response.setContentLength(dataTransfer.count);
      dataTransfer = null;
    }

    return content;
  }


/**
 * Opens a data connection, writes the file content to the cache
 * and returns it.
 */
  public final ContentResult parseAndCacheDocument() throws Exception {
    sendCommand(new StringBuffer().append("TYPE I"));
    readReply();

    sendCommand(new StringBuffer().append("PASV"));
    readReply();

    ContentResult content = new ContentResult();
    OutputStream cos = super.openOutputStream();
    dataTransfer = new SocketTransfer(passiveHost, passivePort, cos, content); // cached

    sendCommand(new StringBuffer(100).append("RETR ").append(url.getFileName()));
    readReply();
    if (dataTransfer != null) {
      response.setContentLength(dataTransfer.count);
      super.writeResponse(cos);
      dataTransfer = null;
    }

    return content;
  }

  private String readReply() throws Exception {
    String line = null;
    // Stays 500 if the stream ends before a final reply line, so a lost connection throws.
    int code = 500;
    while ((line = controlReader.readLine()) != null) {
      // according to FTP protocoll, the last line starts with a 3-digit code followed by a space
      if (line.length() < 4 || line.charAt(3) != ' ') // continue
        continue;

      // Only final lines reach here; a non-numeric code skips the line.
      String codeString = line.substring(0, 3);
      try {
        code = Integer.parseInt(codeString);

        // Positive completion reply
        if (code == 221 || code == 200) {
          break;
        }

        // Positive Preliminary and Mark reply
        if (code == 150 || code == 125) {
          // Start background transfer and wait next line
          dataTransfer.run();
          // The transfer has run on this thread; the loop keeps reading for the 226 that ends it.
          continue;
        }

        // Positive Completion reply
        if (code == 226) {
          // End of background transfer
          break;
        }

        // parse PASV reply "227 Entering Passive Mode (192,168,0,1,5,84)."
        if (code == 227) {
          // Six numbers h1..h4,p1,p2 give host h1.h2.h3.h4 and port p1 * 256 + p2; e.g. ...,5,84
          // gives 5 << 8 | 84 = 1364.
          int start = line.indexOf('(') + 1;
          int end = line.indexOf(')', start);
          StringTokenizer st = new StringTokenizer(line.substring(start, end), ",");
          passiveHost = new StringBuffer().append(st.nextToken())
              .append('.').append(st.nextToken())
              .append('.').append(st.nextToken())
              .append('.').append(st.nextToken()).toString();
          passivePort = Integer.parseInt(st.nextToken()) << 8 | Integer.parseInt(st.nextToken());
          break;
        }

        // Transient (4xx) or permanent (5xx) negative reply
        if (code >= 400 && dataTransfer != null) {
          // A failed command leaves no transfer to run; the code then throws below.
          dataTransfer = null; // not alive anymore
        }
      } catch (NumberFormatException e) {
        continue;
      }

      // Any other code, such as 220, 230, 250, 331 or 215, ends the read and returns the line.
      break;
    }

    if (code >= 400) {
      // substring(4) drops the code and the space from the message.
      String detail = line == null || line.length() <= 4 ? "FTP-Error" : line.substring(4);
      throw new SettingsException(code, detail, null);
    }

    return line;
  }



  private void sendCommand(StringBuffer command) throws IOException {
    // Appends CRLF to the given buffer, which is changed, and encodes with the platform default
    // charset.
    controlOut.write(command.append("\r\n").toString().getBytes());
    controlOut.flush();
  }

}
