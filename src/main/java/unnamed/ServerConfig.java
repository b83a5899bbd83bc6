/*
 * Settings for one named profile: proxy and connection options, cookie and HTTPS switches, fetch
 * depth and content-type filters, link and span styles, cache folders and expiry times.
 * markEnabled, linkStyle, spanOpen and defaultExpiry are derived from other fields, so refresh (or
 * init at construction) must run after their inputs change. Identity, hashing and ordering go by
 * name alone. equalsSettings compares nearly all fields, and saveSnapshot records the values it
 * compares against.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerConfig implements Constants, Comparable, Cloneable
{
    /**
     * equalsSettings uses this to compare strings and arrays; clones share it.
     */
    public ValueComparator comparer = new ValueComparator();
    public String name;
    /**
     * savedEnabled and the other saved fields are written only by saveSnapshot and read only by
     * equalsSettings.
     */
    public boolean enabled = true, savedEnabled;
    /**
     * Expiry values are in milliseconds, since PageFetcher adds them to file modification times;
     * defaultExpiry is derived by computeExpiry.
     */
    public long htmlExpiry = 0, otherExpiry = 0, defaultExpiry, savedHtmlExpiry, savedOtherExpiry;
    public boolean refreshEnabled = true, savedRefreshEnabled;
    public boolean useProxy = false;
    public String proxyHost = "";
    public int proxyPort = 80;
    public int httpVersion = 1;
    public int refererMode = 0;
    public int userAgentMode = 2;
    public boolean userAgentSuffixEnabled = true;
    /**
     * The suffix begins with a space so that it can follow the fixed agent string when
     * userAgentSuffixEnabled is set.
     */
    public String userAgentSuffix = new StringBuffer (" ").append (Constants.USER_AGENT_MANUAL).toString();
    public boolean cookiesFromServer = true;
    public boolean cookiesToServer = true;
    public boolean httpsOff = false;
    public boolean httpsTransform = true;
    public boolean sslServerEnabled = true;
    public int listenPort = 8888;
    public boolean useHttpsProxy = false;
    public String httpsProxyHost = "";
    public int httpsProxyPort = 443;
    public boolean useFtpProxy = false;
    public String ftpHost = "";
    public int ftpPort = 21;
    public int ftpPasswordMode = 0;
    public String ftpPassword = "";
    public int frettDepth = 0;
    public int frettFollow = 0;
    public boolean allowAll = false;
    public boolean allowImages = false;
    public boolean allowPdf = false;
    public boolean allowArchives = false;
    public boolean markWhenDisabled = true;
    public boolean markWhenEnabled = false;
    public int linkStyleMode = 0;
    public String markStyle = "cursor:crosshair;background-color:#99cc66;";
    public boolean markEnabled;
    public String linkStyle;
    public boolean spanEnabled = true;
    public int spanStyleMode = 0;
    public String spanStyle = "background-color:#99ccee;";
    public String spanOpen;
    public boolean cacheEnabled = true;
    /**
     * This may hold nulls until refresh removes them; after refresh it is either null or has at
     * least one entry.
     */
    public File[] cacheDirs;
    public boolean compressText = false;
    public CacheOptions cacheOptions = new CacheOptions();
    public int filterMode = 1;
    public boolean keepSpecialHost = false;
    
    public final void computeFlags ()
    {
        // markEnabled is true when the profile is disabled with markWhenDisabled set, or enabled
        // with markWhenEnabled set; with the defaults (enabled, markWhenEnabled false) it is
        // false.
        markEnabled = (enabled == false && markWhenDisabled == true) || (enabled && markWhenEnabled);
    }
    
    public final void computeLinkStyle ()
    {
        // linkStyleMode 0 uses a fixed style, and any other mode reuses markStyle.
        linkStyle = (linkStyleMode == 0) ? ("cursor:crosshair;color:#1fb53b;text-decoration:underline;") : (markStyle);
    }
    
    public final void computeMarkStyle ()
    {
        // spanOpen is the opening span tag: spanStyleMode 0 uses a fixed background, and any other
        // mode uses spanStyle.
        spanOpen = new StringBuffer (50).append ("<span style=\"").append ((spanStyleMode == 0) ? ("background-color:#99ccee;") : (spanStyle)).append ("\">").toString();
    }
    
    public final void computeExpiry ()
    {
        // Takes the smaller of the two, so htmlExpiry 3600000 and otherExpiry 600000 give 600000;
        // the defaults of 0 give 0.
        defaultExpiry =  (htmlExpiry < otherExpiry) ? (htmlExpiry) : (otherExpiry);
    }
    
    public final void normalizeDirs ()
    {
        if (cacheDirs != null) 
        {
            String dir;
            int nDirs = cacheDirs.length;
            // Walks from the last index down and calls toString on each entry, so nulls must be
            // removed first; refresh does this. A new File with the separator appended is built
            // only when the path text ends in neither '/' nor '\\'.
            while (nDirs-- > 0)
            {
                dir = cacheDirs[nDirs].toString();
                if
                ( 
                    dir.endsWith ("/") == false && 
                    dir.endsWith ("\\") == false && 
                    dir.endsWith ("" + File.separatorChar) == false
                )
                {
                    cacheDirs[nDirs] = new File (dir + File.separatorChar);
                }
            }
        }
    }
    
    public final void refresh ()
    {
        // removeNulls must come before normalizeDirs, which would fail on a null entry.
        cacheDirs = removeNulls (cacheDirs);
        normalizeDirs();
        computeExpiry();
        computeFlags();
        computeLinkStyle();
        computeMarkStyle();
    }
    
    private final File[] removeNulls (File[] dirs)
    {
        // Returns a new array holding only the non-null folders, or null when there are none: {a,
        // null, b} gives {a, b}, and {null} gives null.
        if (dirs != null) 
        {
            List newDirs = new ArrayList (dirs.length);
            for (int i = 0; i < dirs.length; i++)
            {
                if (dirs[i] != null) {newDirs.add (dirs[i]);}
            }
            if (newDirs.isEmpty()) {dirs = null;}
            else 
            {
                dirs = new File[newDirs.size()];
                newDirs.toArray (dirs);
            }
        }
        return (dirs);
    }
    
    private final void init ()
    {
        computeExpiry();
        computeFlags();
        computeLinkStyle();
        computeMarkStyle();
        // Unlike refresh, init leaves cacheDirs untouched; it also turns the cache filter off and
        // the session on.
        cacheOptions.filterEnabled = false;
        cacheOptions.sessionEnabled = true;
    }
    
    public ServerConfig () {this ("Surf Set");}
    
    public ServerConfig (String name)
    {
        this.name = name;
        init();
    }
    
    public final Object clone ()
    {
        Object result;
        // Object.clone copies fields shallowly, so cacheOptions is cloned separately to keep it
        // unshared, while cacheDirs and comparer stay shared. If cloning fails, a fresh default
        // config is returned instead.
        try {result = super.clone(); ((ServerConfig) result).cacheOptions = (CacheOptions) cacheOptions.clone();}
        catch (Exception x) {result = new ServerConfig();}
        return (result);
    }
    
    /**
     * hashCode, equals and compareTo all go by name, so two configs with the same name but
     * different settings are equal.
     */
    public final int hashCode () {return (name.hashCode());}
    
    public final boolean equalsSettings (ServerConfig other)
    {
        // Returns true when any compared field differs, not when the configs match. enabled, the
        // expiries and refreshEnabled are read from this config's saved values and compared
        // against the other config's live values, so the result reflects this config as of its
        // last saveSnapshot. keepSpecialHost and the derived fields are not compared.
        if 
        (
            comparer.stringsDiffer (name, other.name) || 
            savedEnabled != other.enabled || 
            savedHtmlExpiry != other.htmlExpiry || 
            savedOtherExpiry != other.otherExpiry || 
            savedRefreshEnabled != other.refreshEnabled || 
            useProxy != other.useProxy || 
            comparer.stringsDiffer (proxyHost, other.proxyHost) || 
            proxyPort != other.proxyPort || 
            httpVersion != other.httpVersion || 
            refererMode != other.refererMode || 
            userAgentMode != other.userAgentMode || 
            userAgentSuffixEnabled != other.userAgentSuffixEnabled || 
            comparer.stringsDiffer (userAgentSuffix, other.userAgentSuffix) || 
            cookiesFromServer != other.cookiesFromServer || 
            cookiesToServer != other.cookiesToServer || 
            httpsOff != other.httpsOff ||
            httpsTransform != other.httpsTransform || 
            sslServerEnabled != other.sslServerEnabled || 
            listenPort != other.listenPort || 
            useHttpsProxy != other.useHttpsProxy || 
            comparer.stringsDiffer (httpsProxyHost, other.httpsProxyHost) || 
            httpsProxyPort != other.httpsProxyPort || 
            useFtpProxy != other.useFtpProxy || 
            comparer.stringsDiffer (ftpHost, other.ftpHost) || 
            ftpPort != other.ftpPort || 
            ftpPasswordMode != other.ftpPasswordMode || 
            comparer.stringsDiffer (ftpPassword, other.ftpPassword) || 
            frettDepth != other.frettDepth || 
            frettFollow != other.frettFollow || 
            allowAll != other.allowAll || 
            allowImages != other.allowImages ||
            allowPdf != other.allowPdf || 
            allowArchives != other.allowArchives || 
            markWhenDisabled != other.markWhenDisabled || 
            markWhenEnabled != other.markWhenEnabled || 
            linkStyleMode != other.linkStyleMode || 
            comparer.stringsDiffer (markStyle, other.markStyle) || 
            spanEnabled != other.spanEnabled || 
            spanStyleMode != other.spanStyleMode || 
            comparer.stringsDiffer (spanStyle, other.spanStyle) || 
            cacheEnabled != other.cacheEnabled || 
            comparer.arraysDiffer (cacheDirs, other.cacheDirs) || 
            compressText != other.compressText || 
            filterMode != other.filterMode || 
            cacheOptions.differsFrom (other.cacheOptions)
        )
        {
            return (true);
        }
        else {return (false);}
    }
    
    public final boolean equals (Object other)
    {
        // name is compared with other.toString(), so any object whose toString equals the name
        // counts as equal.
        if (other != null && name.equals (other.toString())) {return (true);}
        else {return (false);}
    }
    
    public final String toString () {return (name);}
    
    public final void setName (String name) {this.name = name;}
    
    public final int compareTo (Object other)
    {
        // compareTo(null) returns -1, placing this config before null.
        if (other != null) 
        {
            return (name.compareTo (other.toString()));
        }
        else {return (-1);}
    }
    
    public final void saveSnapshot ()
    {
        // Copies exactly the four values that equalsSettings reads from the saved fields, plus the
        // snapshot that cacheOptions keeps of itself.
        savedEnabled = enabled;
        savedHtmlExpiry = htmlExpiry;
        savedOtherExpiry = otherExpiry;
        savedRefreshEnabled = refreshEnabled;
        cacheOptions.saveSnapshot();
    }
}
