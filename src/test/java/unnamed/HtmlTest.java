/*
 * Exercises a real ProxyConnection over loopback sockets against a local HttpServer origin,
 * checking page rewriting, the program's own pages, HTML escaping of echoed addresses and the
 * contact form post. It also checks the HTML parser, entity decoder, host and pattern filter rules
 * and Swing Document input filters directly. setUp installs fresh settings, a ServerConfig and
 * protocol, log and history state into static AppState fields before each test, so every test runs
 * on that shared static state. tearDown stops the origin and deletes the temp folder. send accepts
 * one connection per request, so each request asks for Proxy-Connection: close.
 */
package unnamed;

import static unnamed.ProxyTest.delete;
import static unnamed.ProxyTest.readAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.text.Document;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HTML parsing and rewriting, the URL filter rules, the program's own pages,
 * the input filters and the contact form sent to the vendor stand-in.
 */
public class HtmlTest {

  static {
    // Runs once when the class loads, before the first setUp.
    ConnectionTest.lookUpHostsLocally();
  }

  /**
   * Per-test temp folder used as both app and data directory and holding the cache folder;
   * tearDown deletes it.
   */
  File dir;
  /**
   * Installed as AppState.proxySettings, so flags a test sets here, such as httpsTransform or
   * enabled, are what the proxy connection then uses.
   */
  ServerConfig config;
  HttpServer origin;
  String base;

  @Before
  public void setUp() throws Exception {
    // createTempFile only reserves a unique name; deleting the file and calling mkdirs turns that
    // name into a directory.
    dir = File.createTempFile("htmltest", "");
    dir.delete();
    dir.mkdirs();
    // Pointing app and data dir at the temp folder keeps every file the code reads or writes
    // inside the per-test tree.
    AppState.appDir = AppState.dataDir = dir;
    Settings settings = new Settings();
    AppState.settings = Messages.settings = settings;
    // The message archive is loaded only when the resource exists; otherwise Messages.messages
    // keeps whatever it held.
    InputStream texts = HtmlTest.class.getResourceAsStream(WebAssistant.TEXTS);
    if (texts != null) Messages.messages = Messages.readArchive(texts, WebAssistant.TEXTS_HEADER);
    config = new ServerConfig();
    config.cacheDirs = new File[] {new File(dir, "cache" + File.separator)};
    // refresh recomputes values derived from the settings; tests call it again after changing
    // flags such as markWhenEnabled before reading linkStyle.
    config.refresh();
    AppState.proxySettings = config;
    AppState.protocolState = new ProtocolState();
    AppState.logState = new LogState();
    AppState.historyLog = new HistoryLog(null);
    // Created only if absent, so registration data set by an earlier test class is kept.
    if (License.info == null) License.info = new RegistrationData();

    // Port 0 lets the OS choose a free port; the backlog is 10.
    origin = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 10);
    origin.createContext("/", new HttpHandler() {
      public void handle(HttpExchange x) {
        try {
          String path = x.getRequestURI().getPath();
          // Paths ending in .html get PAGE2 encoded as ISO-8859-1; any other path is echoed, e.g.
          // /doc.txt yields the body "echo /doc.txt".
          byte[] body = path.endsWith(".html") ? PAGE2.getBytes("ISO-8859-1") : ("echo " + path).getBytes();
          x.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html" : "text/plain");
          x.sendResponseHeaders(200, body.length);
          x.getResponseBody().write(body);
        } catch (Exception e) {
          // A failure is only printed; the exchange is still closed below so the proxy does not
          // wait on it.
          e.printStackTrace();
        }
        x.close();
      }
    });
    origin.start();
    base = "http://127.0.0.1:" + origin.getAddress().getPort();
  }

  @After
  public void tearDown() {
    origin.stop(0);
    delete(dir);
  }



  /** sends a request to a ProxyConnection on a socket this test accepted */
  static String send(String request) throws Exception {
    // Loopback listener with backlog 1; the client connect completes into the backlog, so accept
    // returns at once and the listener is closed after that single connection.
    ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Socket client = new Socket("127.0.0.1", listener.getLocalPort());
    Socket accepted = listener.accept();
    listener.close();
    // The proxy side runs on its own thread on the accepted socket while this thread writes the
    // request and reads the reply.
    new ProxyConnection(accepted).start();
    // A 10 second read timeout makes a reply that never ends fail the test instead of hanging it.
    client.setSoTimeout(10000);
    client.getOutputStream().write(request.getBytes("ISO-8859-1"));
    client.getOutputStream().flush();
    // ISO-8859-1 maps each byte to one char, the same encoding used for the request, so binary
    // bodies such as GIF bytes compare exactly.
    String reply = new String(readAll(client.getInputStream()), "ISO-8859-1");
    client.close();
    return reply;
  }

  static String get(String url) throws Exception {
    // The absolute URL in the request line is what a proxy expects; the Host value is a dummy.
    return send("GET " + url + " HTTP/1.1\r\nHost: x\r\nProxy-Connection: close\r\n\r\n");
  }

  static String body(String reply) {
    // Returns the text after the first blank line; with none, indexOf gives -1 and the substring
    // starts at index 3.
    return reply.substring(reply.indexOf("\r\n\r\n") + 4);
  }

  // ---------------------------------------------------------------- rewriting pages

  static final String PAGE2 = "<html><head><title>T</title><script>alert(1)</script>"
      + "<script src=\"/x.js\"></script></head><body><a href=\"/doc.txt\">doc</a> "
      + "<a href=\"https://secure.example/x\">s</a><img src=\"/ads/b.swf\"></body></html>";

  @Test
  public void pagesPassingThroughAreRewritten() throws Exception {
    // https transform: scripts stripped, https links rewritten, filtered links blanked
    config.httpsTransform = true;
    // Filtering is switched on and list slot 3 gets *.swf, so the /ads/b.swf image source on PAGE2
    // matches.
    config.cacheOptions.filterEnabled = true;
    config.cacheOptions.filterLists[3] = new String[] {"*.swf"};
    String reply = get(base + "/page2.html");
    assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
    String page = body(reply);
    // With httpsTransform both script elements are gone, the https link becomes an http link under
    // the proxy host prefix, and the filtered img src is emptied.
    assertEquals(-1, page.indexOf("script"));
    assertTrue(page, page.indexOf("<a href=\"http://surfhelper.example.secure.example/x\">s</a>") != -1);
    assertTrue(page, page.indexOf("<img src=\"\">") != -1);

    // links to locally stored pages get the surf set's style
    config.httpsTransform = false;
    config.markWhenEnabled = true;
    config.refresh();
    // Fetching /doc.txt first stores it in the cache folder, so the next load of PAGE2 finds a
    // local copy for its /doc.txt link and styles it.
    assertEquals("echo /doc.txt", body(get(base + "/doc.txt")));
    page = body(get(base + "/page2.html"));
    assertTrue(page, page.indexOf("style=\"" + config.linkStyle + "\"") != -1);
    // Without httpsTransform the inline script is passed through unchanged.
    assertTrue(page, page.indexOf("<script>alert(1)</script>") != -1);
  }

  @Test
  public void linkCollectorHighlightsTermsAndChangedText() throws Exception {
    HtmlLinkCollector c = new HtmlLinkCollector(config);
    ContentResult doc = new ContentResult("<p>Old text</p><p>New Java words</p><textarea>java</textarea>".getBytes(), null);
    assertTrue(c.load(doc, new RequestTarget(base + "/a.html")));
    c.collectLinks();
    // Terms are matched without regard to case, so JAVA marks "Java" in the paragraph, while text
    // inside textarea stays unmarked.
    c.highlightTerms(false, new String[] {"", "JAVA"});
    assertTrue(doc.toString(), doc.toString().indexOf("New <b style='" + AppState.settings.highlightStyle + "'>Java</b> words") != -1);
    assertTrue(doc.toString().endsWith("<textarea>java</textarea>"));

    // text not in the cached copy is marked with the surf set's span
    ContentResult old = new ContentResult("<p>Old text</p>".getBytes(), null);
    // Records the words of the old copy; after the new page is loaded, renderWithHighlights wraps
    // only text absent from it, so "Old text" stays plain and "New" gets spanOpen.
    c.parseAndIndexWords(old);
    doc = new ContentResult("<p>Old text</p><p>New</p>".getBytes(), null);
    c.load(doc, new RequestTarget(base + "/a.html"));
    c.renderWithHighlights();
    assertEquals("<p>Old text</p><p>" + config.spanOpen + "New</span></p>", doc.toString());
  }

  // ---------------------------------------------------------------- the program's own pages

  @Test
  public void ownPagesServeIconsStylesAndHistory() throws Exception {
    // The icons come from the IMAGES resource; favicon.ico is then answered with the bytes of
    // AppIcons.logo.
    AppIcons.load(HtmlTest.class.getResourceAsStream(WebAssistant.IMAGES));
    assertEquals(new String(AppIcons.logo, "ISO-8859-1"), body(get("http://www.brightleaf.example/favicon.ico")));
    byte[] gif = "GIF89a-five".getBytes();
    // Replacing slot 5 makes /5.gif serve exactly these bytes; the header check accepts either
    // case of the header name.
    AppIcons.gifs[5] = gif;
    String reply = get("http://brightleaf.example/WebAssistant/5.gif");
    assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
    assertTrue(reply.indexOf("content-type: image/gif") != -1 || reply.indexOf("Content-Type: image/gif") != -1);
    assertEquals("GIF89a-five", body(reply));

    assertEquals(Messages.styleSheet(), body(get("http://webtools.example/1.css")));
    assertTrue(body(get("http://vendor.example/2.css")).startsWith(".navigationScreen {display:none;}"));

    // index statistics: a cache folder without a search index
    AppState.archives = new java.util.LinkedHashMap();
    AppState.archives.put("0", config.cacheDirs[0]);
    reply = body(get("http://webtools.example/WebAssistant/search/statistic.html"));
    assertTrue(reply, reply.indexOf(Messages.text(22) + "<b>" + config.cacheDirs[0] + "</b>") != -1);

    // With online logging on, the /doc.txt request is recorded and listed on online.html;
    // onlineDEL.html answers with a 302 and clears the list.
    AppState.settings.onlineLogging = true;
    get(base + "/doc.txt");
    reply = get("http://history.example/WebAssistant/history/online.html");
    assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
    assertTrue(reply, reply.indexOf(base + "/doc.txt") != -1);
    reply = get("http://history.example/WebAssistant/history/onlineDEL.html");
    assertTrue(reply, reply.startsWith("HTTP/1.1 302"));
    assertEquals(-1, get("http://history.example/WebAssistant/history/online.html").indexOf(base + "/doc.txt"));

    // remember a URL for offline fetching, then replay the stored request
    reply = get("http://history.example/WebAssistant/history/offline.html?url=" + base + "/replayed.txt");
    assertTrue(reply, reply.indexOf("URL: " + base + "/replayed.txt") != -1);
    assertEquals("echo /replayed.txt", body(get("http://history.example/WebAssistant/history/offline?0")));
    assertTrue(body(get("http://history.example/WebAssistant/history/offline?9")).indexOf(Messages.text(222)) != -1);
  }

  @Test
  public void validatorShowsLinksAndTagTreeOfTheCachedCopy() throws Exception {
    get(base + "/page2.html");
    // the form posts the address
    String form = "url=" + java.net.URLEncoder.encode(base + "/page2.html", "ISO-8859-1");
    // Content-Length uses form.length(), which equals the byte count because URL-encoded text is
    // ASCII.
    String reply = send("POST http://www.brightleaf.example/WebAssistant/htmlValidator.html HTTP/1.1\r\nHost: x\r\n"
        + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length()
        + "\r\nProxy-Connection: close\r\n\r\n" + form);
    assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
    // The validator lists the page's links, starting with /doc.txt, and shows the tag tree with
    // escaped, coloured tag names.
    assertTrue(reply, reply.indexOf("<H1>Links&nbsp;&nbsp;</h1><pre>" + base + "/doc.txt") != -1);
    assertTrue(reply, reply.indexOf("&lt;/<font color='#0000ff'>title</font>&gt;") != -1);
  }

  @Test
  public void ownPagesShowTheRequestedAddressAsText() throws Exception {
    config.cacheOptions.filterEnabled = true;
    config.cacheOptions.filterLists[3] = new String[] {"*.swf"};
    // Each request carries a' plus <b>; every reply must contain it only as a&#39;&lt;b&gt;, never
    // raw. The body "url=/a'<b>" is 10 chars, matching Content-Length 10.
    String[] replies = {
        send("POST http://www.brightleaf.example/WebAssistant/htmlValidator.html HTTP/1.1\r\nHost: x\r\n"
            + "Content-Length: 10\r\nProxy-Connection: close\r\n\r\nurl=/a'<b>"),
        get("http://history.example/WebAssistant/history/offline.html?url=/a'<b>"),
        get(base + "/a'<b>.swf"),                      // filter page
        get("http://a'<b>.invalid/x?y"),               // unknown host
        send("PROPFIND " + base + "/a'<b> HTTP/1.1\r\nHost: x\r\nProxy-Connection: close\r\n\r\n"),
        null};
    // The first five requests are sent while the initializer runs, with the proxy enabled; only
    // the last one sees the offline page for an uncached address. Its body "x=a'<b>" is 7 chars.
    config.enabled = false;                            // offline: the page not in the cache
    replies[5] = send("POST " + base + "/a'<b>.html HTTP/1.1\r\nHost: x\r\nContent-Length: 7\r\n"
        + "Proxy-Connection: close\r\n\r\nx=a'<b>");
    for (int i = 0; i < replies.length; i++) {
      assertTrue(replies[i], replies[i].indexOf("a&#39;&lt;b&gt;") != -1);
      assertEquals(replies[i], -1, replies[i].indexOf("a'<b>"));
    }
  }

  @Test
  public void contactFormGoesToTheVendorStandIn() throws Exception {
    assertTrue(get("http://www.toolmaker.example/WebAssistant/contact.html").indexOf("<form action='contactAnswer.html' method='post'") != -1);
    File vendorDir = new File(dir, "vendor");
    // Opens and closes a ServerSocket on port 0 to learn a free port number for the compiled
    // server.
    ServerSocket free = new ServerSocket(0);
    int vendorPort = free.getLocalPort();
    free.close();
    File classes = new File(dir, "stub-classes");
    classes.mkdirs();
    // Compiles stubs/VendorServer.java, found relative to the working directory, into stub-classes
    // with the system compiler; a result of 0 means success.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "-d", classes.getPath(), new File("stubs/VendorServer.java").getPath()));
    URLClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()});
    Class vendor = loader.loadClass("VendorServer");
    // Starts the compiled server through its static main with the port and the folder where it
    // writes mail.txt.
    vendor.getMethod("main", new Class[] {String[].class})
        .invoke(null, new Object[] {new String[] {Integer.toString(vendorPort), vendorDir.getPath()}});
    // The finally block stops that server and closes the loader even when an assertion fails.
    try {
      // Routing through the upstream proxy on vendorPort sends the form post to the compiled
      // server instead of the network.
      config.useProxy = true;
      config.proxyHost = "127.0.0.1";
      config.proxyPort = vendorPort;
      // "message=Hello+there" is 19 bytes, matching Content-Length.
      String reply = send("POST http://www.toolmaker.example/WebAssistant/contactAnswer.html HTTP/1.1\r\nHost: x\r\n"
          + "Content-Length: 19\r\nProxy-Connection: close\r\n\r\nmessage=Hello+there");
      assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
      assertTrue(reply, reply.indexOf(Messages.format(378, "<img class='MM3' alt='MM3' src='27.gif' >")) != -1);
      // mail.txt holds one key=value per line; the + in the form is decoded to a space, and the
      // recipient field is added by the form handling.
      String mail = new String(readAll(new FileInputStream(new File(vendorDir, "mail.txt"))), "UTF-8");
      assertTrue(mail, mail.indexOf("message=Hello there\n") != -1);
      assertTrue(mail, mail.indexOf("recipient=webassistant@toolmaker.example\n") != -1);

      // a refused form: the failure text
      ServerSocket closed = new ServerSocket(0);
      config.proxyPort = closed.getLocalPort();
      closed.close();
      reply = send("POST http://www.toolmaker.example/WebAssistant/contactAnswer.html HTTP/1.1\r\nHost: x\r\n"
          + "Content-Length: 13\r\nProxy-Connection: close\r\n\r\nmessage=Again");
      assertTrue(reply, reply.indexOf(Messages.format(500, "<img class='MM3' alt='MM3' src='27.gif' >")) != -1);
    } finally {
      vendor.getMethod("stop", new Class[0]).invoke(null, new Object[0]);
      loader.close();
    }
  }

  // ---------------------------------------------------------------- parser

  private static final String PAGE =
      "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n"
      + "<HTML><head><title> My  Page </title>"
      + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
      + "<style type=\"text/css\"><!-- p {color:red} --></style>"
      + "<script>if (a < b) location.href = 'next.html';</script></head>\n"
      + "<body onload=init()><!-- note --><p class='x'>Fish &amp; chips<br/>"
      + "<input type=checkbox checked></p> 1 < 2</body></html>";

  /**
   * Parses html into a new HtmlDocumentBase; its nodes array holds tags, text, comments and raw
   * bodies in source order.
   */
  private static HtmlDocumentBase parse(String html) {
    HtmlDocumentBase doc = new HtmlDocumentBase();
    doc.parseText(html);
    return doc;
  }

  @Test
  public void parserGivesNodeTypesRawBodiesAndCharset() {
    HtmlDocumentBase doc = parse(PAGE);
    MarkupNode[] n = doc.nodes;
    // Node indices follow the source: 0 DOCTYPE, 1 the newline, 2 html, 3 head, 4 title, 5 its
    // text, 6 the end tag, 7 meta, 8 style, 9 its body, 10 to 14 the end and script tags, 15 the
    // newline, 16 body.
    assertEquals(MarkupNode.NODE_DIRECTIVE, n[0].getType());
    assertEquals(MarkupNode.NODE_TEXT, n[1].getType());
    ElementNode html = (ElementNode) n[2];
    assertEquals("html", html.getName());
    ElementNode title = (ElementNode) n[4];
    assertEquals("title", title.getName());
    assertEquals(" My  Page ", n[5].toString());
    assertEquals("title", ((HtmlEndTag) n[6]).getName());
    // The charset comes from the meta Content-Type content and is lower-cased: UTF-8 becomes
    // utf-8.
    assertEquals("utf-8", doc.charset);
    // style and script bodies are raw script nodes
    assertEquals("style", ((ElementNode) n[8]).getName());
    assertEquals(MarkupNode.NODE_SCRIPT, n[9].getType());
    assertEquals("<!-- p {color:red} -->", n[9].toString());
    // The < inside the script body does not start a tag because script content is kept as one raw
    // node.
    assertEquals("if (a < b) location.href = 'next.html';", n[12].toString());
    ElementNode body = (ElementNode) n[16];
    assertEquals("init()", body.getAttribute("onload"));
    assertEquals(MarkupNode.NODE_COMMENT, n[17].getType());
    ElementNode p = (ElementNode) n[18];
    assertEquals("x", p.getAttribute("class"));
    assertEquals("Fish &amp; chips", n[19].toString());
    assertTrue(((ElementNode) n[20]).isSelfClosing());
    ElementNode input = (ElementNode) n[21];
    // An attribute written without a value is stored as a key with a null value.
    assertTrue(input.attributes.containsKey("checked"));
    assertNull(input.getAttribute("checked"));
    assertEquals(" 1 < 2", n[23].toString());
  }

  @Test
  public void parserRoundTripIsLossless() {
    String html = "<html><head><style><!--\nb{x:y}\n--></style></head>"
        + "<body><a href=\"a.html?x=1&amp;y=2\">A &lt; B</a><span title='say \"hi\"'>s</span>"
        + "<script type=\"text/javascript\">document.write('</p>');</script>"
        + "<img src=\"i.gif\" /> text < more</body></html>";
    // getReport writes the node list back out; for this input, entities, mixed quotes, a
    // self-closing tag and a stray < all come back unchanged.
    assertEquals(html, parse(html).getReport());
    // comments are written empty, end tags lower-cased, unclosed tags stay text
    assertEquals("<!-- --><p></p>x <a href=", parse("<!--secret--><P></P>x <a href=").getReport());
  }

  @Test
  public void normalizeCharsetNormalisesOrDropsTheCharset() {
    HtmlDocumentBase doc = new HtmlDocumentBase();
    // The trailing space is trimmed and the alias resolves to the canonical name, lower-cased:
    // iso-8859-1; a name Java does not know leaves null.
    doc.charset = "ISO_8859-1 ";
    doc.normalizeCharset();
    assertEquals("iso-8859-1", doc.charset);
    doc.charset = "x-no-such-charset";
    doc.normalizeCharset();
    assertNull(doc.charset);
  }

  // ---------------------------------------------------------------- entities

  @Test
  public void entityDecoderDecodesNamedAndNumericReferences() {
    EntityDecoder d = new EntityDecoder(0);
    assertEquals("Fish & chips \u00a0\u00e4\u20ac<>\"", d.decode("Fish &amp; chips &nbsp;&auml;&euro;&lt;&gt;&quot;"));
    assertEquals("AB\u00ad", d.decode("&#65;&#x42;&shy;"));
    // Unknown names, a bare &, an empty &# and an out-of-range number are all left as written.
    assertEquals("&unknown; & &#; AT&T &#xFFFFFFFF;", d.decode("&unknown; & &#; AT&T &#xFFFFFFFF;"));
    // normalize decodes &amp;, drops the CR LF and cuts the #top fragment.
    assertEquals("http://h/p?a=1&b=2", d.normalize("http://h/p?a=1&amp;b=2\r\n#top"));
  }

  // ---------------------------------------------------------------- filter rules

  @Test
  public void hostRulesMatchDomainAndSubDomain() {
    String[] domains = {"example.org", "doubleclick.net"};
    // Returns the index of the first matching entry or -1; a match needs the whole host or a
    // sub-domain ending at a dot, case and a :80 port do not matter, so notdoubleclick.net fails.
    assertEquals(1, HostRule.findMatch(domains, "ad.doubleclick.net", false));
    assertEquals(1, HostRule.findMatch(domains, "DoubleClick.NET:80", false));
    assertEquals(-1, HostRule.findMatch(domains, "doubleclick.com", false));
    assertEquals(-1, HostRule.findMatch(domains, "notdoubleclick.net", false));
    String[] subs = {"ads", "10.0"};
    assertEquals(0, HostRule.findMatch(subs, "www.adserver.example.com", true));
    assertEquals(-1, HostRule.findMatch(subs, "ads.com", true));
    assertEquals(1, HostRule.findMatch(subs, "10.0.0.7", true));
    assertEquals("*click.net", HostRule.parseHostRule("*click.net").toString());
  }

  @Test
  public void hostRulesSkipEmptyNamesAndPatterns() {
    // An empty host matches nothing; "**" parses to null and is skipped in a list, so "ads" at
    // index 1 still matches.
    assertEquals(-1, HostRule.findMatch(new String[] {"ads"}, "", false));
    assertNull(HostRule.parseHostRule("**"));
    assertEquals(1, HostRule.findMatch(new String[] {"**", "ads"}, "ads.example.com", true));
  }

  @Test
  public void patternRulesMatchStartEndAndInside() {
    // A leading literal matches the start of the path, * marks an open start or end, and case is
    // folded for ä and Ä as well; a lone * matches nothing.
    assertEquals(0, PatternRule.findMatch(new String[] {"/ads"}, "/ADS/banner/"));
    assertEquals(0, PatternRule.findMatch(new String[] {"*.swf"}, "movie.swf"));
    assertEquals(0, PatternRule.findMatch(new String[] {"*banner*"}, "topbanner1.gif"));
    assertEquals(0, PatternRule.findMatch(new String[] {"\u00e4rger*"}, "\u00c4rger.html"));
    assertEquals(-1, PatternRule.findMatch(new String[] {"*", "/ads"}, "/news/ads/"));
  }

  // ---------------------------------------------------------------- input filters

  private static String typed(Document doc, String text) throws Exception {
    // Inserts at offset 0 and returns the whole document text, which is what the filter let
    // through.
    doc.insertString(0, text, null);
    return doc.getText(0, doc.getLength());
  }

  @Test
  public void eachFieldDocumentLetsThroughOnlyItsCharacters() throws Exception {
    DigitsOnlyField digits = new DigitsOnlyField(80);
    // Letters are dropped, so "8a0" yields "80"; with the field empty, getValueOr returns the
    // given default.
    assertEquals("80", typed(new DigitsOnlyField(), "8a0"));
    digits.setValue(8080);
    assertEquals(8080, digits.getValueOr(-1));
    digits.remove(0, digits.getLength());
    assertEquals(-1, digits.getValueOr(-1));
    // Examples of each filter: the port is cut from a host, ß becomes ss, backslashes become
    // slashes, and case, punctuation and spaces are removed where the field allows none.
    assertEquals("proxy.example", typed(new TextFilter(), "proxy.example:8080"));
    assertEquals("www.strasse.de", typed(new AsciiNameFilter(), "WWW.Stra\u00dfe*.de"));
    assertEquals("/ads/x/", typed(new BackslashNormalizer(null), "\\ADS\\x\\"));
    assertEquals("banner.gif", typed(new UrlSegmentCleaner(null), "/Banner.gif?#"));
    assertEquals("me@host.example", typed(new DictionaryNormalizer(), " Me@Host.Example! "));
    assertEquals("abc", typed(new TextNormalizer(), "A b,C"));
    // nothing usable inserts nothing
    assertEquals("", typed(new TextFilter(), "1234"));
  }
}
