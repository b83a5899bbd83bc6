/*
 * Serves one client socket of an HTTP proxy. run() first checks the client address, then loops:
 * readRequest() parses a request and resets the shared HttpSession state (config, request,
 * target), and a dispatch picks one handler. The choices are a running banner, a 501 page, a
 * tunnel, a locally generated listing or search page, the filter handler, a block page, or a fetch
 * through the cache. A fetched response is then routed by status code to redirect draining, HTML
 * rewriting, raw streaming with optional caching, a generated directory listing, or plain
 * forwarding. Every reply goes through writeHeaders() on the counted output stream, and the loop
 * repeats only while keepAlive holds and the last response says keep-alive.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

/**
 * One instance owns one accepted socket for its whole life. Request, response, target, transfer,
 * cached, config and settings come from HttpSession and are overwritten for each request in the
 * loop.
 */
public class ProxyConnection extends HttpSession {

    public Socket socket;
    /**
     * Created lazily by runFilter() and then reused for every later request on the same
     * connection.
     */
    public WebAssistantHandler filter;
    /**
     * Set by readRequest() from the client's connection headers. Handlers may clear it to end the
     * loop after the current reply, and several of them copy it into the outgoing connection
     * header.
     */
    public boolean keepAlive;
    public OutputStream output;
    /**
     * Used first for the request line and headers, then for an exact-length request body, and by
     * the tunnel relay for raw bytes.
     */
    public ChunkedInputStream reader;
    /**
     * True when the current page has a cache file that handleFilteredContent() should index and
     * highlight. fetchResource() sets it, and it is cleared whenever the cached copy is reused
     * unchanged or the fetch fails.
     */
    public boolean cacheable;
    /**
     * Search terms taken from a local "mark" query. They are kept across the fetch of the marked
     * file and cleared after handleFilteredContent() highlights them.
     */
    public String pendingMark;

    public ProxyConnection(Socket socket) throws Exception {
        // Takes the current proxy settings at construction time. readRequest() replaces
        // super.config again for each request.
        super(1, AppState.proxySettings);
        this.cacheable = false;
        this.pendingMark = null;
        this.socket = socket;
        try {
            this.reader = new ChunkedInputStream(socket.getInputStream());
            this.output = countBytes(socket.getOutputStream());
        } catch (Exception ex) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            throw ex;
        }
    }

    /**
     * Writes only a status line and headers, never a body. handleResponse() uses it for request
     * method code 3. An existing response is reused as-is, and a new 200 is built only when none
     * was loaded.
     */
    private final void prepareDefaultResponse() throws Exception {
        if (this.response == null) {
            this.response = new HttpResponse(
                    super.config.httpVersion,
                    200);
            long date;
            // A cached file supplies both the length and the date. Without one, the current time
            // is used and no content-length is sent.
            if (super.target.hasFile()) {
                date = super.target.getFile().lastModified();
                this.response.addHeader("content-length", (int) super.target.getFile().length());
            } else {
                date = System.currentTimeMillis();
            }
            String lastModified = this.response.formatLastModified(date);
            // Expires is set to the same date as the last-modified value, and together with the
            // two no-cache headers this stops the client from keeping its own copy.
            this.response.addHeader("expires", lastModified);
            this.response.addHeader("pragma", "no-cache");
            this.response.addHeader("cache-control", "no-cache");
        }
        this.writeHeaders();
    }

    /**
     * The request is read and discarded before replying, so the client has finished sending when
     * the 403 arrives. Read errors are ignored because the refusal goes out regardless.
     */
    private final void sendForbidden() {
        try {
            this.readRequest();
        } catch (Exception ignore) {
        }
        String accessAddr;
        try {
            // The name is not used directly, but InetAddress keeps the resolved host name. The
            // toString() below then prints "name/address" instead of "/address".
            this.socket.getInetAddress().getHostName();
        } catch (Exception ignore) {
        }
        accessAddr = this.socket.getInetAddress().toString();

        super.logLine(new StringBuffer(100)
                .append(Messages.text(177)).append(' ')
                .append(accessAddr));
        try {
            // Cleared before sendResponse() so the 403 carries "connection: close" and run() does
            // not loop afterwards.
            this.keepAlive = false;
            this.sendResponse(
                    403,
                    Messages.forbiddenPage(accessAddr));
        } catch (Exception ignore) {
        }
    }

    /**
     * Reports a page that is neither cached nor fetchable. The blocked flag goes to the error page
     * and decides whether the request is queued in the offline history.
     */
    private final void sendStatusPage()
            throws Exception {

        super.logEvent(
                Messages.text(262),
                new StringBuffer(100)
                .append(" > ")
                .append(super.target.getUrl())
                .toString());

        boolean blocked = false;
        // blocked becomes true when offline logging is on, when form-POST history is on and the
        // request has a body, or when form-GET history is on and the URL has a query. For example,
        // with only historyFormGet set and a query "a=1", blocked is true.
        if (!super.settings.offlineLogging
                && (!super.settings.historyFormPost || super.target.getBody() == null)
                && (!super.settings.historyFormGet || super.target.getQuery() == null)) {
            blocked = false;
        } else {
            blocked = true;
        }

        // The page receives the inverse of blocked, so the page and the history queue never both
        // treat the request as blocked.
        this.sendMessage(Messages.text(305), !blocked);

        // Already-cached targets are not queued again.
        if ((blocked) && !super.isCached()) {
            super.history.logOfflineRequest(this);
        }
    }

    /**
     * Sent for request method code 0. The same request description appears in the log line and in
     * the 501 body.
     */
    private final void sendNotImplemented() throws Exception {
        super.logLine(new StringBuffer(1000)
                .append(Messages.text(545))
                .append(Messages.text(89))
                .append(this.request.describeRequest()));
        this.sendResponse(
                501,
                Messages.notImplementedPage(request.describeRequest()));
    }

    /**
     * Answers a request whose target is not absolute, meaning it was addressed to the proxy itself
     * rather than through it. The body is plain text sent with the text/html headers of
     * sendResponse().
     */
    private final void sendRunningBanner() throws Exception {
        StringBuffer buffer = new StringBuffer(
                "MM3-WebAssistant Professional 2004/150 is running");
        super.logLine(buffer);
        this.sendResponse(200, buffer.toString());
    }

    /**
     * A SettingsException shows its own code and message and logs its detail. Any other exception
     * gets one generic text and is logged with its stack. Both kinds are shown through
     * sendMessage() as not blocked and recorded in the history.
     */
    private final void handleError(Exception exception) throws Exception {
        StringBuffer buffer = new StringBuffer(50);
        if (exception instanceof SettingsException) {
            SettingsException exc = (SettingsException) exception;
            super.logEvent(exc.getMessage(), exc.detail);
            buffer.append(exc.errorCode).append(' ').append(exc.getMessage());
        } else {
            buffer.append(Messages.text(427));
            super.logEvent(Messages.text(427), exception);
        }
        this.sendMessage(buffer.toString(), false);
        super.history.logMessage(this, null);
    }

    /**
     * How an error is shown depends on notFoundMode. Modes 0 and 1 send a 404 error page, and mode
     * 2 redirects to the local listing at the target's base plus "ls". Any other mode value writes
     * nothing at all.
     */
    private final void sendMessage(String message, boolean blocked) throws Exception {
        switch (settings.notFoundMode) {
            case 0 :
            case 1 :
                this.sendResponse(
                        404,
                        Messages.errorPage(message, super.target,
                        config.enabled
                        ? Messages.text(21)
                        : Messages.format(143, new String[]{"professional", "surfSet", "surfSet"}),
                        blocked));
                break;
            case 2 :
                this.redirect(new StringBuffer().append(super.target.getBase()).append("ls").toString());
        }
    }

    /**
     * Serves request method code 4 in one of three ways, chosen in this order. With httpsOff,
     * bytes are relayed straight to the target host and port. With the local SSL server enabled,
     * bytes are relayed to it. Otherwise the client gets an explanatory 305 page. Each path clears
     * keepAlive, because the socket cannot carry another HTTP request afterwards.
     */
    private final void handleTunnel() throws Exception {
        try {
            if (config.httpsOff) {
                new TunnelRelay(this.reader, this.output,
                        super.target.getHost(), super.target.getPort()).relay();
                this.keepAlive = false;
                return;
            }
            if (config.sslServerEnabled) {
                // wait until the local SSL server is up
                while ((!SslServer.ready)) {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception empty) {
                    }
                }
                new TunnelRelay(this.reader, this.output,
                        "127.0.0.1", config.listenPort).relay();
                this.keepAlive = false;
                return;
            }

            this.keepAlive = false;

            // The reply has no content-length, so "connection: close" and the socket close are
            // what mark the end of the page. The page body depends on whether the client is
            // browser type 0.
            this.output.write(new StringBuffer(1000)
                    .append("HTTP/1.0 305\r\nconnection: close\r\n\r\n")
                    .append(this.isBrowser(0)
                    ? Messages.httpsIntro()
                    : Messages.httpsSettings())
                    .toString().getBytes("ISO-8859-1"));
            this.output.flush();
            super.logEvent("SSL-Server ", (String) null);
        } catch (Exception exception) {
            this.handleError(exception);
        }
    }

    /**
     * Used by fetchResource() for a CodedException with code 0. The exception message is embedded
     * in the 404 page, and the exchange is recorded in the history.
     */
    private final void sendNotFoundError(Exception exception) throws Exception {
        super.logEvent(Messages.text(62), exception);
        String page = Messages.notFoundPage(super.target,
                exception.getMessage());

        this.sendResponse(
                404,
                page);
        super.history.logMessage(this, null);
    }

    /**
     * Sends headers only. content-length 0 lets the client reuse the connection when keep-alive is
     * on. The response built here replaces super.response, so run()'s loop test sees its
     * connection header.
     */
    public final void redirect(String location) throws Exception {
        this.response = new HttpResponse(
                config.httpVersion,
                302);
        this.response.addHeader("location", location);
        this.response.addHeader("connection",
                this.keepAlive ? "keep-alive" : "close");
        this.response.addHeader("content-length", "0");
        this.writeHeaders();
    }

    /**
     * Builds the reason text from the filter table cell that matched (target.filterRow and
     * filterCol). For example, row 1 gives "<text 486>: <list entry>", while a row outside 0 to 3
     * gives just the entry. The status is 404 in every case.
     */
    private final void sendBlocked() throws Exception {
        int code;
        switch (super.target.filterRow) {
            case 0 :
                code = 520;
                break;
            case 1 :
                code = 486;
                break;
            case 2 :
                code = 78;
                break;
            case 3 :
                code = 490;
                break;
            default :
                code = -1;
        }
        StringBuffer buffer = new StringBuffer(50);
        if (code != -1) {
            buffer.append(Messages.text(code))
                    .append(":")
                    .append(' ');
        }
        // Assumes filterRow and filterCol index a real cell of filterLists. The default branch
        // above only drops the label, not this lookup.
        buffer.append(config.cacheOptions.filterLists[target.filterRow][target.filterCol]);

        super.logLine(new StringBuffer(100)
                .append(Messages.text(268))
                .append(super.target.getUrl())
                .append(" > ")
                .append(buffer));

        // filterMode 1 shows a page naming the blocked URL and reason. Any other mode sends an
        // empty HTML page, so the block is not visible to the user.
        this.sendResponse(

                404,
                (config.filterMode == 1)
                ? Messages.blockedPage(super.target, buffer.toString())
                : "<html><head><title>Filter</title></head><body></body></html>");
    }

    /**
     * Classifies the client as 0, 1 or 2 from a lowercased user-agent. Order matters: the "msie"
     * test comes first because such agents also carry "mozilla/4". For example, "Mozilla/4.0
     * (compatible; MSIE 6.0)" gives 0 and "Mozilla/4.7 [en]" gives 1. A missing header,
     * "netscape6" or any other agent gives 2.
     */
    public final int getBrowserType() {
        String ua = this.request.getHeaderValue("user-agent");
        if (ua == null) {
            return 2;
        }

        ua = ua.toLowerCase();
        if (ua.indexOf("msie") != -1) {
            return 0;
        }
        if (ua.indexOf("netscape6") != -1) {
            return 2;
        }
        if (ua.indexOf("mozilla/4") != -1) {
            return 1;
        }
        return 2;
    }

    public final boolean isBrowser(int type) {
        if (this.getBrowserType() == type) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies settings.accessMode to the client address. Mode 0 allows only this machine, mode 1
     * allows anyone, mode 2 allows an address range, and an unknown mode refuses. The code reads
     * the first four address bytes.
     */
    private final boolean isAllowedAddress() {
        byte[] remote = this.socket.getInetAddress().getAddress();
        switch (settings.accessMode) {
            case 0 :
                if (remote[0] == 127 && remote[1] == 0 && remote[2] == 0 && remote[3] == 1) {
                    return true;
                }
                try {
                    // When getLocalHost() succeeds, its address is the only other local address
                    // accepted. The socket's local address is tried only if that lookup throws.
                    byte[] localhost = InetAddress.getLocalHost().getAddress();
                    if ((remote[0] == localhost[0]) && (remote[1] == localhost[1])
                            && (remote[2] == localhost[2]) && (remote[3] == localhost[3])) {
                        return true;
                    }
                    return false;
                } catch (Exception ignore) {
                    try {
                        byte[] socketaddr = this.socket.getLocalAddress().getAddress();
                        if ((remote[0] != socketaddr[0]) || (remote[1] != socketaddr[1])
                                || (remote[2] != socketaddr[2]) || (remote[3] != socketaddr[3])) {
                            return false;
                        }
                        return true;
                    } catch (Exception ignore2) {
                        return false;
                    }
                }
            case 1 :
                return true;
            case 2 :
                if ((remote[0] & 0xff) >= settings.accessIpFrom[0]
                        && (remote[1] & 0xff) >= settings.accessIpFrom[1]
                        && (remote[2] & 0xff) >= settings.accessIpFrom[2]
                        && (remote[3] & 0xff) >= settings.accessIpFrom[3]
                        && (remote[0] & 0xff) <= settings.accessIpTo[0]
                        && (remote[1] & 0xff) <= settings.accessIpTo[1]
                        && (remote[2] & 0xff) <= settings.accessIpTo[2]
                        && (remote[3] & 0xff) <= settings.accessIpTo[3]) {
                    return true;
                } else {
                    return false;
                }
        }
        return false;
    }

    /**
     * Returns true when the filter handler fully answered the request for the target. run() calls
     * it only for internal hosts.
     */
    private final boolean runFilter() throws Exception {
        if (this.filter == null) {
            this.filter = new WebAssistantHandler(this, this.output);
        }
        return this.filter.handleRequest(super.target);
    }

    /**
     * Returns true when it wrote a complete reply, and false when run() should go on with
     * filtering and fetching. A request type of -1 means the target is not a local page, so only
     * the sidebar search redirect at the end applies.
     */
    private final boolean handleLocalRequest() throws Exception {
        byte[] page;
        int localType = super.target.getRequestType();
        if (localType != -1) {
            // For request method code 3 only no-cache headers are sent, with no page generated.
            if (this.request.isMethod(3)) {
                this.response = new HttpResponse(
                        config.httpVersion,
                        200);
                this.response.setHeader("connection",
                        this.keepAlive ? "keep-alive" : "close");
                this.response.addHeader("content-type", "text/html");
                String lastModified = this.response.formatLastModified(System.currentTimeMillis());
                this.response.addHeader("expires", lastModified);
                this.response.addHeader("pragma", "no-cache");
                this.response.addHeader("cache-control", "no-cache");
                this.writeHeaders();
                return true;
            }
            super.target.prepareQuery();
            String query = super.target.getQuery();
            Parameters queryparams = new Parameters();
            // Each getTrimmedParam() call below removes its key from queryparams. This matters for
            // the "single leftover parameter" search rule further down.
            queryparams.parseTokens(query, '&');

            int iMarkPos;
            String marks;
            if (queryparams.containsKey("mark")
                    && queryparams.containsKey("file")
                    && (iMarkPos = query.indexOf("&file=")) != -1) {
                marks = queryparams.getString("mark");
                try {
                    // A mark that fails to decode is kept in its raw form.
                    marks = URLDecoder.decode(marks, "UTF-8");
                } catch (Exception ignore) {
                }
                super.target.setFile(query.substring(iMarkPos + 6));
                this.pendingMark = marks;
                return false;
            }

            DirectoryListing listing = new DirectoryListing(this,
                    getTrimmedParam(queryparams, "target"));
            String indexFile;
            // "view=index" redirects to the index page found for this base and path. When none is
            // found, the normal listing follows.
            if (("index".equals(getTrimmedParam(queryparams, "view")))
                    && (indexFile = listing.findIndex(super.target.getBase(),
                    super.target.getPath())) != null) {
                this.redirect(indexFile);
                return true;
            }

            String dir;
            // A present but blank "dir" asks for a status icon rather than a page. Image 15 means
            // the path is in the listing and 14 means it is not. The output is closed afterwards,
            // so the connection ends.
            if ((dir = queryparams.getString("dir")) != null
                    && dir.trim().length() == 0) {
                queryparams.remove("dir");
                page = AppIcons.gifs[listing.isInDirectory(
                        super.target.getPath())
                        ? 15
                        : 14];

                this.response = new HttpResponse(0, 200);
                this.response.formatLastModified(System.currentTimeMillis());
                this.response.addHeader("connection",
                        this.keepAlive ? "keep-alive" : "close");
                this.response.addHeader("content-type", "image/gif");
                this.response.addHeader("content-length", page.length);
                this.writeHeaders();
                this.output.write(page);
                this.output.flush();
                this.output.close();
                return true;
            }

            String domain = getTrimmedParam(queryparams, "domain");
            String file;
            // A nonblank "d" replaces any "domain" value. When a path is known for it, the client
            // is redirected to that path's own listing.
            if (((file = getTrimmedParam(queryparams, "d")) != null)
                    && (file = file.trim()).length() > 0) {
                domain = file;
                if ((file = listing.findDomainPath(domain)) != null) {
                    this.redirect(new StringBuffer()
                            .append(new UrlEncoder().joinPath(domain, file))
                            .append("/").append("ls").toString());
                    return true;
                }
            }

            int index = 0;
            if (queryparams.containsKey("index")) {
                // "index" picks the result page and defaults to 0 when it does not parse. It is
                // removed so it is not counted as a leftover parameter.
                index = queryparams.getInt("index", 0);
                queryparams.remove("index");
            }
            queryparams.remove("q2");
            queryparams.remove("archiv");

            String queryParam = getTrimmedParam(queryparams, "q");
            String q = null;
            Map.Entry entry;
            // a single parameter without a value is taken as the search text
            if (queryparams.size() == 1
                    && (entry = (Map.Entry) queryparams.entryIterator().next()).getValue() == null
                    && (q = ((String) entry.getKey()).trim()).length() == 0) {
                q = null;
            }
            // The "q" parameter is used only when the bare-key rule gave nothing.
            if (q == null && queryParam != null && (q = queryParam.trim()).length() == 0) {
                q = null;
            }
            if (q != null) {
                try {
                    // The text is decoded as UTF-8, and a failed decode keeps the raw text.
                    q = URLDecoder.decode(q, "UTF-8");
                } catch (Exception ignore) {
                }
            }
            if (localType == 1) {
                Set keys = listing.loadKeys();
                // With no search text and many keys, the configured domain filter is used as the
                // query, so the page is not built from every key. For example, lsDomainAllCount 50
                // switches it on above 500 keys.
                if (q == null
                        && super.settings.lsDomainFilterEnabled
                        && keys.size() > super.settings.lsDomainAllCount * 10) {

                    q = super.settings.lsDomainFilter;
                }
                page = listing.renderSearch(q, domain, keys);
            } else {
                page = listing.renderPage(q, index);
            }

            // Generated pages always close the connection, because no content-length is sent and
            // the close marks the end of the body.
            this.response = new HttpResponse(0, 200);
            this.response.formatLastModified(System.currentTimeMillis());
            this.response.addHeader("connection", "close");
            this.response.addHeader("content-type", "text/html;charset=UTF-8");
            this.writeHeaders();
            this.output.write(page);
            this.output.flush();
            this.output.close();
            return true;
        }

        // A request for the configured search URL, with the sidebar option on, is redirected to
        // the local listing aimed at the main frame.
        if (settings.ieSidebar && super.target.getUrl().equals(settings.searchUrl)) {
            this.redirect("http://ls?target=_main");
            return true;
        }
        return false;
    }

    /**
     * Returns the trimmed value, or null when the key is missing or blank. The key is removed
     * whenever it was present, even with a blank value.
     */
    private final String getTrimmedParam(Parameters queryparams, final String key) {
        String target;
        if ((target = queryparams.getString(key)) != null) {
            if ((target = target.trim()).length() == 0) {
                target = null;
            }
            queryparams.remove(key);
        }
        return target;
    }

    private final void readRequest() throws Exception {
        String line;

        try {
            // A failed read and end of stream both throw an Exception with a null message. run()
            // treats exactly that shape as the client closing the connection and does not log it.
            line = reader.readLine();
        } catch (Exception ex) {
            throw new Exception((String) null);

        }
        if (line == null) {
            throw new Exception((String) null);

        }
        line = line.trim();

        ServerConfig instSettings;
        // The settings are reloaded for every request, so changes made while a connection is open
        // apply from its next request. The transfer object is given the same settings.
        super.config = (instSettings = AppState.proxySettings);
        if (super.transfer != null) {
            super.transfer.setSettings(instSettings);
        }

        super.request = new HttpRequest(line, super.config);
        // The body is read from the same reader after this loop, so readLine must stop at the end
        // of the header block.
        while ((line = this.reader.readLine()) != null) {
            super.request.addHeaderLine(line);
        }

        super.target = (AbsoluteRequestTarget) this.request.getUrl();
        int length;
        // Exactly content-length bytes are read as the body. If that fails, including a negative
        // length that cannot size the array, the header is dropped so the forwarded request does
        // not announce a body it lacks.
        if ((length = this.request.getIntHeader("content-length", -1)) != -1) {
            try {
                byte[] buffer = new byte[length];
                this.reader.readFully(buffer, length);
                this.request.setBody(buffer, false);
            } catch (Exception ex) {
                this.request.removeHeader("content-length");
            }
        }

        int state;
        // Bits 0 to 1 record the connection header: 0 when absent, 2 when it contains
        // "keep-alive", 1 otherwise. Bits 2 to 3 below record proxy-connection: 0 when absent, 8
        // when it equals "keep-alive" exactly, 4 otherwise.
        String value = this.request.getHeaderLowerCase("connection");
        if (value == null) {
            state = 0;
        } else if (value.indexOf("keep-alive", 0) != -1) {
            state = 2;
        } else {
            state = 1;
        }

        value = this.request.getHeaderLowerCase("proxy-connection");
        if (value == null) {
            state |= 0;
        } else if ("keep-alive".equals(value)) {
            state |= 8;
        } else {
            state |= 4;
        }

        // All nine combinations are listed and each one sets keepAlive. The headers are completed
        // so both hop headers agree before forwarding. For example, an absent connection with
        // proxy-connection "keep-alive" gives 8, adds "connection: keep-alive" and keeps the
        // socket open.
        switch (state) {
            case 0 :
                this.request.addHeader("connection", "close");
                this.request.addHeader("proxy-connection", "close");
                this.keepAlive = false;
                break;
            case 1 :
                this.request.addHeader("proxy-connection", "close");
                this.keepAlive = false;
                break;
            case 2 :
                this.request.addHeader("proxy-connection", "keep-alive");
                this.keepAlive = true;
                break;
            case 4 :
                this.request.addHeader("connection", "close");
                this.keepAlive = false;
                break;
            case 5 :
                this.keepAlive = false;
                break;
            case 6 :
                // In case 6 the client's own "keep-alive" is overwritten with close, because
                // proxy-connection asked for something else.
                this.request.setHeader("connection", "close");
                this.keepAlive = false;
                break;
            case 8 :
                this.request.addHeader("connection", "keep-alive");
                this.keepAlive = true;
                break;
            case 9 :
                this.keepAlive = true;
                break;
            case 10 :
                this.keepAlive = true;
        }
    }


    public final void run() {
        // A refused client gets the 403 and is then closed, with no request loop.
        if (!this.isAllowedAddress()) {
            this.sendForbidden();
        } else {
            try {
                do {
                    this.readRequest();

                    // Checks are made in a fixed order: a non-absolute target, then method code 0,
                    // then method code 4, and only then the local-page, filter and fetch path.
                    if (!super.target.isAbsolute()) {
                        this.sendRunningBanner();
                    } else if (this.request.isMethod(0)) {
                        this.sendNotImplemented();
                    } else if (this.request.isMethod(4)) {
                        this.handleTunnel();
                    } else {
                        if (!handleLocalRequest()) {
                            // Internal hosts go to the filter handler first. The filter list check
                            // then uses mode 1 for internal hosts and mode 2 for others, and it
                            // runs only when the handler did not answer.
                            boolean internalHost = super.target.isInternalHost();
                            if (!internalHost || !this.runFilter()) {
                                if (!super.target.passesFilter(internalHost
                                        ? 1 : 2)) {
                                    this.sendBlocked();
                                } else {
                                    try {
                                        // A cached target without a file is sent to the local
                                        // listing instead of being fetched.
                                        if (super.isCached()) {
                                            if (super.target.hasFile()) {
                                                super.loadCached(this.keepAlive);
                                                this.handleResponse();
                                            } else {

                                                this.redirect(new StringBuffer().append(super.target.getBase()).append("ls").toString());
                                            }
                                        } else if (this.fetchResource()) {
                                            this.handleResponse();
                                        }

                                    } catch (Exception e) {
                                        this.keepAlive = false;
                                    }

                                    try {
                                        // Releases the claim taken in waitForCache(), so other
                                        // connections waiting on the same URL can go ahead.
                                        super.fetches.release(super.target);
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                        }
                    }

                    super.endExchange();
                    // The exchange is closed and counted before the loop test, so a kept-alive
                    // connection starts each request from a clean exchange.
                    super.count++;

                } while (this.keepAlive && (this.response != null)
                        && this.response.headerEquals("connection", "keep-alive"));

            } catch (Exception exception) {
                if (exception.getMessage() != null || exception.getClass() != Exception.class) { // not the end of the connection
                    super.logEvent("", exception);
                }
            }
        }
        // Any claims still held are released on every exit path, including refusal and errors,
        // before the socket closes.
        super.fetches.releaseAll();
        this.close();
    }

    private final void handleResponse() throws Exception {
        // Method code 3 gets headers only, whatever the status.
        if (this.request.isMethod(3)) {
            this.prepareDefaultResponse();
            return;
        }

        // The status chooses how the body travels. 302 is drained, 200 is sent raw or rewritten,
        // 399 becomes a generated directory listing, and anything else is forwarded.
        switch (this.response.getStatusCode()) {
            case 302 : {
                this.drainRedirect();
                break;
            }
            case 200 : {
                // Only HTML that is not named .js or .css is rewritten, so scripts and stylesheets
                // served as text/html pass through untouched.
                if (this.response.isContentType("text/html")
                        && (!super.target.hasExtension("js"))
                        && (!super.target.hasExtension("css"))) {
                    this.handleFilteredContent();
                } else {
                    this.sendRawContent();
                }
                super.logPage();

                return;

            }
            case 399 : {
                this.sendDirectoryListing();
                super.logPage();
                break;
            }
            default : {
                this.forwardBody();
                break;
            }
        }
    }

    public final void close() {
        super.close();
        try {
            this.reader.close();
            this.output.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Passes a non-200 body on with framing the client can rely on. A target with a cache file
     * gets the status page instead. Text bodies are read whole so an exact content-length can be
     * sent. Other bodies are streamed and the connection closes after them.
     */
    private final void forwardBody() throws Exception {
        if (super.target.hasFile()) {
            this.sendStatusPage();
        } else {
            int length;
            if (this.response.headerEquals("transfer-encoding", "chunked")) {
                // A chunked text body is parsed whole, its chunking removed and its exact length
                // set.
                if (this.response.startsWithContentType("text/")) {
                    ContentResult document = super.transfer.parseDocument();
                    this.response.removeHeader("transfer-encoding");
                    this.response.setHeader("content-length",
                            Integer.toString(document.length()));
                    this.writeHeaders();
                    this.output.write(document.getBytes());
                    this.output.flush();
                } else {
                    // A chunked binary body is streamed as received, with its chunked header kept,
                    // and the transfer is told to close after the content.
                    super.transfer.closeAfterContent();
                    this.writeHeaders();
                    super.transfer.writeContent(this.output);
                }
            } else {
                String cl = this.response.getHeaderValue("content-length");
                if (cl == null) {
                    length = -1;
                } else {
                    try {
                        // A value that does not parse, such as "abc", is treated like a missing
                        // length.
                        length = Integer.parseInt(cl);
                    } catch (Exception nac) {
                        length = -1;
                    }
                }

                if (length != -1) {
                    // A known length lets the proxy keep the client connection open even when the
                    // server's response said otherwise.
                    if (this.keepAlive
                            && (!this.response.headerEquals("connection", "keep-alive"))) {
                        this.response.setHeader("connection", "keep-alive");
                    }

                    writeHeaders();
                    super.transfer.writeContent(this.output);
                    this.output.flush();
                } else {
                    // Without a usable length, text is parsed to find its size. Other content can
                    // only be ended by closing.
                    if (this.response.startsWithContentType("text/")) {
                        ContentResult document = super.transfer.parseDocument();
                        this.response.setHeader("content-length",
                                Integer.toString(document.length()));
                        if (this.keepAlive
                                && (!this.response.headerEquals("connection", "keep-alive"))) {
                            this.response.setHeader("connection", "keep-alive");
                        }

                        this.writeHeaders();
                        this.output.write(document.getBytes());
                        this.output.flush();
                    } else {
                        super.transfer.closeAfterContent();
                        this.writeHeaders();
                        super.transfer.writeContent(this.output);
                    }
                }
            }
            super.history.logMessage(this, null);
            // Logs the status in parentheses, for example " (404)".
            super.logEvent("", new StringBuffer().append(" (").append(this.response.getStatusCode()).append(')').toString());
        }
    }

    /**
     * Builds an HTML table from the FtpConnection transfer's directory items in two passes,
     * directories first and then files, so folders are listed at the top. The response is turned
     * into a 200 with an exact length.
     */
    private final void sendDirectoryListing() throws Exception {
        byte[] content;
        NamedItem[] dirItems = ((FtpConnection) super.transfer).listDirectory();
        StringBuffer page = new StringBuffer(1000)
                .append("<html><body>")
                .append("<h1>").append(escapeHtml(super.target.getUrl())).append("</h1>")
                .append("<table>");
        for (int i = 0, max = dirItems.length; i < max; i++) {
            NamedItem item;
            if ((item = dirItems[i]).directory) {
                // A directory link ends in "/" and shows 0 in the size column.
                page.append(new StringBuffer().append("<tr><td><a href='").append(escapeHtml(item.getName())).toString())
                        .append("/'>")
                        .append(escapeHtml(item.toString()))
                        .append("/</a></td><td  align='right'>")
                        .append(0)
                        .append("</td><td  align='right'>");

                if (item.date != null) {
                    page.append(item.date);
                }

                page.append("</td></tr>");
            }
        }

        for (int i = 0, max = dirItems.length; i < max; i++) {
            NamedItem item;
            if (!(item = dirItems[i]).directory) {
                page.append(new StringBuffer().append("<tr><td><a href='").append(escapeHtml(item.getName())).toString())
                        .append("'>")
                        .append(escapeHtml(item.toString()))
                        .append("</a></td><td  align='right'>");
                // A file's size is shown only when it is above zero, so the cell is blank for 0 or
                // unknown sizes.
                if (item.size > 0) {
                    page.append(item.size);
                }
                page.append("</td><td  align='right'>");

                if (item.date != null) {
                    page.append(item.date);
                }

                page.append("</td></tr>");
            }
        }

        page.append("</table>")
                .append("</body></html>");
        // Uses the platform default charset, and content-length counts those bytes rather than
        // characters.
        content = page.toString().getBytes();

        this.response.setStatusCode(200);
        this.response.setHeader("content-length",
                Integer.toString(content.length));
        this.response.setHeader("connection",
                this.keepAlive
                ? "keep-alive"
                : "close");
        this.writeHeaders();
        this.output.write(content);
        this.output.flush();
    }

    // escapes text placed into the generated listing page
    private static String escapeHtml(String text) {
        // Null passes through, and the StringBuffer appends used by callers then write "null".
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<' :
                    escaped.append("&lt;");
                    break;
                case '>' :
                    escaped.append("&gt;");
                    break;
                case '&' :
                    escaped.append("&amp;");
                    break;
                // Quotes must be escaped because the generated links use single-quoted href
                // values. For example, "a'b<c" becomes "a&#39;b&lt;c".
                case '\'' :
                    escaped.append("&#39;");
                    break;
                case '"' :
                    escaped.append("&quot;");
                    break;
                default :
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Prepares a request for the origin server. It applies the user-agent, referer and cookie
     * options and drops headers that would let the server send ranges, encodings or conditional
     * answers the proxy did not ask for. If-modified-since is not in the list, so a value set by
     * fetchResource() survives.
     */
    private final void stripRequestHeaders() {
        String value = this.request.getHeaderValue("user-agent");
        // Mode 1 removes the agent. Mode 2 appends the configured suffix to the original value
        // when suffixing is on and a value exists, and otherwise sends the suffix alone.
        switch (super.config.userAgentMode) {
            case 1 :
                this.request.removeHeader("user-agent");
                break;
            case 2 :
                this.request.setHeader(
                        "user-agent",
                        this.config.userAgentSuffixEnabled && value != null
                        ? new StringBuffer().append(value).append(this.config.userAgentSuffix).toString()
                        : this.config.userAgentSuffix);
        }

        if ((value = this.request.getHeaderValue("referer")) != null) {
            switch (this.config.refererMode) {
                case 1 :
                    this.request.removeHeader("referer");
                    break;
                case 2 :
                    if (value.indexOf(new StringBuffer().append(target.getDomain()).append('.').toString()) == -1) {
                        this.request.removeHeader("referer");
                    }
            }
        }


        if (this.config.cookiesToServer == false) {
            this.request.removeHeader("cookie");
        }

        // Without these headers, the origin sends a complete, unencoded body that the proxy can
        // parse, rewrite and cache.
        this.request.removeHeader("accept-charset");
        this.request.removeHeader("accept-encoding");
        this.request.removeHeader("pragma");
        this.request.removeHeader("cache-control");
        this.request.removeHeader("if-match");
        this.request.removeHeader("if-none-match");
        this.request.removeHeader("if-unmodified-since");
        this.request.removeHeader("if-range");
        this.request.removeHeader("range");

        this.request.fixRefererHost();

        this.request.removeHeader("keep-alive");
    }

    /**
     * Fills super.response from the cache, from the origin, or from both. It returns true when
     * handleResponse() should send that response, and false when a reply has already been written.
     * The cached copy is refetched when its time to live is zero, when it has expired, when it is
     * a 302, or when the client forces a refresh.
     */
    public boolean fetchResource() throws Exception {
        super.revalidated = false;

        super.response = null;
        // When caching is disabled, no network fetch happens. A directory is redirected to its URL
        // with a trailing slash, a missing file gets the status page, and an existing file is
        // served.
        if (!this.config.enabled) {
            if (super.target.isDirectory()) {
                this.redirect(new StringBuffer()
                        .append(super.target.getUrl()).append('/')
                        .toString());
                return false;
            } else if (!super.target.hasFile()) {
                this.sendStatusPage();
                return false;
            } else {
                super.loadCached(this.keepAlive);
                return true;
            }
        }
        // The fetch claim is taken before the cached copy is read, so two connections never
        // refresh the same URL at once.
        this.waitForCache();
        super.loadCached(this.keepAlive);

        long ttl;
        String ct;
        // With no cached response the time to live is 0, which forces a full fetch below.
        // Otherwise it comes from the content type: default, HTML or other expiry.
        if (super.response == null) {
            ttl = 0L;
        } else if ((ct = super.response.getContentType()) == null) {
            ttl = this.config.defaultExpiry;
        } else {
            ttl = "text/html".equals(ct)
                    ? this.config.htmlExpiry
                    : this.config.otherExpiry;
        }

        // Only a page that already has a cache file can be indexed, and only when spanEnabled is
        // set.
        this.cacheable = this.config.spanEnabled
                ? super.target.hasFile()
                : false;
        if ((ttl == 0L)
                || ((super.config.refreshEnabled)
                && ((this.request.headerEquals("pragma", "no-cache"))
                || (this.request.headerEquals("cache-control", "max-age=0"))))) {
            try {
                this.request.removeHeader("if-modified-since");
                this.stripRequestHeaders();
                super.forwardRequest();
                super.target.setUpdated(false);
                super.revalidated = super.target.hasFile();
                return true;
            } catch (Exception ex) {
                if (super.transfer != null) {
                    super.transfer.close();
                }
                // A CodedException with code 0 becomes a 404 page. Any other code writes the
                // transfer's response headers followed by the exception message as the body.
                if (ex instanceof CodedException) {
                    switch (((CodedException) ex).getCode()) {
                        case 0 :
                            this.sendNotFoundError(ex);
                            break;
                        default : {
                            super.logEvent(null, (String) null);
                            super.response = super.transfer.getResponse();
                            this.writeHeaders();
                            String msg = ex.getMessage();
                            if (msg != null) {
                                this.output.write(msg.getBytes());
                            }

                            this.output.flush();
                        }
                    }
                    return false;
                }

                this.cacheable = false;
                // Other failures fall back to the cached response when a file exists, and
                // otherwise show an error page.
                if (super.target.hasFile()) {
                    super.logEvent(Messages.text(361), ex);
                    super.response = super.cached.response;
                } else {
                    this.handleError(ex);
                    return false;
                }
                return true;
            }
        }

        // Reaching this point means the time to live was nonzero, which requires a loaded cached
        // response, so super.response is set.
        File file = super.target.getFile();
        long lastModified = file.lastModified();
        long now = System.currentTimeMillis();

        // The copy is stale once its file date plus the time to live is before now. For example, a
        // file written at 10:00 with ttl 3600000 ms is refetched after 11:00. A cached 302 is
        // always rechecked.
        if ((lastModified + ttl < now) || (super.response.hasStatusCode(302))) {
            String iflast;
            if ((iflast = super.response.getLastModified()) != null) {
                this.request.setHeader("if-modified-since", iflast);
            }
            this.stripRequestHeaders();

            try {
                super.forwardRequest();
                super.revalidated = true;
                // A 304 sets the file date to now so the time to live starts again, and the cached
                // response is served.
                if (super.response.hasStatusCode(304)) {
                    try {
                        file.setLastModified(now);
                    } catch (Exception ignore) {
                    }
                    this.cacheable = false;
                    super.response = super.cached.response;
                } else if ((iflast != null) && (iflast.equals(super.response.getLastModified()))) {
                    try {
                        file.setLastModified(now);
                    } catch (Exception ignore) {
                    }
                    this.cacheable = false;
                    super.transfer.close();
                    super.response = super.cached.response;
                } else {
                    super.target.setUpdated(false);
                }
            } catch (Exception ex) {
                this.cacheable = false;
                if (super.transfer != null) {
                    super.transfer.close();
                }

                if (ex instanceof CodedException) {

                    switch (((CodedException) ex).getCode()) {
                        case 0 :
                            this.sendNotFoundError(ex);
                            break;
                        default : {

                            super.logEvent(null, (String) null);
                            super.response = super.transfer.getResponse();
                            this.writeHeaders();
                            String msg = ex.getMessage();
                            if (msg != null) {
                                this.output.write(msg.getBytes());
                            }
                            this.output.flush();
                        }
                    }
                    return false;
                }

                super.logEvent(Messages.text(361), ex);
                super.response = super.cached.response;

            }
        } else {
            // The copy is still fresh, so nothing new needs indexing.
            this.cacheable = false;
        }
        return true;
    }

    /**
     * Claims the target URL for this connection. While another connection holds it, the claim is
     * retried once a second. After 121 waits, about two minutes, the target's claim is released
     * and the fetch continues anyway. markWaited() is called whenever any wait happened.
     */
    private final void waitForCache() {
        String key = super.target.getUrl();
        if (!super.fetches.claim(key)) {
            int i = 0;
            do {
                try {
                    Thread.sleep(1000L);
                } catch (Exception ignore) {
                }
                i++;
                if (i > 120) {
                    super.fetches.release(super.target);
                    break;
                }
            } while (!super.fetches.claim(key));

            super.target.markWaited();
        }
    }

    public final void writeHeaders() throws Exception {
        // Writes whatever super.response holds, so every caller must set or replace it first. The
        // flush sends the headers before a possibly long body.
        this.output.write(super.response.toHeaderBytes());
        this.output.flush();
    }

    public final void sendResponse(int status, String content)
            throws Exception {

        // Uses the platform default charset, and the length below counts bytes.
        this.sendResponse(status, content.getBytes());
    }

    /**
     * Replaces super.response with a complete no-cache reply of the given status. Its connection
     * header follows keepAlive, which decides whether run() loops again.
     */
    public final void sendResponse(int status, byte[] content)
            throws Exception {

        this.response = new HttpResponse(config.httpVersion, status);
        this.response.setHeader("connection",
                this.keepAlive ? "keep-alive" : "close");
        this.response.addHeader("content-type", "text/html");
        this.response.addHeader("content-length", content.length);
        String lastModified = this.response.formatLastModified(System.currentTimeMillis());
        this.response.addHeader("expires", lastModified);
        this.response.addHeader("pragma", "no-cache");
        this.response.addHeader("cache-control", "no-cache");
        this.writeHeaders();
        this.output.write(content);
        this.output.flush();
    }

    private final void sendRawContent() throws Exception {
        // A target with a cache file is served from the cache file, not from the transfer.
        if (super.target.hasFile()) {
            this.writeHeaders();
            this.cached.writeContent(this.output);
        } else {
            boolean okay;
            if (this.response.headerEquals("transfer-encoding", "chunked")) {
                // A chunked body is relayed as-is, so the transfer closes after it rather than
                // keeping the connection.
                super.transfer.closeAfterContent();
            }
            try {
                this.writeHeaders();
                okay = true;
            } catch (Exception exception) {
                okay = false;
            }
            // If writing the headers fails, the client is gone. The body is still saved to the
            // cache when caching is on, and keepAlive is cleared so the loop ends.
            if (okay) {
                if (super.config.cacheEnabled) {
                    super.makeCacheFolder();
                    super.transfer.writeAndCacheContent(this.output);
                } else {
                    transfer.writeContent(this.output);
                }
            } else {
                if (super.config.cacheEnabled) {
                    super.makeCacheFolder();
                    super.transfer.cacheContent();
                }

                this.keepAlive = false;

            }
        }
    }

    /**
     * Sends only the headers of a 302, never its body. The body is consumed or the transfer is
     * marked to close, and content-length is forced to 0. When the location does not resolve
     * through resolveLocation(), the block page is sent instead and the connection is ended.
     */
    private final void drainRedirect() throws Exception {
        String location;
        if (((location = this.response.getHeaderValue("location")) == null)
                || (this.resolveLocation(location)) != null) {
            if (this.response.headerEquals("transfer-encoding", "chunked")) {
                if (this.response.startsWithContentType("text/")) {
                    this.response.removeHeader("transfer-encoding");
                    super.transfer.parseDocument();
                    this.response.setHeader("content-length", "0");
                } else {
                    super.transfer.closeAfterContent();
                }
            } else {
                int length;
                String lengthStr;
                // -2 means there was no header and -1 means the value did not parse.
                if ((lengthStr = this.response.getHeaderValue("content-length")) == null) {
                    length = -2;
                } else {
                    try {
                        length = Integer.parseInt(lengthStr);
                    } catch (Exception ex) {
                        length = -1;
                    }
                }

                // Worked cases: a positive length such as 120 has its text body parsed away, or
                // its transfer closed, and the header set to 0. A missing or unparsable length, or
                // a negative number such as -5, is also set to 0. Only an existing 0 is left as it
                // is.
                if (length > 0) {
                    if (this.response.startsWithContentType("text/")) {
                        super.transfer.parseDocument();
                        this.response.setHeader("content-length", "0");
                    } else {
                        super.transfer.closeAfterContent();
                    }
                } else if (length == -1) {
                    this.response.removeHeader("content-length");
                    this.response.setHeader("content-length", "0");
                } else if (length != 0) {
                    this.response.setHeader("content-length", "0");
                }
            }
            this.writeHeaders();
        } else {
            this.keepAlive = false;
            this.sendBlocked();
        }
    }

    /**
     * Rewrites an HTML page before sending it. The rewrite may highlight search marks or
     * cached-word matches, apply styles, remove scripts, or collect links for prefetching. When
     * none of these can apply, the page is streamed raw. The rewritten document then gets an exact
     * content-length in place of any chunking.
     */
    private final void handleFilteredContent() throws Exception {
        // The raw path is taken only when marking is off, the page is not cacheable, https
        // rewriting is not needed, prefetching is impossible and no marks are pending.
        if ((!super.config.markEnabled) && (!this.cacheable)
                && (super.config.httpsOff
                || (!super.config.httpsTransform))
                && (!super.config.enabled
                || !super.config.cacheEnabled
                || (super.config.frettDepth <= 0))
                && (this.pendingMark == null)) {
            this.sendRawContent();
            return;
        }
        if (super.linkCollector == null) {
            super.linkCollector = new HtmlLinkCollector(super.config);
        } else {
            super.linkCollector.setSettings(super.config);
        }
        ContentResult document;
        if (this.cacheable) {
            // The cached copy is indexed first, and whether indexing succeeds decides if the
            // highlight rendering below is used.
            try {
                this.cacheable = super.linkCollector.parseAndIndexWords(
                        super.cached.parseDocument());
            } catch (Exception ex) {
                this.cacheable = false;
            }
        }
        // The page comes from the cache file when there is one. Otherwise it comes from the
        // transfer, saved to the cache at the same time when caching is on.
        if (super.target.hasFile()) {
            document = super.cached.parseDocument();
        } else {
            if (super.config.cacheEnabled) {
                super.makeCacheFolder();
                document = super.transfer.parseAndCacheDocument();
            } else {
                document = super.transfer.parseDocument();
            }

        }
        try {
            boolean loaded = super.linkCollector.load(document, super.target);
            super.linkCollector.collectLinks();
            if (loaded) {
                // Only one action is taken, in this order: pending marks, then cached highlights,
                // then styling, then script removal. Pending marks are split on single spaces, so
                // "a b" highlights "a" and "b".
                if (this.pendingMark != null) {
                    super.linkCollector.highlightTerms(
                            super.config.markEnabled,
                            this.pendingMark.split(" "));
                    this.pendingMark = null;
                } else if (this.cacheable) {
                    if (super.config.markEnabled) {
                        super.linkCollector.renderHighlightsOnly();
                    } else {
                        super.linkCollector.renderWithHighlights();
                    }
                } else if (super.config.markEnabled) {
                    super.linkCollector.applyStyleAttributes();
                } else if (super.config.httpsTransform) {
                    super.linkCollector.removeScripts();
                }
            } else {

                // A page that fails to load is sent unchanged, and the log notes the charset when
                // one was found.
                StringBuffer details = new StringBuffer(50)
                        .append(" (")
                        .append(Messages.text(376));
                String charset;
                if ((charset = document.getCharset()) != null) {
                    details.append(": ").append(charset);
                }
                details.append(')');
                super.logEvent(null, details.toString());
            }
        } catch (Throwable ignore) {
        }
        // The length is recomputed from the rewritten document, because the server's length or
        // chunking no longer matches it.
        String contentLength = Integer.toString(document.length());
        this.response.setHeader("content-length", contentLength);
        this.response.setContentLength(document.length());
        this.response.removeHeader("transfer-encoding");

        if (this.keepAlive
                && (!"keep-alive".equals(this.response.getHeaderLowerCase("connection")))) {
            this.response.setHeader("connection", "keep-alive");
        }

        try {
            this.writeHeaders();
            this.output.write(document.getBytes());
            this.output.flush();
        } catch (Exception ignore) {
        }
        // Prefetching runs even if sending to the client failed, using the collected links up to
        // frettDepth levels.
        super.prefetchLinks(super.config.frettDepth);
    }
}
