/*
 * Answers the proxy's own built-in pages: numbered GIF icons, stylesheets, the favicon, history
 * listings, a contact form forwarded to a remote form-mail script, an HTML validator, and search
 * with archive statistics. handleRequest is the entry point: it dispatches on path and file
 * extension, returns true once it has written a response and false when the request is left for
 * the caller. Each sender sets session.response before calling session.writeHeaders, then writes
 * the body to out. A static user-agent string, built when the class loads, is sent with contact
 * submissions.
 */
package unnamed;

import java.io.File;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class WebAssistantHandler {

  /**
   * Copied from the session at construction, so a later reassignment of session.config is not seen
   * here.
   */
  public ServerConfig config;
  public ProxyConnection session;
  /**
   * Bodies are written here after session.writeHeaders; sendHtml and sendFavicon close it, while
   * sendGif only flushes.
   */
  public OutputStream out;

  public WebAssistantHandler(ProxyConnection session, OutputStream out) {
    this.session = session;
    this.config = session.config;
    this.out = out;
  }


  /**
   * Serves icon number index from AppIcons.gifs, so "27" comes from 27.gif. The leading-digit test
   * rejects signs such as "-1" before parsing. Non-numeric or out-of-range values return false,
   * which leaves the request unhandled.
   */
  private final boolean serveGifByIndex(String index) throws Exception {
    char c = index.charAt(0);
    if (c > '9' || c < '0') return false;
    try {
      int i = Integer.parseInt(index);
      if (i < 0 || i >= AppIcons.COUNT) return false;
      sendGif(AppIcons.gifs[i]);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }


  /**
   * Maps 1.css and 3.css to stylesheets from Messages, and 2.css to an inline print sheet that
   * hides navigation and forces black-on-white titles and logos; any other name returns false.
   */
  private final boolean serveCss(String index) throws Exception {
    if ("1".equals(index)) {
      session.sendResponse(200, Messages.styleSheet());
      return true;
    }
    if ("2".equals(index)) {
      session.sendResponse(200, ".navigationScreen {display:none;}\n" +
                                "#logoScreen     {display:none;}\n" +
                                "#logoPrint      {display:inline;}\n" +
                                "h1.title{font-weight:bold;padding-left:20px;}\n" +
                                "td.title,h1.title,td.logo,a.logo{color:#000000;background-color:#ffffff;}\n" +
                                "a.logo{font-size:18px;}\n" +
                                "a.title:link    {color:#000000;}" +
                                "a.title:visited {color:#000000;}" +
                                "a.title:active  {color:#000000;}" +
                                "a.title:hover   {color:#000000;}" +
                                "a.logo:link    {color:#000000;}" +
                                "a.logo:visited {color:#000000;}" +
                                "a.logo:active  {color:#000000;}" +
                                "a.logo:hover   {color:#000000;}");
      return true;
    }
    if ("3".equals(index)) {
      session.sendResponse(200, Messages.printStyleSheet());
      return true;
    }
    return false;
  }


  /**
   * A body of eight bytes or fewer, or no body at all, counts as an empty form and is redirected
   * back to the contact page instead of being sent.
   */
  private final void sendContactMessage(byte[] body) throws Exception {
    String redirectUrl = null;
    if (body != null && body.length > 8) {
      redirectUrl = "/WebAssistant/contactAnswer.html";
      boolean good;
      try {
        // Adds a fixed subject and the license data as extra form fields; any failure while
        // building or sending the submission counts as a failed send instead of being thrown.
        body = Messages.concat(body, "&subject=MM3-WebAssistant+Professional+message&"+License.info.buildQueryString());
        good = (submitContactForm(config, body, "webassistant@toolmaker.example", redirectUrl) == 200);
      } catch (Exception e) {
        good = false;
      }

      // The reply has status 200 either way; only the message taken from Messages differs between
      // success and failure.
      String s = Messages.contactPage(Messages.format(good? 378 : 500, "<img class='MM3' alt='MM3' src='27.gif' >"));
      session.sendResponse(200, s);
    }
    else {
      session.redirect(AppState.pageUrl("contact.html"));
    }
  }


  /**
   * Posts the form body to a fixed remote form-mail script. It returns 200 only when the reply's
   * location header equals the expected redirect address; otherwise it returns the negated status
   * code. So a 500 reply gives -500, and a 200 reply without that redirect gives -200.
   */
  public static int submitContactForm(ServerConfig config, byte[] body,
                                      String email, String redirectUrl) throws Exception {
    String redirect = "http://www.toolmaker.example"+redirectUrl;
    HttpRequest request = new HttpRequest(2, new AbsoluteRequestTarget(
            "http://www.toolmaker.example/cgi-bin/mailmanager.pl",
            config.cacheDirs, config.cacheOptions), config.httpVersion);
    request.addHeader("accept", "*/*");
    request.addHeader("referer", redirect);
    request.addHeader("host", "www.toolmaker.example");
    request.addHeader("pragma", "no-cache");
    request.addHeader("accept-language", AppState.getLanguage());
    request.addHeader("user-agent", userAgent);
    request.addHeader("connection", "close");
    request.addHeader("proxy-connection", "close");
    request.addHeader("content-type", "application/x-www-form-urlencoded");

    request.setBody(Messages.concat(body, "print_config=email&recipient="+email+"&"+
                                        "redirect="+redirect), true);

    HttpConnection con = new HttpConnection(config);
    String host;
    int port;
    // Through a proxy, the request line must carry the absolute URL and the connection goes to the
    // proxy; otherwise the request goes straight to the script's host on port 80.
    if (config.useProxy) {
      request.useAbsoluteUrl();
      host = config.proxyHost;
      port = config.proxyPort;
    } else {
      host = "www.toolmaker.example";
      port = 80;
    }
    con.sendRequest(request, host, port);
    HttpResponse response = con.getResponse();
    if (redirect.equals(response.getHeaderValue("location"))) return 200;
    return -response.getStatusCode();
  }


  /**
   * Handles the .html pages. On the history path only the listed names are served; anything else
   * returns false without trying the contact or validator branches, so contact.html under history
   * is not handled.
   */
  private final boolean routeHtmlPage(AbsoluteRequestTarget target, String index) throws Exception {
    if ("/WebAssistant/history/".equals(target.getPath())) {
      String qs;
      // offline.html with a non-empty query is checked first. A url parameter is logged as offline
      // text and answered with a back page; otherwise the offline listing is shown. offline.html
      // without a query reaches the plain offline branch below.
      if ("offline".equals(index) && (qs = target.getQuery()) != null && qs.length() > 0) {
        Parameters c = new Parameters(); c.parseTokens(qs, '&');
        String s = c.getString("url");
        if (s != null && s.length() > 0) {
          session.history.logOfflineText(session, s);
          session.sendResponse(200, Messages.backPage(s));
          return true;
        }
        session.sendResponse(200, session.history.buildOfflineHtml());
        return true;
      } else if ("online".equals(index)) {
        session.sendResponse(200, session.history.buildHistoryHtml(2));
        return true;
      } else if ("offline".equals(index)) {
        session.sendResponse(200, session.history.buildOfflineHtml());
        return true;
      } else if ("message".equals(index)) {
        session.sendResponse(200, session.history.buildHistoryHtml(3));
        return true;
      } else if ("onlineDEL".equals(index) ||
          "offlineDEL".equals(index) ||
          "messageDEL".equals(index)) {
        // The three DEL names clear the matching history and redirect to the address that
        // clearHistory returns.
        session.redirect(session.history.clearHistory(index));
        return true;
      }
    } else if ("contact".equals(index) || "message".equals(index)) {
      RegistrationData rd = License.info;
      // Prefills the form from the license data; isMr picks the salutation text, and the name part
      // is empty when no name is registered.
      sendHtml(Messages.contactForm(
          rd.getCompany(), rd.hasName()? Messages.text(rd.isMr()? 497 : 336)+" "+rd.getFullName() : "",
          rd.getEmail()));
      return true;
    } else if ("contactAnswer".equals(index) || "messageAnswer".equals(index)) {
      sendContactMessage(target.getBody()); return true;
    }

    else if ("htmlValidator".equals(index) || "validator".equals(index)) {
      String q = target.getQuery();
      // A validator request sent with no query has its body read as ISO-8859-1 and handled the
      // same way as a query.
      if (q == null && target.getBody() != null) q = new String(target.getBody(), "ISO-8859-1");
      validateHtml(q);
      return true;
    }
    return false;
  }


  /**
   * Sets session.response before writeHeaders, because writeHeaders writes whatever response the
   * session holds. Unlike the HTML and favicon senders, it keeps the connection open when the
   * session is keep-alive. It also sends a content-length so the client can tell where the image
   * ends.
   */
  private final void sendGif(byte[] bytes) throws Exception {
    HttpResponse r = new HttpResponse(config.httpVersion, 200);
    r.addHeader("connection", session.keepAlive? "keep-alive" : "close");
    r.addHeader("content-type", "image/gif");
    r.addHeader("content-length", bytes.length);
    r.formatLastModified(System.currentTimeMillis());

    session.response = r;
    session.writeHeaders();
    out.write(bytes);
    out.flush();
  }


  /**
   * Decodes '+' to a space and each %XX pair to one char from its hex value, so "a+b%41" gives "a
   * bA"; a multibyte UTF-8 sequence comes out as one char per byte.
   */
  private final String urlDecode(String s) {
    int size = s.length();
    StringBuffer buffer = new StringBuffer(size);

    for (int i = 0; i < size; i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '+': buffer.append(' '); break;
        case '%':
          try {
            // Each ++i consumes one hex digit. If parsing fails or the string ends early, the
            // error is swallowed and the consumed characters are dropped, so "%zz" vanishes and
            // "a%4" yields "a".
            buffer.append((char) Integer.parseInt(new String(new char[] { s.charAt(++i), s.charAt(++i) }), 16));
          }

          catch (Exception e) {}
          break;
        default: buffer.append(ch);
      }
    }
    return buffer.toString();
  }


  /**
   * Built by the static initializer when the class loads; initUserAgent can be called again to
   * rebuild both this and userAgent.
   */
  public static String platformInfo;
  public static String userAgent;
  static { initUserAgent(); }


  /**
   * When the display name is longer than 16 characters, DefaultValues.userAgentPrefix replaces its
   * first 16, so a 20-character name keeps only its last four. The result is then joined with a
   * fixed token, the contact address and the platform info, separated by "; ".
   */
  public static void initUserAgent() {
    platformInfo = buildPlatformInfo();
    String agent = License.getDisplayName();
    if (agent != null && agent.length() > 16)
      agent = DefaultValues.userAgentPrefix+agent.substring(16);

    userAgent = new StringBuffer(100).append(agent).append("; 2004/150; ")
                .append(License.getContactAddress()).append("; ")
                .append(platformInfo).toString();
  }


  /**
   * Joins the OS name, VM name, VM vendor and Java version from the system properties. Each is
   * followed by "; " even when missing, so the positions stay fixed. A blank OS name falls back to
   * os.arch, and a blank VM vendor to java.vendor.
   */
  private static String buildPlatformInfo() {
    StringBuffer s = new StringBuffer(100);
    Hashtable props = System.getProperties();
    if (props != null) {
      String prop = (String) props.get("os.name");
      if (prop == null || prop.trim().length() == 0) prop = (String) props.get("os.arch");
      if (prop != null) s.append(prop.trim());
      s.append("; ");

      prop = (String) props.get("java.vm.name");
      if (prop != null) s.append(prop.trim());
      s.append("; ");

      prop = (String) props.get("java.vm.vendor");
      if (prop == null || prop.trim().length() == 0) prop = (String) props.get("java.vendor");
      if (prop != null) s.append(prop.trim());
      s.append("; ");

      prop = (String) props.get("java.version");
      if (prop != null) s.append(prop.trim());
      s.append("; ");
    }
    return s.toString();
  }


  private final void validateHtml(String query) throws Exception {
    String doc = "";
    String title;
    String address;
    String charset = "ISO-8859-1";

    if (query == null) {
      title = Messages.text(518);
      address = "http://";
    } else {
      // The whole query is decoded before the url= test, so percent-escapes inside the address are
      // decoded as well.
      query = urlDecode(query);
      if (query.startsWith("url=")) {
        address = query.substring(4);
        try {
          AbsoluteRequestTarget request = new AbsoluteRequestTarget(address, config.cacheDirs, config.cacheOptions);
          request.setMode(1);
          if (request.isAbsolute()) {
            title = "";
            HttpResourceLoader fh = new HttpResourceLoader();
            // Errors while loading reach the outer catch, which keeps the typed address but resets
            // the title; only parse and rendering errors become a fixed message inside the page.
            fh.load(request, false);
            try {
              HtmlLinkCollector sc = new HtmlLinkCollector(config);
              ContentResult d = fh.parseDocument();
              sc.load(d, request);
              sc.collectLinks();
              sc.renderWithLinks();
              doc = d.toString();
              // The page is encoded in the fetched document's charset when it declares one, and
              // otherwise in ISO-8859-1.
              if (d.hasCharset()) charset = d.getCharset();
            } catch (Exception e) {
              doc = "html is not validate";
            }
          } else {
            // An address that is not absolute is not fetched; it is echoed, HTML-escaped, as a
            // link under the message.
            title = Messages.text(631)+"<br><a href='"+HistoryLog.escapeHtml(address)+"'>"+HistoryLog.escapeHtml(address)+"</a>";
          }
        } catch (Exception invalidUrl) {
          title = Messages.text(518);
        }
      } else {
        title = Messages.text(518);
        address = "http://";
      }
    }

    StringBuffer body = new StringBuffer(10000);
    Messages.writeValidatorForm(body, charset, title, address);
    body.append(doc);
    Messages.writeFooter(body);

    // If the charset name is not supported, the platform default encoding is used instead.
    byte[] b; try {
      b = body.toString().getBytes(charset);
    } catch (Exception e) {
      b = body.toString().getBytes();
    }
    session.sendResponse(200, b);
  }


  /**
   * Returns true when a response has been written here, and false when the caller must keep
   * handling the request itself.
   */
  public final boolean handleRequest(AbsoluteRequestTarget target) throws Exception {
    String fileName = target.getFileName();
    if (target.getPath().startsWith("/WebAssistant/search/") ||
        ("/WebAssistant/".equals(target.getPath()) && "search".equals(fileName))) {
      return serveSearch(target);
    }

    else if (fileName != null) {
      int dot = fileName.lastIndexOf('.');
      // dot > 0 keeps the base name non-empty, which serveGifByIndex relies on. Only the extension
      // is lowercased, so base names must match case exactly.
      if (dot > 0) {
        String ex = fileName.substring(dot+1).toLowerCase();
        fileName = fileName.substring(0, dot);

        if ("gif".equals(ex)) { return serveGifByIndex(fileName); }
        else if ("html".equals(ex)) return routeHtmlPage(target, fileName);
        else if ("css".equals(ex)) return serveCss(fileName);
        else if ("ico".equals(ex) && "favicon".equals(fileName) && AppIcons.favicon !=null) {
          sendFavicon(AppIcons.favicon);
          return true;
        }
      } else if ("offline".equals(fileName) && "/WebAssistant/history/".equals(target.getPath())) {
        String s = target.getQuery();
        try {
          // The query is a position among the stored offline entries; a missing or non-numeric
          // query throws here, and the request is left unhandled.
          int position = Integer.parseInt(s);
          HttpRequest r = session.history.readOfflineEntry(position);
          if (r != null) {
            // replay the stored request through the current connection
            HttpRequest current = session.request;
            RequestTarget u = r.getUrl();
            current.setUrl(u.toString());
            current.setMethod(r.getMethod());
            current.setHeader("referer", r.getHeaderValue("referer"));
            byte[] b = u.getBody();
            if (b != null) {
              current.setBody(b, true);
            }
            // Returning false hands the rewritten session request back to the caller instead of
            // sending a response here.
            return false;
          }
          // When no entry exists at that position, a short page with a message from Messages is
          // sent.
          StringBuffer c = new StringBuffer(10000);
          Messages.startPage(c, 1);
          c.append(Messages.text(222)).append("</div><br><br>");
          Messages.writeFooter(c);
          sendHtml(c.toString());
          return true;
        } catch (Exception e) { return false; }
      }
    }
    return false;
  }


  /**
   * Query values are URL-decoded as UTF-8 in place through the entry set; a value that fails to
   * decode keeps its raw form.
   */
  private final boolean serveSearch(AbsoluteRequestTarget target) throws Exception {
    String path = target.getFileName();
    Parameters c = new Parameters();
    String qs = target.getQuery();
    if (qs != null && qs.length() > 0) {
      c.parseTokens(qs, '&');
      for (Iterator iter = c.entryIterator(); iter.hasNext();) {
        Map.Entry parm = (Map.Entry) iter.next();
        String s = (String) parm.getValue();
        if (s != null) {
          try {
            parm.setValue(URLDecoder.decode(s, "UTF-8"));
          } catch (Exception e) {}
        }
      }
    }
    // statistic.html lists each archive in AppState.archives with its directory, last update and
    // file sizes. This branch returns before the search log line at the end.
    if ("statistic.html".equals(path)) {
      StringBuffer content = new StringBuffer(1000);
      content.append("<html><head>"+
          "<meta http-equiv='expires' content='0' />" +
          "<meta http-equiv='cache-control' content='no-cache' />" +
          "<meta http-equiv='pragma' content='no-cache' />");

      Messages.writeHead(content, Messages.text(424),
                              "<link rel='stylesheet' type='text/css' href='http://toolmaker.example/1.css'>" +
                              "<link rel='stylesheet' type='text/css' media='print' href='http://toolmaker.example/2.css'>" +
                              "<style><!--\n"+
                              "td.a{font-weight:bold;text-align:left;background-color:#C0C0C0;padding:5px}\n"+
                              "td.b{text-align:right;padding:5px}\n\n"+
                              "// --></style>", "search.html");

      DateFormat df = new SimpleDateFormat("dd MMM yy");

      NumberFormat number = NumberFormat.getInstance();
      for (Iterator i = AppState.archives.entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        // An archive counts as present only when its meta.txt exists; that file's modification
        // time is shown as the archive date.
        File dir = new File((File) entry.getValue(), "webtools/www.example/WebAssistant/search/");
        boolean success = new File(dir, "meta.txt").isFile();
        if (success) {
          try {
            // A missing file reports length 0 here, so an absent file adds nothing to the totals.
            int len_word_index = (int) new File(dir, "word.index").length();
            int len_word_db = (int) new File(dir, "word.db").length();
            int len_table = (int) new File(dir, "table.db").length();
            int len_domain_index = (int) new File(dir, "domain.index").length();
            int len_domain_db = (int) new File(dir, "domain.db").length();
            IndexFile in = new IndexFile(new File(dir, "url.db"));
            long len_url_db = in.length();

            // the url count is stored in the last four bytes
            in.seek(len_url_db - 4L);
            int len_url_index = (int) in.readInt();
            in.close();

            // The total shown is the sum of all six file lengths, formatted with the default
            // locale's digit grouping.
            content.append("<a href=")
            .append("http://www.toolmaker.example/WebAssistant/search/search?archiv=")
            .append(entry.getKey()).append(">").append(Messages.text(97)).
            append("</a>: ").append("<b>").
            append(entry.getValue()).append("</b> - ").append(
                Messages.text(341)).
                append(df.
                       format(new Date(new File(dir, "meta.txt").lastModified()))).
            append(" - (").append(number.
                format(len_word_index + len_word_db +
                       len_table + len_domain_index +
                       len_domain_db + len_url_db)).append(" Byte)");
            content.append("<br>");

            // The table needs non-zero word and domain index lengths, because both are used as
            // divisors below.
            if (len_word_index > 0 && len_domain_index > 0)
              content.append(
                  "<table border=1 frame=box cellpadding=10 cellspacing=0 rules=cols><thead><tr bgcolor=#C0C0C0><th>").append(
                  Messages.text(50)).append("</th><th>").
                  append(Messages.text(204)).
                  append("</th><th>").append(Messages.text(
                  335)).append("</th><th>").
                  append(Messages.text(299)).
                  append("</th><th>").append(Messages.text(
                  338)).append("</th></tr></thead>").
                  append(
                  "<tr><td class=a>word</td><td class=b>").append(
                  number.format(len_word_index >> 2)).append("</td><td class=b>").
                  append(number.format(len_word_index)).append(
                  "</td><td class=b>").append(number.format(len_word_db)).
                  append("</td><td class=b>").
                  append((len_word_db * 4) / (len_word_index) - 5).
                  append("</td></tr>").
                  append(
                  "<tr bgcolor=#F0F8FF><td class=a>table</td><td></td><td></td><td class=b>").
                  append(number.format(len_table)).append("</td><td></td></tr>").
                  append("<tr><td class=a>domain</td><td class=b>").append(
                  number.format(len_domain_index >> 2)).
                  append("</td><td class=b>").
                  append(number.format(len_domain_index)).append(
                  "</td><td class=b>").
                  append(number.format(len_domain_db)).append("</td><td class=b>").
                  append((len_domain_db * 4) / (len_domain_index) - 6).
                  append("</td></tr>").
                  append(
                  "<tr bgcolor=#F0F8FF><td class=a>url</td><td class=b>").append(
                  number.format(len_url_index)).append("</td><td> ").
                  append("</td><td class=b>").append(number.format(len_url_db)).
                  append("</td><td class=b>").
                  append((len_url_db - len_url_index) / (len_url_index)).append(
                  "</td></tr>").append("</table>");
          } catch (Exception e) {
            content.append(Messages.text(22)).append("<b>").append(
                entry.getValue()).append("</b>");
          }
        } else {
          content.append(Messages.text(22)).append("<b>").
          append(entry.getValue()).append("</b>");
        }
        content.append("<br><br>");
      }
      content.append("</div><br><br>");
      Messages.writeFooter(content);
      sendHtml(content.toString());
      return true;
    }

    else {
      // A non-blank q2 is appended to q with a space, so q "java" and q2 " io " become q "java
      // io". q2 is removed whenever it is present, even when blank, before the search is rendered.
      String s = c.getString("q2"); // from search input field
      if (s != null) {
        if ((s = s.trim()).length() > 0) {
          String q = c.getString("q");
          if (q != null && (q = q.trim()).length() != 0) s = q+" "+s;
          c.put("q", s);
        }
        c.remove("q2");
      }
      SearchPage gen = new SearchPage();
      sendHtml(gen.renderSearch(c));

    }

    // Only searches reach this log line; it records the raw query string before URL-decoding.
    StringBuffer buffer = new StringBuffer(100).append("search");
    if (qs != null) {
      buffer.append(": ").append(qs);
    }
    session.logLine(buffer);
    return true;
  }

  /**
   * Unlike sendGif, it sets no content type and closes the stream after the bytes, matching its
   * close header.
   */
  private final void sendFavicon(byte[] bytes) throws Exception {
    HttpResponse r = new HttpResponse(0, 200);
    session.response = r;
    r.formatLastModified(System.currentTimeMillis());
    r.addHeader("connection", "close");
    session.writeHeaders();
    out.write(bytes);
    out.flush(); out.close();
  }


  /**
   * Closes the stream after the body, so nothing more can be written on this connection once the
   * page is sent.
   */
  private final void sendHtml(String s) throws Exception {
    HttpResponse r = new HttpResponse(0, 200);
    session.response = r;
    r.formatLastModified(System.currentTimeMillis());
    r.addHeader("content-type", "text/html;charset=UTF-8");
    r.addHeader("connection", "close");
    session.writeHeaders();
    out.write(s.getBytes("UTF-8"));  // make sure it is UTF-8
    out.flush(); out.close();
  }

}
