/*
 * VendorServer - stand-in for the vendor's web server, for tries and tests only.
 *
 * MM3-WebAssistant talks to its maker's web server for two things: the mail CGI
 * (POST /cgi-bin/mailmanager.pl, behind the contact form and the evaluation
 * registration) and the update files (update.txt and the update zip). This small
 * HTTP/1.0 server answers both on this machine, so no try ever dials a vendor host.
 *
 *   java stubs/VendorServer.java PORT FOLDER
 *
 * The program reaches it through its existing upstream HTTP proxy setting (surf set:
 * isProxyHttp=yes, proxyHttpHost=127.0.0.1, proxyHttpPort=PORT), so requests arrive
 * with absolute URIs as a proxy receives them (origin-form works too); the host in
 * the URI is ignored.
 *
 * - POST .../cgi-bin/mailmanager.pl: appends the form (one "name=value" line per field,
 *   URL-decoded, after a "--- date path" line) to FOLDER/mail.txt and answers
 *   302 with Location = the form's "redirect" value (400 if it has none).
 * - GET and HEAD: serve a file from FOLDER with Content-Length; the path part after
 *   ".../update/" names it (e.g. FOLDER/update.txt, FOLDER/en/MM3-WebAssistant.zip),
 *   otherwise the whole path. 404 if there is no such file.
 *
 * JDK only. main() returns after the server is listening; stop() closes it.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;

public class VendorServer implements Runnable {

  private static ServerSocket server;
  private static File folder;

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: java stubs/VendorServer.java PORT FOLDER");
      System.exit(2);
    }
    folder = new File(args[1]);
    server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(new VendorServer(null), "VendorServer");
    t.start();
    System.out.println("VendorServer on 127.0.0.1:" + server.getLocalPort() + ", folder " + folder.getAbsolutePath());
  }

  public static void stop() throws IOException {
    if (server != null) server.close();
  }

  private final Socket socket;

  private VendorServer(Socket socket) {
    this.socket = socket;
  }

  public void run() {
    if (socket == null) {
      // accept loop
      try {
        while (true) {
          Socket s = server.accept();
          new Thread(new VendorServer(s), "VendorServer-connection").start();
        }
      } catch (IOException closed) {
      }
      return;
    }
    try {
      handle(socket.getInputStream(), socket.getOutputStream());
    } catch (Exception e) {
      System.err.println("VendorServer: " + e);
    } finally {
      try { socket.close(); } catch (IOException e) {}
    }
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuffer b = new StringBuffer();
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      if (c != '\r') b.append((char) c);
    }
    return (c == -1 && b.length() == 0) ? null : b.toString();
  }

  private static void handle(InputStream in, OutputStream out) throws Exception {
    String line = readLine(in);
    if (line == null) return;
    String[] parts = line.split(" ");
    if (parts.length < 2) {
      answer(out, "400 Bad Request", null, null, true);
      return;
    }
    String method = parts[0].toUpperCase();
    String path = parts[1];
    if (path.startsWith("http://") || path.startsWith("https://")) {
      int slash = path.indexOf('/', path.indexOf("//") + 2);
      path = slash == -1 ? "/" : path.substring(slash);
    }
    int q = path.indexOf('?');
    if (q != -1) path = path.substring(0, q);

    int length = -1;
    boolean chunked = false;
    while ((line = readLine(in)) != null && line.length() > 0) {
      int colon = line.indexOf(':');
      if (colon == -1) continue;
      String name = line.substring(0, colon).trim().toLowerCase();
      String value = line.substring(colon + 1).trim();
      if (name.equals("content-length")) length = Integer.parseInt(value);
      if (name.equals("transfer-encoding") && value.toLowerCase().indexOf("chunked") != -1) chunked = true;
    }

    if (method.equals("POST") && path.endsWith("/cgi-bin/mailmanager.pl")) {
      byte[] body = chunked ? readChunked(in) : readBody(in, length);
      String form = new String(body, "ISO-8859-1");
      StringBuffer record = new StringBuffer();
      record.append("--- ").append(new Date()).append(' ').append(path).append('\n');
      String redirect = null;
      String[] fields = form.split("&");
      for (int i = 0; i < fields.length; i++) {
        if (fields[i].length() == 0) continue;
        int eq = fields[i].indexOf('=');
        String name = URLDecoder.decode(eq == -1 ? fields[i] : fields[i].substring(0, eq), "ISO-8859-1");
        String value = eq == -1 ? "" : URLDecoder.decode(fields[i].substring(eq + 1), "ISO-8859-1");
        record.append(name).append('=').append(value).append('\n');
        if (name.equals("redirect")) redirect = value;
      }
      record.append('\n');
      synchronized (VendorServer.class) {
        folder.mkdirs();
        FileOutputStream f = new FileOutputStream(new File(folder, "mail.txt"), true);
        f.write(record.toString().getBytes("UTF-8"));
        f.close();
      }
      if (redirect == null || redirect.length() == 0) {
        answer(out, "400 Bad Request", null, null, true);
      } else {
        answer(out, "302 Found", "Location: " + redirect, null, true);
      }
      return;
    }

    if (method.equals("GET") || method.equals("HEAD")) {
      String name = path;
      int u = name.lastIndexOf("/update/");
      name = u != -1 ? name.substring(u + 8) : name.substring(1);
      File file = new File(folder, name);
      if (name.length() == 0 || name.indexOf("..") != -1 || !file.isFile()) {
        answer(out, "404 Not Found", null, null, !method.equals("HEAD"));
        return;
      }
      byte[] data = readFile(file);
      String type = name.endsWith(".zip") ? "application/zip" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
      answer(out, "200 OK", "Content-Type: " + type, data, method.equals("GET"));
      return;
    }
    answer(out, "501 Not Implemented", null, null, true);
  }

  private static void answer(OutputStream out, String status, String header, byte[] data, boolean withBody) throws IOException {
    if (data == null) data = new byte[0];
    StringBuffer h = new StringBuffer();
    h.append("HTTP/1.0 ").append(status).append("\r\n");
    h.append("Server: VendorServer (stand-in)\r\n");
    if (header != null) h.append(header).append("\r\n");
    h.append("Content-Length: ").append(data.length).append("\r\n");
    h.append("Connection: close\r\n\r\n");
    out.write(h.toString().getBytes("ISO-8859-1"));
    if (withBody) out.write(data);
    out.flush();
  }

  private static byte[] readBody(InputStream in, int length) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    while ((length < 0 || b.size() < length) && (c = in.read()) != -1) b.write(c);
    return b.toByteArray();
  }

  private static byte[] readChunked(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    String line;
    while ((line = readLine(in)) != null) {
      int semi = line.indexOf(';');
      int size = Integer.parseInt((semi == -1 ? line : line.substring(0, semi)).trim(), 16);
      if (size == 0) break;
      for (int i = 0; i < size; i++) {
        int c = in.read();
        if (c == -1) return b.toByteArray();
        b.write(c);
      }
      readLine(in);
    }
    return b.toByteArray();
  }

  private static byte[] readFile(File file) throws IOException {
    FileInputStream f = new FileInputStream(file);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = f.read(buf)) > 0) b.write(buf, 0, n);
    f.close();
    return b.toByteArray();
  }
}
