/*
 * Opens a TCP connection at construction and, in run, reads the socket's input until the end of
 * the stream. The constructor used fixes the mode: 1 copies to one stream, 2 copies to two
 * streams, 3 buffers everything into a ContentResult, and 5 buffers into the sink and then also
 * writes the bytes to the output. Nothing is sent to the peer. run swallows errors and then closes
 * the input and the socket, so each instance carries out one transfer.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Transfers an entire body, or bounces the content off to
 * another stream.
 */
public class SocketTransfer {

  public Socket socket;
  public InputStream input;
  public OutputStream output;
  public OutputStream second;
  public ContentResult sink;
  public int mode;
  /**
   * Bytes read from the socket so far; in the buffering modes it is also the fill level of the
   * buffer.
   */
  public int count = 0;

  /**
   * Connects immediately, so connection failures propagate out of every public constructor.
   */
  private SocketTransfer(String host, int port, int mode) throws Exception {
	this.mode = mode;
	socket = new Socket(host, port);
	input = socket.getInputStream();
  }

  private final void closeAll() {
	try {input.close();}
	catch (Exception ignored) {}
	try {socket.close();}
	catch (Exception ignored) {}
	// Setting socket to null marks the transfer as finished.
	socket = null;
  }

  public SocketTransfer(String host, int port, OutputStream dest)
	  throws Exception {
	this(host, port, 1);
	output = dest;
  }

  public SocketTransfer(
	  String host, int port, OutputStream dest, OutputStream second)
	  throws Exception {
	this(host, port, 2);
	output = dest;
	this.second = second;
  }

  public SocketTransfer(
	  String host, int port, OutputStream dest, ContentResult sink)
	  throws Exception {
	this(host, port, 5);
	output = dest;
	this.sink = sink;
  }

  public SocketTransfer(String host, int port, ContentResult sink) throws Exception {
	this(host, port, 3);
	this.sink = sink;
  }

  private final void pipeToOutput() throws Exception {
	byte[] buf = new byte[32768];
	int len;
	while ((len = input.read(buf, 0, 32768)) != -1) {
	  count += len;
	  output.write(buf, 0, len);
	}
	output.flush();
  }

  /**
   * Write errors on either destination are ignored, so a failing stream does not stop the other,
   * though a failing flush still ends the transfer.
   */
  private final void pipeToOutputs() throws Exception {
	byte[] buf = new byte[32768];
	int len;
	while ((len = input.read(buf, 0, 32768)) != -1) {
	  count += len;
	  try {output.write(buf, 0, len);}
	  catch (Exception ignored) {;}
	  try {second.write(buf, 0, len);}
	  catch (Exception ignored) {;}
	}
	output.flush();
	second.flush();
  }

  /**
   * The buffer doubles each time it fills (32768, then 65536, then 131072), so the requested
   * length is never zero. At the end the array is trimmed to exactly count bytes, unless it is
   * exactly full, and the sink receives that array.
   */
  private final byte[] readIntoBuffer() throws Exception {
	byte[] buf = new byte[32768];
	int maxLen = 32768;
	int len = maxLen;
	int read;
	while ((read = input.read(buf, count, len)) != -1) {
	  // doubles the buffer once it is full
	  if ((count += read) == maxLen) {
		maxLen = count << 1;
		byte[] b = new byte[maxLen];
		System.arraycopy(buf, 0, b, 0, count);
		buf = b;
	  }
	  len = maxLen - count;
	}
	if (maxLen != count) {
	  byte[] b = new byte[count];
	  System.arraycopy(buf, 0, b, 0, count);
	  buf = b;
	}
	sink.setBytes(buf);
	return buf;
  }

  /**
   * Any other mode reads nothing, but the connection is still closed; after an error, count shows
   * how far the transfer got.
   */
  public final void run() {
	try {
	  switch (mode) {
		case 1:
		  pipeToOutput();
		  break;
		case 2:
		  pipeToOutputs();
		  break;
		case 5:
		  byte[] buf = readIntoBuffer();
		  output.write(buf, 0, count);
		  output.flush();
		  break;
		case 3:
		  buf = readIntoBuffer();
		  break;
	  }
	}
	catch (Exception ignored) {}
	closeAll();
  }

}
