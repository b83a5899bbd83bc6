package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

/**
 * One exchange after the other with the servers: the base of ProxyConnection
 * (kind 1, the browser's requests) and PageFetcher (kind 2, the link prefetch
 * "Frett"). Holds the surf set, the URL, the request and response, the
 * server connection and the cached copy; forwards the request to the origin
 * or the upstream proxy; writes the protocol panes of the main window.
 */
public class HttpSession extends Thread
{
    /** 1 browser, 2 prefetch: picks the protocol pane */
    public int kind;
    /** the surf set */
    public ServerConfig config;
    /** the global options */
    public Settings settings;
    public AbsoluteRequestTarget target;
    public HttpRequest request;
    public HttpResponse response;
    /** the connection to the server (reused while it is of the same type) */
    public CacheResponse transfer;
    /** the copy in the cache */
    public HttpResourceLoader cached;
    public HtmlLinkCollector linkCollector;
    public HistoryLog history;
    /** which URLs this session is fetching */
    public FetchRegistry fetches = new FetchRegistry();
    /** exchanges done */
    public int count = 0;
    /** the last response came from the server after a cached copy was checked */
    public boolean revalidated = false;

    public HttpSession(int kind, ServerConfig config)
    {
        super("");
        this.kind = kind;
        this.config = config;
        // Settings and history are taken once at construction; replacing them in AppState later
        // does not reach this session.
        this.settings = AppState.settings;
        this.history = AppState.historyLog;
    }

    // ---- protocol panes ----

    private final void write(int pane, String text)
    {
        MainWindow frame = AppState.mainFrame;
        // Without a main window, log lines are dropped.
        if (frame == null) return;
        // Kind 1 (browser) logs to the receive pane and kind 2 (prefetch) to the send pane.
        if (pane == 0) frame.appendErrorLog(text);
        else if (pane == 1) frame.appendReceiveLog(text);
        else frame.appendSendLog(text);
    }

    /** one line in this session's pane */
    public final void logLine(StringBuffer line)
    {
        // The newline is appended to the caller's buffer itself.
        write(kind, line.append('\n').toString());
    }

    private final StringBuffer describe(String message)
    {
        StringBuffer sb = new StringBuffer(200);
        // Before a request exists, the URL stands in for its description.
        if (request != null) sb.append(request.describeRequest());
        else if (target != null) sb.append(target.getUrl());
        if (message != null && message.length() > 0) sb.append(' ').append(message);
        return sb;
    }

    /** the current request with a message and a detail, in this session's pane */
    public final void logEvent(String message, String detail)
    {
        StringBuffer sb = describe(message);
        if (detail != null) sb.append(detail);
        logLine(sb);
    }

    /** the current request with a message and the error, in the error pane; counts the error */
    public final void logEvent(String message, Exception error)
    {
        StringBuffer sb = describe(message);
        // For an exception without a message, its class name is shown.
        if (error != null && error.getMessage() != null) sb.append(": ").append(error.getMessage());
        else if (error != null) sb.append(": ").append(error.getClass().getName());
        write(0, sb.append('\n').toString());
        // Only this overload counts errors; the one with a text detail does not.
        if (AppState.logState != null) AppState.logState.increment();
    }

    // ---- cache ----

    /** true if the URL is served from the cache only (a file named by the cache listing, setMode(1)) */
    public final boolean isCached()
    {
        return target.mode == 1;
    }

    /** opens the cached copy; response is its response, or null if there is none */
    public final void loadCached(boolean keepAlive) throws Exception
    {
        // Reset first, so a missing cache file leaves null rather than the previous response.
        response = null;
        if (cached == null) cached = new HttpResourceLoader();
        if (target.hasFile())
        {
            cached.load(target, keepAlive);
            response = cached.getResponse();
        }
    }

    /** makes the folder of the cache file before the response is written to it */
    public final void makeCacheFolder()
    {
        target.getFile().getParentFile().mkdirs();
    }

    // ---- server ----

    /** sends the request to the origin server or the upstream proxy and reads the response head */
    public final void forwardRequest() throws Exception
    {
        String protocol = target.getProtocol();
        // Any protocol other than https or ftp is treated as HTTP, type 1.
        int type = "https".equals(protocol) ? 2 : "ftp".equals(protocol) ? 3 : 1;
        String host = target.getHost();
        int port = target.getPort();
        if (type == 1 && config.useProxy)
        {
            // A plain HTTP proxy needs the absolute URL in the request line. The https proxy
            // branch does not change the request.
            request.useAbsoluteUrl();
            host = config.proxyHost;
            port = config.proxyPort;
        }
        else if (type == 2 && config.useHttpsProxy)
        {
            host = config.httpsProxyHost;
            port = config.httpsProxyPort;
        }
        else if (type == 3 && config.useFtpProxy)
        {
            // an upstream proxy for ftp URLs speaks HTTP
            type = 1;
            // The proxy must see the full ftp URL to fetch it.
            request.useAbsoluteUrl();
            host = config.ftpHost;
            port = config.ftpPort;
        }
        // The connection is reused only while the type matches. An ftp URL sent through the proxy
        // has type 1 and so uses HttpConnection.
        if (transfer != null && !transfer.isType(type))
        {
            transfer.close();
            transfer = null;
        }
        if (transfer == null)
        {
            transfer = (type == 2) ? new HttpsConnection(config)
                : (type == 3) ? (CacheResponse) new FtpConnection(config) : new HttpConnection(config);
        }
        // The settings are applied on every exchange, including on a reused connection.
        transfer.setSettings(config);
        logLine(new StringBuffer(200).append(request.describeRequest()));
        try
        {
            transfer.sendRequest(request, host, port);
        }
        catch (UnknownHostException e)
        {
            // An unknown host becomes a CodedException with code 0 and the host message.
            throw new CodedException(0, e.getMessage());
        }
        response = transfer.getResponse();
        // The status line is logged only if a response head was read.
        if (response != null)
            logLine(new StringBuffer(100).append("  ").append(response.getStatusCode()).append(' ').append(target.getUrl()));
    }

    /** the absolute URL of a redirect, or null if the URL filter blocks it (target then names the filter entry) */
    public final String resolveLocation(String location)
    {
        try
        {
            String url = new URL(new URL(target.getUrl()), location).toString();
            AbsoluteRequestTarget next = new AbsoluteRequestTarget(url, config.cacheDirs, config.cacheOptions);
            if (next.passesFilter(2)) return url;
            // This copies the filter entry's position so the caller can report what blocked the
            // redirect.
            target.filterRow = next.filterRow;
            target.filterCol = next.filterCol;
            return null;
        }
        catch (Exception e)
        {
            // An unparseable location is returned unchanged, not null.
            return location;
        }
    }

    /** the end of one exchange */
    public final void endExchange()
    {
        // Only the cached copy is closed; transfer stays open for the next exchange.
        if (cached != null) cached.close();
        if (AppState.protocolState != null) AppState.protocolState.increment();
    }

    /** a page was served: the online history gets its URL and title */
    public final void logPage()
    {
        if (history != null && settings != null && settings.onlineLogging)
        {
            // The title is used only if the collector parsed this very target; otherwise it is
            // empty.
            String title = (linkCollector != null && linkCollector.pageContext == target) ? linkCollector.getTitle() : "";
            history.logOnlineText(this, title);
        }
    }

    // ---- prefetch ----

    /** queues the links of the page just parsed for the prefetch, depth levels deep */
    public final void prefetchLinks(int depth)
    {
        // A depth of 0 queues nothing, not even includes.
        if (depth > 0) queueLinks(depth, false);
    }

    /** queues what a prefetched page includes, and its links while depth is left */
    public final void queueLinks(int depth, boolean withIncludes)
    {
        if (linkCollector == null) return;
        linkCollector.collectLinks();
        String referer = target.getUrl();
        // Includes are queued with false and links with true; the depth is passed unchanged.
        if (withIncludes) UrlQueue.add(linkCollector.getIncludes(), depth, referer, config, false);
        if (depth > 0)
        {
            UrlQueue.add(linkCollector.getLinksAndIncludes(), depth, referer, config, true);
            UrlQueue.add(linkCollector.getLinks(), depth, referer, config, true);
        }
    }

    /** the stream to the browser, counting the bytes for the main window's statistics */
    public static final OutputStream countBytes(OutputStream out)
    {
        return new FilterOutputStream(out)
        {
            public void write(byte[] b, int off, int len) throws IOException
            {
                // This writes to the wrapped stream directly, skipping FilterOutputStream's
                // byte-by-byte loop. Single-byte write(int) calls are not counted.
                out.write(b, off, len);
                if (AppState.protocolState != null) AppState.protocolState.addBytes(len);
            }
        };
    }

    public void close()
    {
        // The thread is not stopped; only both connections are closed.
        if (transfer != null) transfer.close();
        if (cached != null) cached.close();
    }
}
