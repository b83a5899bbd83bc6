package unnamed;

/**
 * The URL of a request, parsed into its parts: scheme, user, host, port,
 * directory path, file name and query, plus the body of a POST request.
 * Accepts absolute URLs ("http://host:port/a/b/c.html?q"), a bare
 * "host:port" (taken as http) and a request-URI ("/a/b") as a browser
 * sends it to a server (then isAbsolute() is false).
 */
public class RequestTarget
{
    public String protocol = "http";
    public String user;
    public String password;
    public String host;
    public int port = 80;
    public String path = "/";
    public String fileName;
    public String query;
    public byte[] body;
    public boolean absolute;

    public RequestTarget(String text) throws Exception
    {
        parse(text);
    }

    /**
     * Throws when an absolute URL has no host, or when its port is not a number.
     */
    public final void parse(String text) throws Exception
    {
        int pos;
        // A fragment is never sent to a server, so it goes first: "/a#x?y" becomes "/a".
        if ((pos = text.indexOf('#')) != -1)
            text = text.substring(0, pos);
        text = text.trim();
        // Clear the parts of an earlier parse, so one object can be parsed again.
        user = password = host = fileName = query = null;
        absolute = false;
        String rest;
        if ((pos = text.indexOf("://")) != -1)
        {
            protocol = text.substring(0, pos).toLowerCase();
            rest = text.substring(pos + 3);
            absolute = true;
        }
        else if (text.startsWith("/"))
        {
            // A request-URI has no authority to parse, and absolute stays false.
            protocol = "http";
            rest = null;
            parsePath(text);
        }
        else
        {
            // No scheme: a bare "host:port/..." is taken as http.
            protocol = "http";
            rest = text;
            absolute = true;
        }
        // The port follows the scheme: 443 for https, 21 for ftp, 80 otherwise. An explicit port
        // below overrides it.
        port = defaultPort();
        if (rest == null)
            return;
        // The authority ends at the first '/' or '?', whichever comes first, so "h:81?q" gives
        // "h:81".
        int end = rest.length();
        int slash = rest.indexOf('/');
        int mark = rest.indexOf('?');
        if (slash != -1 && slash < end) end = slash;
        if (mark != -1 && mark < end) end = mark;
        String authority = rest.substring(0, end);
        // The last '@' splits user info from host, so an '@' inside the password stays in it.
        if ((pos = authority.lastIndexOf('@')) != -1)
        {
            String info = authority.substring(0, pos);
            authority = authority.substring(pos + 1);
            // Only the first ':' splits user from password; later colons stay in the password.
            int colon = info.indexOf(':');
            if (colon == -1)
                user = info;
            else
            {
                user = info.substring(0, colon);
                password = info.substring(colon + 1);
            }
        }
        // A colon after any ']' separates the port; a colon inside an IPv6 literal such as "[::1]"
        // does not. An empty port ("host:") keeps the default.
        if ((pos = authority.lastIndexOf(':')) != -1 && authority.indexOf(']') < pos)
        {
            String portText = authority.substring(pos + 1);
            authority = authority.substring(0, pos);
            if (portText.length() > 0)
                port = Integer.parseInt(portText);
        }
        host = authority.toLowerCase();
        if (host.length() == 0)
            throw new Exception(text);
        parsePath(rest.substring(end));
    }

    /**
     * Splits "/a/b/c.html?q" into path "/a/b/", file name "c.html" and query "q". A trailing '/'
     * leaves the file name null, and a missing leading '/' is added, so the path always starts and
     * ends with '/'.
     */
    private final void parsePath(String text)
    {
        int pos;
        if ((pos = text.indexOf('?')) != -1)
        {
            query = text.substring(pos + 1);
            text = text.substring(0, pos);
        }
        if (!text.startsWith("/"))
            text = "/" + text;
        pos = text.lastIndexOf('/');
        path = text.substring(0, pos + 1);
        fileName = (pos + 1 < text.length()) ? text.substring(pos + 1) : null;
    }

    public final int defaultPort()
    {
        if ("https".equals(protocol)) return 443;
        if ("ftp".equals(protocol)) return 21;
        return 80;
    }

    /** the whole URL, or the request-URI when the request named no host */
    public final String getUrl()
    {
        if (!absolute)
            return getRequestUri();
        StringBuffer sb = new StringBuffer(100).append(protocol).append("://");
        if (user != null)
        {
            sb.append(user);
            if (password != null) sb.append(':').append(password);
            sb.append('@');
        }
        return sb.append(getHostHeader()).append(getRequestUri()).toString();
    }

    public String toString() {return getUrl();}

    /** path, file name and query as sent in the request line to a server */
    public final String getRequestUri()
    {
        StringBuffer sb = new StringBuffer(100).append(path);
        if (fileName != null) sb.append(fileName);
        if (query != null) sb.append('?').append(query);
        return sb.toString();
    }

    public final String getProtocol() {return protocol;}

    public final String getHost() {return host;}

    public final int getPort() {return port;}

    /** host, and the port if it is not the default one of the scheme */
    public final String getHostHeader()
    {
        // The default port is left out: https on 443 gives only the host, and http on 8080 gives
        // "host:8080".
        if (port == defaultPort()) return host;
        return new StringBuffer(host).append(':').append(port).toString();
    }

    /** the second-level label of the host: "google" for www.google.com */
    public final String getDomain()
    {
        // For "google.com", last is 6 and first is -1, giving "google". A host without a dot is
        // returned whole.
        if (host == null) return null;
        int last = host.lastIndexOf('.');
        if (last == -1) return host;
        int first = host.lastIndexOf('.', last - 1);
        return host.substring(first + 1, last);
    }

    /** the URL up to and including the directory */
    public final String getBase()
    {
        return new StringBuffer(100).append(protocol).append("://")
            .append(getHostHeader()).append(path).toString();
    }

    /** the directory, "/" ... "/" */
    public final String getPath() {return path;}

    /** the last path segment, or null for a directory */
    public final String getFileName() {return fileName;}

    public final String getExtension()
    {
        int pos;
        // Null for a directory or a name without a dot. The result is lower-cased, so "A.HTML"
        // gives "html".
        if (fileName == null || (pos = fileName.lastIndexOf('.')) == -1)
            return null;
        return fileName.substring(pos + 1).toLowerCase();
    }

    public final boolean hasExtension(String extension)
    {
        // Compared with the lower-cased extension, so the argument must be lower case. Returns
        // false when there is no extension.
        return extension.equals(getExtension());
    }

    public final String getQuery() {return query;}

    /** an empty query for a URL without one */
    public final void prepareQuery() {if (query == null) query = "";}

    /**
     * Without user info, these return the anonymous login "anonymous" and "anonymous@".
     */
    public final String getUser() {return (user == null) ? "anonymous" : user;}

    public final String getPassword() {return (password == null) ? "anonymous@" : password;}

    public final byte[] getBody() {return body;}

    public final void setBody(byte[] body) {this.body = body;}

    /** false for a request that named no host: it was sent to the proxy as if to a server */
    public final boolean isAbsolute() {return absolute;}

    /** 1: http://ls (cache search over all domains), 0: <site>/ls (cache listing), -1 otherwise */
    public final int getRequestType()
    {
        if (!absolute) return -1;
        if ("ls".equals(host)) return 1;
        if ("ls".equals(fileName)) return 0;
        return -1;
    }
}
