package unnamed;

import java.io.File;

/**
 * A request URL together with its place in the disk cache and the URL
 * filter of the surf set.
 *
 * Cache layout: cacheDir/<second-level label>/<host without it>/<path>/<file>,
 * e.g. http://www.toolmaker.example/a/b.html -> toolmaker/www.example/a/b.html.
 * A directory URL is stored as index.MM3.hhtml. Characters a file name
 * cannot hold (and ':' before a port, '?' before a query) are written as %XX,
 * so that decoding the path gives the URL back. A host without a dot
 * (localhost) is stored as <host>/<host>.
 */
public class AbsoluteRequestTarget extends RequestTarget
{
    public static final String[] internalHosts = {
        "brightleaf.example", "toolmaker.example", "webtools.example",
        "vendor.example", "history.example"};

    public File[] cacheDirs;
    public CacheOptions cacheOptions;
    public File file;
    public int mode = 0;
    public boolean outdated = false;
    public boolean waited = false;
    public int redirectCount = 0;
    /** the filter list (0 domain, 1 subdomain, 2 directory, 3 file) and the entry that blocked the URL */
    public int filterRow = -1;
    public int filterCol = -1;

    public AbsoluteRequestTarget(String url, File[] cacheDirs, CacheOptions cacheOptions) throws Exception
    {
        super(url);
        this.cacheDirs = cacheDirs;
        this.cacheOptions = cacheOptions;
    }

    /** takes another URL; the cache folders stay */
    public final void setUrl(String url) throws Exception
    {
        // prepare() comes after parse() so that a cache file looked up for the previous URL is not
        // served for the new one.
        parse(url);
        prepare();
    }

    /** forgets what was looked up in the cache */
    public final void prepare()
    {
        file = null;
        outdated = false;
    }

    /** 1: served from the local cache only */
    public final void setMode(int mode) {this.mode = mode;}

    /** a file of the same cache folder, named by the cache listing (ls?mark=..&file=name) */
    public final void setFile(String name)
    {
        File dir = getFile().getParentFile();
        // A name that cannot be decoded is used as given. mode 1 then serves this file from the
        // cache only.
        try {name = java.net.URLDecoder.decode(name, "UTF-8");}
        catch (Exception ignore) {}
        file = new File(dir, name);
        mode = 1;
    }

    /** false: the copy in the cache is outdated by a new response and must not be served */
    public final void setUpdated(boolean current) {outdated = !current;}

    public final void markWaited() {waited = true;}

    public final void setRedirectCount(int count) {redirectCount = count;}

    /** the https URL rewritten to the proxy's http form */
    public final String getEncodedUrl()
    {
        if (!"https".equals(protocol)) return getUrl();
        return new StringBuffer(100).append("http://surfhelper.example.")
            .append(getHostHeader()).append(getRequestUri()).toString();
    }

    /** a host of the program's own pages (answered by WebAssistantHandler) */
    public final boolean isInternalHost()
    {
        if (host == null) return false;
        String h = host.startsWith("www.") ? host.substring(4) : host;
        for (int i = 0; i < internalHosts.length; i++)
            if (internalHosts[i].equals(h)) return true;
        return false;
    }

    // ---- cache ----

    /** the cache path below a cache folder */
    public final String getRelativePath()
    {
        StringBuffer sb = new StringBuffer(100);
        // The port goes into the host folder as "%3A<port>" only when it is not the protocol's
        // default, e.g. port 8080 gives "%3A8080".
        String portText = (port == defaultPort()) ? "" : "%3A" + port;
        int last = host.lastIndexOf('.');
        if (last == -1)
            sb.append(encode(host)).append(File.separatorChar).append(encode(host)).append(portText);
        else
        {
            int first = host.lastIndexOf('.', last - 1);
            sb.append(encode(host.substring(first + 1, last))).append(File.separatorChar)
              .append(encode(host.substring(0, first + 1) + host.substring(last + 1))).append(portText);
        }
        // Starts after the leading '/'. Empty segments ("//") add no folder. The text after the
        // last '/' is left to fileName.
        int start = 1, end;
        while ((end = path.indexOf('/', start)) != -1)
        {
            if (end > start)
                sb.append(File.separatorChar).append(encode(path.substring(start, end)));
            start = end + 1;
        }
        sb.append(File.separatorChar);
        // A query without a file name is written straight into the folder as "%3F<query>".
        if (fileName == null && query == null)
            sb.append("index.MM3.hhtml");
        else
        {
            if (fileName != null) sb.append(encode(fileName));
            if (query != null) sb.append("%3F").append(encode(query));
        }
        return sb.toString();
    }

    private static final String encode(String text)
    {
        StringBuffer sb = null;
        for (int i = 0, n = text.length(); i < n; i++)
        {
            char c = text.charAt(i);
            // Only control characters and the characters a file name cannot hold are encoded, as
            // %XX with upper-case hex: ':' (0x3A) gives "%3A". DirectoryListing.decode undoes
            // exactly this set.
            if (c < ' ' || "\\/:*?\"<>|".indexOf(c) != -1)
            {
                // The buffer is made only at the first character that needs encoding, so unchanged
                // text is returned as the same string.
                if (sb == null) sb = new StringBuffer(text.substring(0, i));
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4 & 15, 16)))
                  .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
            else if (sb != null) sb.append(c);
        }
        return (sb == null) ? text : sb.toString();
    }

    /** the cache file: the first cache folder that holds it, else the first folder */
    public final File getFile()
    {
        // The result is kept until prepare() or setFile() replaces it.
        if (file == null)
        {
            String rel = getRelativePath();
            if (cacheDirs == null || cacheDirs.length == 0)
                file = new File(rel);
            else
            {
                for (int i = 0; i < cacheDirs.length; i++)
                {
                    File f = new File(cacheDirs[i], rel);
                    // The first folder holding a regular file wins. Otherwise the first folder is
                    // the place to write, and with no folders the path is relative to the working
                    // directory.
                    if (f.isFile()) {file = f; return f;}
                }
                file = new File(cacheDirs[0], rel);
            }
        }
        return file;
    }

    /** a current copy is in the cache */
    public final boolean hasFile()
    {
        // host is tested before getFile(), because getRelativePath reads the host without a null
        // test.
        return !outdated && host != null && getFile().isFile();
    }

    /** the URL names a file, but the cache holds a folder under that name (redirect to url + '/') */
    public final boolean isDirectory()
    {
        if (fileName == null || query != null || host == null) return false;
        File f = getFile();
        // getFile() may point into the first folder while another folder holds the directory, so
        // every folder is checked.
        if (f.isDirectory()) return true;
        for (int i = 0; cacheDirs != null && i < cacheDirs.length; i++)
            if (new File(cacheDirs[i], getRelativePath()).isDirectory()) return true;
        return false;
    }

    // ---- URL filter ----

    /**
     * true if the URL passes the surf set's URL filter. kind 1 is a page of
     * the program itself (never blocked), 2 a browser request, 3 a link of a
     * page. Rows 0/1 test the host (HostRule), row 2 each directory name,
     * row 3 the file name (PatternRule). Sets filterRow/filterCol to the
     * entry that blocked it.
     */
    public final boolean passesFilter(int kind)
    {
        // Reset first, so that a passing URL never keeps the entry of an earlier block.
        filterRow = filterCol = -1;
        if (kind == 1 || cacheOptions == null || !cacheOptions.filterEnabled || host == null)
            return true;
        String[][] lists = cacheOptions.filterLists;
        for (int row = 0; row < 4; row++)
        {
            // Row 2 starts at -1 and is filled by the directory loop below.
            int col = (row < 2) ? HostRule.findMatch(lists[row], host, row == 1)
                : (row == 3) ? PatternRule.findMatch(lists[row], fileName) : -1;
            // the directory list is tried on each directory name of the path
            for (int start = 1, end; row == 2 && col == -1 && (end = path.indexOf('/', start)) != -1; start = end + 1)
                col = PatternRule.findMatch(lists[row], path.substring(start, end));
            if (col != -1)
            {
                filterRow = row;
                filterCol = col;
                return false;
            }
        }
        return true;
    }
}
