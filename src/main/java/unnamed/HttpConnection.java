/*
 * Carries one HTTP exchange over a socket that later requests to the same host and port can reuse.
 * sendRequest stores the request and its URL, then connectTo opens or reuses the socket, writes
 * the request and parses the response head, reopening and retrying once when a stage fails.
 * readResponse turns the headers into a content length code (positive byte count, 0 for no body,
 * -1 or -2 for read to end), and every body method reads by that code, sending the body to a
 * client stream, to the stream from openOutputStream, or into memory. The mustClose flag, set by
 * readResponse and by any failed body read, decides whether the next connectTo may keep the
 * socket.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class HttpConnection extends CacheResponse {


  /**
   * Target of the open socket; connectTo compares it with the requested target to decide on reuse,
   * and close resets it to null and -1.
   */
  public String host;
  public int port;

  public OutputStream out;
  public ChunkedInputStream lineReader;

  /**
   * When true, the next connectTo closes the socket first, even if the host and port match.
   */
  public boolean mustClose;



  public HttpConnection(ServerConfig proxySettings) {
    super(proxySettings);
  }

  
  public final ChunkedInputStream getLineReader() {
    return lineReader;
  }

  /**
   * Each close runs in its own try so that one failure does not skip the rest; clearing socket,
   * host and port makes the next connectTo open a fresh connection.
   */
  public final void close() {
    try {
      if (lineReader != null)
        lineReader.close();
    }
    catch (Exception ce) {
    }

    try {
      if (out != null)
        out.close();
    }
    catch (Exception ce) {
    }

    try {
      if (socket != null) {
        socket.close();
      }
    }
    catch (Exception ce) {
    }

    lineReader = null;
    out = null;
    socket = null;
    host = null;
    port = -1;
  }


  /**
   * Overridable hook used by openConnection; a null host fails with an exception that has no
   * message.
   */
  public Socket openSocket(String host, int port) throws Exception {
    if (host == null)
      throw new Exception((String) null);
    return new Socket(host, port);
  }

  public String getConnectionHeader() {
    return response.getHeaderLowerCase("connection");
  }

  /**
   * Returns true when a new socket was opened at any stage, false when the existing one served the
   * whole exchange; a failed connect, write or response read closes the socket, reopens it and
   * repeats from that stage, and a second failure propagates.
   */
  public final boolean connectTo(String host, int port) throws Exception {
    boolean connected = false; // new connection
    if (socket != null && (mustClose || port != this.port || !host.equals(this.host))) {
      close();
    }

    try {
      if (socket == null) {
        connected = true; // no socket
        openConnection(host, port);
      } else {
        // A reused socket's reader is reset before the next exchange; if this throws, the catch
        // below treats it like a failed open.
        lineReader.reset();
      }
    }
    catch (Exception e) { // socket open exception
      connected = true;
      close();
      openConnection(host, port);
    }
  
    try {
      writeRequest();
    } catch (Exception e) { // IO exception
      connected = true;
      close();
      openConnection(host, port);
      writeRequest();
    }

    try {
      readResponse();
    }
    catch (Exception e) {
      // A failed response read also covers a reused socket that the server had already dropped, so
      // the request is written again before reading.
      close();
      openConnection(host, port);
      writeRequest();

      readResponse();
      connected = true;
    }

  

    return connected;
  }



  private void openConnection(String host, int port) throws Exception {
    socket = openSocket(host, port);
    this.host = host;
    this.port = port;
    out = socket.getOutputStream();
    lineReader = new ChunkedInputStream(socket.getInputStream());
  }
  



  public boolean sendRequest(HttpRequest request, String host, int port) throws Exception {
    this.request = request;
    url = request.getUrl();
    return connectTo(host, port);
  }

  public boolean isType(int type) {
    if (1 == type)
      return true;
    return false;
  }

  /**
   *
   * @param outputStream OutputStream
   * @throws Exception
   */
  public final void writeContent(OutputStream outputStream) throws Exception {
    copyBody(outputStream);
    outputStream.flush();
  }

  /**
   * Content length 0 reads nothing; -1 and -2 both read until end of stream and then record the
   * real byte count in the response.
   */
  private void copyBody(OutputStream outputStream) throws Exception {
    try {
      int blen = buffer.length;
  
      int read;
      int totalRead = 0;
      int contentLength = response.getContentLength();
      if (contentLength > 0) { // with content
        while (totalRead < contentLength && (read = lineReader.read(buffer, blen)) != -1) {
          totalRead += read;
          outputStream.write(buffer, 0, read);
        }
  
      } else if (contentLength == 0) { // no content

      } else { // contentLength < 0 // read to end
        while ((read = lineReader.read(buffer, blen)) != -1) {
          totalRead += read;
          outputStream.write(buffer, 0, read);
        }
        response.setContentLength(totalRead);
      }
  
      // Only chunked bodies are followed by trailer lines, which processHeaders merges into the
      // response.
      if (!lineReader.isChunked()) {
        return;
      }
  
      processHeaders();
    } catch (Exception e) {
      // A failed body read leaves the socket at an unknown position, so it is marked for closing
      // before rethrowing.
      mustClose = true;
      throw e;
    }
  }


  /**
   * Copies data from the server input to the cache output.
   *
   * @throws Exception
   */
  public final void cacheContent() throws Exception {

    OutputStream outputStream = super.openOutputStream();
    copyBody(outputStream);
    super.writeResponse(outputStream);
  }

  /**
   * Read from server and write to client and cache at same time
   *
   * @param outputStream OutputStream
   * @throws Exception
   */
  public final void writeAndCacheContent(OutputStream outputStream) throws Exception {
    // Reads the body once and copies each block to both the cache and the client, with the same
    // length rules as copyBody.
    try {
      int blen = buffer.length;
  
      int read;
      int totalRead = 0;
      OutputStream cos;
      int contentLength = response.getContentLength();
      try {
        // If the cache stream cannot be opened, the body still reaches the client through
        // writeContent.
        cos = super.openOutputStream(); // if exception, write content anyway
      } catch (Exception e) {
        writeContent(outputStream);
        return;
      } 
      if (contentLength > 0) { // with content
        while (totalRead < contentLength && (read = lineReader.read(buffer, blen)) != -1) {
          totalRead += read;
          // Each write failure is swallowed on its own, so a broken cache or client stream does
          // not stop the other copy or the read.
          try { cos.write(buffer, 0, read); } catch (Exception e) { /* not cached */ }
          try { outputStream.write(buffer, 0, read); } catch (Exception e) { }
        }
      } else if (contentLength == 0) { // no content

      } else { // contentLength < 0 // read to end
        while ((read = lineReader.read(buffer, blen)) != -1) {
          totalRead += read;
          try { cos.write(buffer, 0, read); } catch (Exception e) { /* not cached */ }
          try { outputStream.write(buffer, 0, read); } catch (Exception e) { }
        }
        response.setContentLength(totalRead);
      }
  
      if (lineReader.isChunked()) {
        processHeaders();
      }
      super.writeResponse(cos);
      outputStream.flush();
    } catch (Exception e) {
      mustClose = true;
      throw e;
    }
  }

  /**
   * Only read from server and return content as bytes
   * @throws Exception
   */
  private byte[] readBodyBytes() throws Exception {
    // Returns exactly the body bytes; for a known length the array starts at min(contentLength,
    // buffer length) and grows toward the announced length.
    try {
      int totalRead = 0;
      int contentLength = response.getContentLength();
      byte[] content = null;
      if (contentLength > 0) { // with content
        int size = Math.min(contentLength, buffer.length);
        content = new byte[size];
        int read;
        while (totalRead < contentLength && (read = lineReader.readChunkedAt(content, totalRead, size - totalRead)) != -1) {
          totalRead += read;
          // Growth doubles the array, or jumps straight to contentLength when doubling would pass
          // it: with length 10000 and a 4096 buffer, 4096 goes to 8192 and then to 10000.
          if (totalRead == size && size < contentLength) { // grow up to the announced length
            int grown = size > contentLength - size ? contentLength : size << 1;
            byte[] big = new byte[grown];
            System.arraycopy(content, 0, big, 0, totalRead);
            content = big;
            size = grown;
          }
        }
        // A body that ends before its announced length is trimmed to the bytes actually read.
        if (totalRead != size) {
          byte[] exact = new byte[totalRead];
          System.arraycopy(content, 0, exact, 0, totalRead);
          content = exact;
        }
      }
      else if (contentLength == 0) { // no content
        content = new byte[0];

      }
      else { // contentLength < 0 // read to end
        // Read-to-end starts in the shared buffer and doubles it whenever a read fills it, e.g.
        // 4096 to 8192 for a 5000 byte body.
        byte[] b = buffer;
        int size = b.length;
        int blen = size;
        int read;
        while ((read = lineReader.readChunkedAt(b, totalRead, blen)) != -1) {
          totalRead += read;
          if (totalRead == size) { // overflow
            byte[] big = new byte[size <<= 1];
            System.arraycopy(b, 0, big, 0, totalRead);
            b = big;
          }
          blen = size - totalRead;
        }
        response.setContentLength(totalRead);
        // The grown array replaces the shared buffer so later reads start with the larger size;
        // the returned content is a trimmed copy.
        this.buffer = b;
        if (size != totalRead) {
          byte[] big = new byte[totalRead];
          System.arraycopy(b, 0, big, 0, totalRead);
          b = big;
        }
        content = b;

      }

      if (lineReader.isChunked()) {
        processHeaders();
      }

      return content;
    } catch (Exception e) {
      mustClose = true;
      throw e;
    }
  }

  public final ContentResult parseDocument() throws Exception {
    return new ContentResult(readBodyBytes(), response.getCharset());
  }

  /**
   * Caching here is best effort: any failure while writing the cache is ignored and the bytes are
   * still returned.
   */
  public final ContentResult parseAndCacheDocument() throws Exception {
    byte[] bytes = readBodyBytes();
    try {
      OutputStream cos = super.openOutputStream();
      cos.write(bytes);
      super.writeResponse(cos);
    }
    catch (Exception e) {
      
    }
    return new ContentResult(bytes, response.getCharset());
  }

  /**
   * Reads lines until readLine returns null; a trailer of connection: close marks the socket for
   * closing.
   */
  private void processHeaders() throws Exception {
    String line;
    while ((line = lineReader.readLine()) != null) {
      response.addHeaderLine(line);
    }
    if (!mustClose && response.headerEquals("connection", "close")) {
      mustClose = true;
    }
  }


  private void readResponse()
      throws Exception {

    // Read the first line of response to create a HttpServerResponse
    String line = lineReader.readLine();

    // A missing status line fails the read, which lets connectTo reopen and retry.
    if (line == null) {
      throw new Exception((String) null);
    }

    // Create a server response with the first response line
    response = new HttpResponse(line);

    // Read remaining header-lines and parse them into the response
    while ((line = lineReader.readLine()) != null) {
      response.addHeaderLine(line);
    }

    int responseStatusCode = response.getStatusCode();
    // A 100 Continue head is discarded and the next head is parsed in its place by a recursive
    // call.
    if (responseStatusCode == 100) { //Continue
      readResponse();
      return;
    }

    // set last-modified date
    String lastModified = response.getHeaderValue("last-modified");
    if (lastModified == null) {
      lastModified = response.getHeaderValue("date");
    }
    response.setLastModified(lastModified);

    // Remove cookie-header if cookies disabled
    if (!settings.cookiesFromServer) {
      response.removeHeader("set-cookie");
    }

    // if gzip is used, unwrap it and drop the content-length
    boolean gzipped = response.headerEquals("content-encoding", "gzip");
    
    // A gzip body is unpacked by the reader, so its encoding and length headers no longer describe
    // what is passed on; the original length goes to wrapWithGzip and the connection is forced to
    // close.
    if (gzipped) {
      response.setHeader("connection", "close");
      response.removeHeader("content-encoding");
      lineReader.wrapWithGzip(response.getIntHeader("content-length", -1));
      response.removeHeader("content-length");
    }
    

    boolean persistentClient = request.headerEquals("connection", "keep-alive");
    
    String connection = getConnectionHeader();
    boolean persistentServer;
    if (connection == null) { // Header is missing
      // With no connection header, a response for which isVersion(2) holds defaults to close and
      // any other to keep-alive, and the header is added to match.
      if (response.isVersion(2)) {
        persistentServer = false; // default
        response.addHeader("connection", "close"); // add missing header-line
      } else {
        persistentServer = true; // default
        response.addHeader("connection", "keep-alive"); // add missing header-line
      }
      response.removeHeader("keep-alive");
    } else if ("close".equals(connection)) {
      persistentServer = false;
    } else if ("keep-alive".equals(connection)) {
      persistentServer = true;
      response.removeHeader("keep-alive");
    } else { // not keep-alive, not close -> correcting header
      persistentServer = false;
      response.setHeader("connection", "close");
    }

    int contentLength;
    String contentLengthValue = response.getHeaderValue("content-length");
    // A missing or unparsable content-length becomes -2, which the body readers treat as read to
    // end.
    if (contentLengthValue == null) { // missing header
      contentLength = -2; // unknown
    } else {
      try {
        contentLength = Integer.parseInt(contentLengthValue);
      } catch (Exception e) {
        contentLength = -2; // unknown
      }
    }

    // if chunked-encoding, set content-length = -1
    if (response.headerEquals("transfer-encoding", "chunked")) {
      // On a persistent connection chunked bodies use -1; otherwise the chunked header is dropped,
      // the length is unknown and the connection is forced to close.
      if (persistentServer) {
        contentLength = -1; // read to end
      } else {
        contentLength = -2; // unknown
        response.setHeader("connection", "close");
        response.removeHeader("transfer-encoding");
      }
      response.removeHeader("content-length");

      lineReader.markChunked();
    }

    // length of response content (-2 unknown, -1 readToEnd, 0 noContent)
    response.setContentLength(contentLength);

    // 301, 303 and 307 are all passed on as 302.
    if (responseStatusCode == 301 || responseStatusCode == 303 || responseStatusCode == 307) {
      // 301 Moved Permanently
      // 303 See Other
      // 307 Temporary Redirect
      responseStatusCode = 302;
      response.setStatusCode(responseStatusCode);
    }
    
    super.parseContentType();
  

    // Cacheable means 200 or 404 with a known or chunked length (-2 excluded), or any 302 or 304.
    boolean validCacheCode =
        (contentLength >= -1 && (responseStatusCode == 200 || responseStatusCode == 404))
        || responseStatusCode == 302 // redirections
        || responseStatusCode == 304 // Not Modified
    ;

    // The socket stays open only when client and server both ask for keep-alive and the response
    // is cacheable.
    if (persistentClient) {
      if (persistentServer) {
        if (validCacheCode) {
          mustClose = false;
          return;
        } else {
          mustClose = true;
          response.setHeader("connection", "close");
        }
      } else { // !persistentServer
        // Here the client is still told keep-alive while the server socket is marked for closing.
        if (validCacheCode) {
          mustClose = true;
          response.setHeader("connection", "keep-alive");
        } else {
          mustClose = true; // close connection
          response.setHeader("connection", "close");
        }
      }
    } else { // !persistentClient
      mustClose = true; // close connection
      response.setHeader("connection", "close");
    }
  }



  private void writeRequest() throws IOException {

    // Any connection value other than close or keep-alive, or a missing one, is sent as close.
    String connection = request.getHeaderValue("connection");
    if (connection == null) {
      request.addHeader("connection", "close");
    }
    else if ("close".equals(connection) || "keep-alive".equals(connection)) {
    }
    else {
      request.setHeader("connection", "close");
    }


    out.write(request.toBytesFull());
    out.flush();
  }

  /**
   * Without length or chunking headers the client reads until the connection closes, so the socket
   * is marked to close after this body.
   */
  public final void closeAfterContent() {
    response.setHeader("connection", "close");
    response.removeHeader("content-length");
    response.removeHeader("transfer-encoding");
    mustClose = true;
  }

}
