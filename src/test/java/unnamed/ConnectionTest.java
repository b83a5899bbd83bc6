/*
 * JUnit tests that drive ProxyConnection over real loopback sockets: each test accepts a socket
 * itself, hands it to a new ProxyConnection, then speaks HTTP, CONNECT, TLS or FTP to it and
 * checks the raw reply. setUp builds a fresh temporary application folder with a cache subfolder
 * and puts new Settings, ServerConfig and HistoryLog objects into the shared static AppState, so
 * each test starts from the same baseline. tearDown puts back the static licence status, icon
 * bytes, HTTPS socket factory and SslServer.ready flag and deletes the folder. Helpers build TLS
 * contexts from bundled keystores, run TLS origin servers and read heads and whole replies.
 */
package unnamed;

import static unnamed.ProxyTest.delete;
import static unnamed.ProxyTest.readAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.command.StaticReplyCommandHandler;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.command.CwdCommandHandler;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * The connection layer: HTTPS through CONNECT, the FTP
 * gateway and the "ls" cache browser. Each test hands a socket it accepted
 * itself to new ProxyConnection(socket) (the licence gate stays in
 * ProxyServerThread and SslServer); servers run on 127.0.0.1 only.
 */
public class ConnectionTest {

    static {
        // Runs once when the class loads, so the property is in place before the tests' own socket
        // calls.
        lookUpHostsLocally();
    }

    /** host names are looked up in a file of this machine only: no test asks a name server */
    static void lookUpHostsLocally() {
        // A property that is already set is kept, so a hosts file given on the command line wins.
        if (System.getProperty("jdk.net.hosts.file") != null)
            return;
        try {
            File hosts = File.createTempFile("hosts", ".txt");
            hosts.deleteOnExit();
            OutputStream o = new FileOutputStream(hosts);
            o.write("127.0.0.1 localhost\n".getBytes());
            o.close();
            System.setProperty("jdk.net.hosts.file", hosts.getPath());
        } catch (Exception e) {
            // Rethrown unchecked, which fails the class initialization and with it every test in
            // the class.
            throw new RuntimeException(e);
        }
    }

    File dir;
    File cache;
    ServerConfig config;
    Settings settings;
    /** trusts the shipped self-signed certificate; the test's TLS origin uses it too */
    SSLContext tls;
    String originRequest;
    /**
     * These copies of shared static state are taken when the instance is made; JUnit makes a new
     * instance for each test, so tearDown always restores what was there before that test.
     */
    byte[][] gifs = new byte[][] {AppIcons.gifs[14], AppIcons.gifs[15]};
    int licenceStatus = License.status;
    javax.net.ssl.SSLSocketFactory httpsFactory = HttpsConnection.sslSocketFactory;

    @Before
    public void setUp() throws Exception {
        // createTempFile reserves a unique name as a file; deleting it and making a directory of
        // that name gives a fresh folder for each test.
        dir = File.createTempFile("conntest", "");
        dir.delete();
        dir.mkdirs();
        cache = new File(dir, "cache");
        // AppState and Messages are static, so each test overwrites them here; the set's only
        // cache folder lies inside the temporary folder, so cached pages land where the tests
        // look.
        AppState.appDir = AppState.dataDir = dir;
        settings = new Settings();
        AppState.settings = Messages.settings = settings;
        config = new ServerConfig();
        config.cacheDirs = new File[] {cache};
        config.refresh();
        AppState.proxySettings = config;
        AppState.historyLog = new HistoryLog(null);

        tls = context("/ssl.keystore");
    }

    /** a TLS context with the key of the keystore that trusts its certificate */
    static SSLContext context(String keystore) throws Exception {
        // The keystore is loaded both as key material and as trust anchors, so a client and a
        // server built from contexts of the same keystore accept each other's certificate.
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = ConnectionTest.class.getResourceAsStream(keystore);
        ks.load(in, "webassistant".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "webassistant".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // A null SecureRandom lets the JDK use its default source.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    @After
    public void tearDown() {
        // The flag is static and one test sets it by hand, so it is cleared here before the next
        // test.
        SslServer.ready = false;
        HttpsConnection.sslSocketFactory = httpsFactory;
        AppIcons.gifs[14] = gifs[0];
        AppIcons.gifs[15] = gifs[1];
        License.status = licenceStatus;
        delete(dir);
    }



    /** reads a message head up to the empty line */
    static String readHead(InputStream in) throws Exception {
        // Reads one byte at a time so nothing past the empty line is consumed; the caller can go
        // on with the body or start TLS on the same stream. At end of stream it returns what it
        // has read.
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            if (sb.toString().endsWith("\r\n\r\n")) break;
        }
        return sb.toString();
    }

    /** a socket to a new ProxyConnection on a connection the test accepted */
    Socket proxy() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough because only this one
        // client connects, and the listener is closed right after the single accept.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket client = new Socket("127.0.0.1", listener.getLocalPort());
        Socket accepted = listener.accept();
        listener.close();
        // The proxy serves the accepted end on its own thread while the test keeps the client end;
        // the 15-second read timeout turns a stalled proxy into a SocketTimeoutException rather
        // than a stuck test.
        new ProxyConnection(accepted).start();
        client.setSoTimeout(15000);
        return client;
    }

    String get(String url) throws Exception {
        Socket client = proxy();
        // Proxy-Connection: close asks the proxy to end the connection after its reply, so readAll
        // can read up to end of stream.
        client.getOutputStream().write(("GET " + url + " HTTP/1.1\r\nHost: x\r\nProxy-Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
        client.getOutputStream().flush();
        String reply = new String(readAll(client.getInputStream()), "UTF-8");
        client.close();
        return reply;
    }

    /** a TLS origin on 127.0.0.1 that answers each request with the text until it is closed */
    ServerSocket tlsOrigin(final String text) throws Exception {
        // Each accepted connection gets exactly one reply and is then closed, so a client reading
        // to end of stream gets the full body.
        final ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                // The loop ends when a test closes the server socket: accept then throws, the
                // catch swallows it and isClosed turns true.
                while (!server.isClosed()) try {
                    Socket s = server.accept();
                    String head = readHead(s.getInputStream());
                    // Only the request line is kept, e.g. "GET /plain.html HTTP/1.1", so tests can
                    // check which path reached the origin.
                    originRequest = head.substring(0, head.indexOf("\r\n"));
                    // The Content-Length uses text.length(), which matches the byte count because
                    // every text here is plain ISO-8859-1.
                    s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: "
                            + text.length() + "\r\nConnection: close\r\n\r\n" + text).getBytes("ISO-8859-1"));
                    s.close();
                } catch (Exception e) {
                }
            }
        }.start();
        return server;
    }

    /** CONNECT through the proxy, then one HTTPS GET on the tunnel */
    String connectAndGet(int port, String path) throws Exception {
        Socket client = proxy();
        client.getOutputStream().write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes("ISO-8859-1"));
        String head = readHead(client.getInputStream());
        assertTrue(head, head.startsWith("HTTP/1.0 200"));
        // TLS is layered over the already connected proxy socket; autoClose true closes that
        // socket together with the SSL socket.
        SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", port, true);
        ssl.startHandshake();
        ssl.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        ssl.getOutputStream().flush();
        String reply = new String(readAll(ssl.getInputStream()), "ISO-8859-1");
        ssl.close();
        return reply;
    }

    // ---- HTTPS ----

    @Test
    public void httpsPlainTunnel() throws Exception {
        config.httpsOff = true; // "tunnel": the bytes pass unread
        ServerSocket origin = tlsOrigin("tunnelled page");
        String reply = connectAndGet(origin.getLocalPort(), "/plain.html");
        origin.close();
        assertTrue(reply, reply.endsWith("tunnelled page"));
        // The origin sees the same path-only request line the client sent, so the tunnelled bytes
        // were passed on unchanged.
        assertEquals("GET /plain.html HTTP/1.1", originRequest);
    }

    @Test
    public void httpsThroughLocalSslServer() throws Exception {
        config.httpsOff = false;
        config.sslServerEnabled = true; // the local SSL server decrypts, the proxy fetches with HttpsConnection
        // The instance is discarded; only the static ProtocolHost.socketFactory is used after it.
        new ProtocolHost();
        HttpsConnection.sslSocketFactory = tls.getSocketFactory(); // the origin's certificate is the test's own
        // This server socket takes the part of SslServer: listenPort is set to its port so the
        // proxy relays the CONNECT there, and one accept serves the single request.
        final ServerSocket sslServer = ProtocolHost.socketFactory.createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        config.listenPort = sslServer.getLocalPort();
        new Thread() {
            public void run() {
                try {
                    // what SslServer does for licence flag 16
                    new ProxyConnection(new TunnelConnection(sslServer.accept())).start();
                } catch (Exception e) {
                }
            }
        }.start();
        // Set by hand, since no SslServer thread runs in this test to set it.
        SslServer.ready = true;
        ServerSocket origin = tlsOrigin("secret page");
        int port = origin.getLocalPort();
        String reply = connectAndGet(port, "/secure.txt");
        origin.close();
        sslServer.close();
        assertTrue(reply, reply.startsWith("HTTP/1.0 200"));
        assertTrue(reply, reply.endsWith("secret page"));
        assertEquals("GET /secure.txt HTTP/1.1", originRequest);
        // cached under the server's folder like a plain http page
        assertTrue(new File(cache, "0/127.0.1%3A" + port + "/secure.txt").isFile());
    }

    @Test
    public void httpsLinkFormThroughUpstreamHttpsProxy() throws Exception {
        // a page link rewritten to http://surfhelper.example.<host>/... is fetched as https,
        // here through an upstream HTTPS proxy (a second ProxyConnection that tunnels)
        config.httpsOff = true;
        config.useHttpsProxy = true;
        config.httpsProxyHost = "127.0.0.1";
        // Only one accept is made, so the test relies on the first proxy opening exactly one
        // connection to the upstream.
        final ServerSocket upstream = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        config.httpsProxyPort = upstream.getLocalPort();
        new Thread() {
            public void run() {
                try {
                    new ProxyConnection(upstream.accept()).start();
                } catch (Exception e) {
                }
            }
        }.start();
        HttpsConnection.sslSocketFactory = tls.getSocketFactory();
        ServerSocket origin = tlsOrigin("via upstream");
        int port = origin.getLocalPort();
        String reply = get("http://surfhelper.example.127.0.0.1:" + port + "/up.txt");
        origin.close();
        upstream.close();
        assertTrue(reply, reply.endsWith("via upstream"));
        assertEquals("GET /up.txt HTTP/1.1", originRequest);
    }

    @Test
    public void httpsRefusesACertificateOfAnotherHost() throws Exception {
        // trusted, but made for other.example (keytool -genkeypair -keyalg EC -dname CN=other.example
        // -ext san=dns:other.example), while the URL names 127.0.0.1
        tls = context("/other.keystore");
        HttpsConnection.sslSocketFactory = tls.getSocketFactory();
        ServerSocket origin = tlsOrigin("other page");
        String reply = get("http://surfhelper.example.127.0.0.1:" + origin.getLocalPort() + "/o.txt");
        origin.close();
        // Only the missing body is checked; the test does not pin down which error reply the proxy
        // sends instead.
        assertTrue(reply, reply.indexOf("other page") == -1);
    }

    @Test
    public void httpsOffGivesTheHttpsPage() throws Exception {
        config.httpsOff = false;
        config.sslServerEnabled = false;
        Socket client = proxy();
        client.getOutputStream().write("CONNECT www.x.de:443 HTTP/1.1\r\nHost: www.x.de:443\r\n\r\n".getBytes("ISO-8859-1"));
        String reply = new String(readAll(client.getInputStream()), "ISO-8859-1");
        client.close();
        // With both options off the proxy refuses with a 305 and closes; the head alone is 35
        // characters, so a length above 40 means some body text follows it.
        assertTrue(reply, reply.startsWith("HTTP/1.0 305\r\nconnection: close\r\n\r\n"));
        assertTrue(reply, reply.length() > 40);
    }

    @Test
    public void sslServerBindsAndStops() throws Exception {
        new ProtocolHost();
        // Binding a port held by another socket makes the constructor throw, since the server
        // socket is created there and not in run.
        ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            new SslServer(ProtocolHost.socketFactory, taken.getLocalPort());
            // Fails if no exception came; the catch accepts any Exception.
            assertTrue("a taken port must fail", false);
        } catch (Exception expected) {
        }
        int free = taken.getLocalPort();
        taken.close();
        SslServer server = new SslServer(ProtocolHost.socketFactory, free);
        server.start();
        // ready is set at the start of run on the server thread; 50 polls of 20 ms wait at most
        // about one second.
        for (int i = 0; i < 50 && !SslServer.ready; i++) Thread.sleep(20);
        assertTrue(SslServer.ready);
        assertEquals(free, server.getPort());
        // without licence flag 16 a decrypted connection gets ClientHandler's licence page
        License.status = 1;
        // The client trusts only the test keystore, so the handshake succeeds only if
        // ProtocolHost.socketFactory serves that keystore's certificate.
        SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket("127.0.0.1", free);
        ssl.setSoTimeout(15000);
        ssl.getOutputStream().write("GET /x.html HTTP/1.1\r\nHost: www.x.de\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
        String reply = new String(readAll(ssl.getInputStream()), "UTF-8");
        ssl.close();
        assertTrue(reply, reply.startsWith("HTTP/1.1 403"));
        assertTrue(reply, reply.indexOf("registerEvaluation.html") != -1);
        // shutdown clears ready and closes the socket; accept in run then throws, the loop sees
        // isClosed and run returns, which join waits for up to five seconds.
        server.shutdown();
        assertFalse(SslServer.ready);
        server.join(5000);
        assertFalse(server.isAlive());
    }

    @Test
    public void httpsHostRewrite() throws Exception {
        String head = TunnelConnection.rewriteHead("GET /a/b.html?x=1 HTTP/1.1\r\nHost: www.x.de\r\n\r\n");
        assertTrue(head, head.startsWith("GET http://surfhelper.example.www.x.de/a/b.html?x=1 HTTP/1.1\r\n"));
        HttpRequest request = new HttpRequest(head.substring(0, head.indexOf("\r\n")), config);
        assertEquals("https://www.x.de/a/b.html?x=1", request.getUrl().getUrl());
        // A second rewrite keeps the head, since the character after the first space is now 'h',
        // not '/'.
        assertEquals(head, TunnelConnection.rewriteHead(head)); // absolute URLs stay
        String noHost = "GET / HTTP/1.0\r\n\r\n";
        // Without a Host header headerValue returns null and the head is returned as it came.
        assertEquals(noHost, TunnelConnection.rewriteHead(noHost));
        // the referer of a rewritten page names the https page again
        request.addHeaderLine("Referer: http://surfhelper.example.www.x.de/a/");
        request.fixRefererHost();
        assertEquals("https://www.x.de/a/", request.getHeaderValue("referer"));
    }

    // ---- FTP ----

    @Test
    public void ftpDownloadAndListing() throws Exception {
        // Port 0 lets the fake server pick a free control port, read back below with
        // getServerControlPort.
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/pub/sub"));
        fs.add(new org.mockftpserver.fake.filesystem.FileEntry("/pub/a.txt", "hello ftp"));
        ftp.setFileSystem(fs);
        ftp.addUserAccount(new UserAccount("anonymous", "anonymous@", "/"));
        ftp.setCommandHandler("SYST", new StaticReplyCommandHandler(215, "UNIX Type: L8"));
        // A one-element array lets the anonymous handler change the flag; while it is true the
        // next CWD gets a 421 reply, and the flag is reset after any CWD, so exactly one CWD
        // fails.
        final boolean[] idle = {false};
        ftp.setCommandHandler("CWD", new CwdCommandHandler() {
            protected void handle(Command command, Session session) {
                if (idle[0]) session.sendReply(421, "idle connection closed");
                else super.handle(command, session);
                idle[0] = false;
            }
        });
        ftp.start();
        try {
            String base = "ftp://127.0.0.1:" + ftp.getServerControlPort() + "/pub/";
            String file = get(base + "a.txt");
            assertTrue(file, file.startsWith("HTTP/1.0 200"));
            // The body is the 9 characters of "hello ftp", so the reply must carry a
            // Content-Length of 9.
            assertTrue(file, file.toLowerCase().indexOf("content-length: 9") != -1);
            assertTrue(file, file.endsWith("\r\n\r\nhello ftp"));

            String list = get(base);
            assertTrue(list, list.startsWith("HTTP/1.0 200"));
            assertTrue(list, list.indexOf("<a href='sub/'>sub/</a>") != -1);
            // The listing page shows folders with a trailing slash and files with their size in a
            // right-aligned cell, here 9.
            assertTrue(list, list.indexOf("<a href='a.txt'>a.txt</a></td><td  align='right'>9<") != -1);

            // a 421 reply is no success: the proxy logs in again
            idle[0] = true;
            assertTrue(get(base + "a.txt").endsWith("\r\n\r\nhello ftp"));
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void listingLines() {
        DirectoryListingParser parser = new DirectoryListingParser();
        NamedItem[] items = parser.parseListing(2,
                "-rw-r--r--   1 ftp  ftp      1234 Dec 11 01:20 b.txt\r\n"
                + "drwxr-xr-x   2 ftp  ftp      4096 Jan 02  2003 pub\r\n"
                + "lrwxrwxrwx   1 ftp  ftp         3 Jan 02  2003 a -> pub\r\n"
                + "total 12\r\n");
        assertEquals(3, items.length); // sorted by name, "total" is no entry
        assertTrue(items[0] instanceof Link);
        assertEquals("a -> pub", items[0].toString());
        // A link entry has size -1 and its shown name keeps the " -> pub" target.
        assertEquals(-1, items[0].size);
        assertEquals("b.txt", items[1].getName());
        assertEquals(1234, items[1].size);
        assertEquals("Dec 11 01:20", items[1].date);
        assertTrue(items[2].directory);
        // Runs of blanks in a date are collapsed, so "Jan 02  2003" comes back as "Jan 02 2003";
        // the DOS date below is handled the same way.
        assertEquals("Jan 02 2003", items[2].date);

        // DOS (Windows NT) lines, and DOS lines read by the unix-first parser
        NamedItem dos = parser.parseLine(3, "12-01-03  10:15AM                 5678 report.doc");
        assertEquals("report.doc", dos.getName());
        assertEquals(5678, dos.size);
        assertEquals("12-01-03 10:15AM", dos.date);
        NamedItem dosDir = parser.parseLine(2, "12-01-03  10:15AM       <DIR>          docs");
        assertTrue(dosDir.directory);
        // A <DIR> line gives a folder entry of size 0.
        assertEquals(0, dosDir.size);
        assertEquals("name only", parser.parseLine(1, "name only").getName());
    }

    // ---- the "ls" cache browser ----

    void cached(String path) throws Exception {
        // Creates an empty file at the cache-relative path, making its parent folders; the ls
        // pages only need the files to exist.
        File f = new File(cache, path);
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
    }

    static String location(String reply) {
        int i = reply.toLowerCase().indexOf("location: ");
        // Returns the Location value, skipping the 10 characters of "location: ", up to the line
        // end, or null without one; the index from the lowercased copy fits the original because
        // lowercasing keeps the length of these ASCII heads.
        return i == -1 ? null : reply.substring(i + 10, reply.indexOf("\r\n", i));
    }

    @Test
    public void lsCacheBrowser() throws Exception {
        cached("example/www.test/a/index.MM3.hhtml");
        cached("example/www.test/a/b.html");
        cached("example/www.test/a/page%3Fid=7");
        cached("example/www.test/a/c/d.html");
        cached("other/test/x.html");
        // Known marker bytes go into icon slots 14 and 15, so the dir= replies can be told apart
        // by their endings; tearDown puts the real icons back.
        AppIcons.gifs[14] = "GIF89a-14".getBytes();
        AppIcons.gifs[15] = "GIF89a-15".getBytes();

        String page = get("http://www.example.test/a/ls");
        assertTrue(page, page.indexOf("text/html;charset=UTF-8") != -1);
        assertTrue(page, page.indexOf("<a href='./b.html'>b.html</a>") != -1);
        assertTrue(page, page.indexOf("<a href='./page?id=7'>page?id=7</a>") != -1);
        assertTrue(page, page.indexOf("<a href='./c/ls'>c/</a>") != -1);
        assertTrue(page, page.indexOf("<a href='./'>./</a>") != -1);
        // The index file is listed as ./ rather than by name, so folder a has four entries, ./,
        // b.html, page?id=7 and c/, shown as "1 - 4 / 4".
        assertTrue(page, page.indexOf("1 - 4 / 4") != -1);

        // search text with '*', and pages of lsDirCount entries
        settings.lsDirCount = 1;
        // With one entry per page, ls?p* keeps only names matching p*, and ls?index=1 shows the
        // second entry with links back to index 0 and on to index 2.
        page = get("http://www.example.test/a/ls?p*");
        assertTrue(page, page.indexOf("page?id=7") != -1);
        assertTrue(page, page.indexOf("b.html") == -1);
        page = get("http://www.example.test/a/ls?index=1");
        assertTrue(page, page.indexOf("2 - 2 / 4") != -1);
        assertTrue(page, page.indexOf("<a href='ls?index=0'>") != -1);
        assertTrue(page, page.indexOf("<a href='ls?index=2'>") != -1);

        String domains = get("http://ls");
        assertTrue(domains, domains.indexOf(">www.example.test</a>") != -1);
        assertTrue(domains, domains.indexOf(">other.test</a>") != -1);
        assertTrue(domains, domains.indexOf("http://www.example.test/ls?view=index") != -1);

        // d=example redirects to the listing of the one server under that folder, and view=index
        // redirects to the folder itself.
        assertEquals("http://www.example.test/ls", location(get("http://ls?d=example")));
        assertEquals("http://www.example.test/a/", location(get("http://www.example.test/a/ls?view=index")));
        // The dir= replies end with one of the marked icons: folder a/c gets slot 15, the server
        // root slot 14.
        assertTrue(get("http://www.example.test/a/c/ls?dir=").endsWith("GIF89a-15"));
        assertTrue(get("http://www.example.test/ls?dir=").endsWith("GIF89a-14"));
    }

    @Test
    public void lsListOptions() throws Exception {
        cached("alpha/www.test/x.html");
        cached("beta/www.test/x.html");
        cached("bravo/test/x.html");
        cached("bravo/test/d/y.html");
        // isLsDomainHtml / isLsDirHtml off: plain text, one URL a line
        settings.lsDomainHtml = false;
        settings.lsDirHtml = false;
        // With HTML lists off, the domain list is a pre block with the count 2 / 3 and one URL per
        // line.
        assertTrue(get("http://ls?b").endsWith("<pre>2 / 3\nhttp://www.beta.test/\nhttp://bravo.test/\n</pre></body></html>"));
        String text = get("http://bravo.test/ls");
        assertTrue(text, text.indexOf("<pre>http://bravo.test/d/\n") != -1);
        // The folder listing gives subfolders as URLs, then files with their size in front (0 for
        // the empty file), then the range line.
        assertTrue(text, text.indexOf(" 0 http://bravo.test/x.html\n1 - 2 / 2</pre>") != -1);
        settings.lsDomainHtml = true;

        settings.lsDomainAllCount = 1; // more: a compact list
        String compact = get("http://ls?b");
        assertTrue(compact, compact.indexOf("<a href='http://bravo.test/ls'>bravo.test</a> &nbsp;") != -1);
        assertTrue(compact, compact.indexOf("alpha.test</a>") == -1);
        settings.lsDomainCompactCount = 1; // more still: the initials only
        String initials = get("http://ls?b");
        assertTrue(initials, initials.indexOf("bravo.test</a>") == -1);
        // Initials link to a search such as q=a*; the count still reads 2 / 3.
        assertTrue(initials, initials.indexOf("<a href='http://ls?q=a*'>a</a>") != -1);
        assertTrue(initials, initials.indexOf("2 / 3") != -1);
    }

    @Test
    public void cacheFoldersGiveTheServer() {
        UrlEncoder encoder = new UrlEncoder();
        assertEquals("http://www.google.com", encoder.joinPath("google", "www.com"));
        assertEquals("http://google.com", encoder.joinPath("google", "com"));
        assertEquals("http://localhost", encoder.joinPath("localhost", "localhost"));
        assertEquals("http://127.0.0.1:8080", encoder.joinPath("0", "127.0.1%3a8080"));
    }
}
