/*
 * Builds the text of one surf set, a ServerConfig, as grouped key/value entries and has the
 * inherited writeSettingsFile store it in the surf-set folder under the application folder.
 * write() passes that folder, the file name, a fixed header and version, and the config to the
 * base class. writeSettings takes a buffer and the same config as an Object source and appends the
 * sections in a fixed order, each opened by a CRLF and a // comment line. List fields are
 * flattened to single strings by the join helpers, and cache folders by joinPaths.
 */
package unnamed;

import java.io.File;

/**
 *  Writes a surf set to config/surfSet/<name>.surfSet, with the keys that
 *  SettingsFile.applySurfSettings reads (SurfSetManager reads the files back).
 */
public class SurfSetWriter extends BaseSettingsFile implements Constants {
    /**
     * Handed with VERSION to writeSettingsFile on every write, so a change here must be matched
     * where the files are read back.
     */
    public static final String HEADER = "MM3-WebAssistant SurfSet ";
    public static final int VERSION = 1;

    public SurfSetWriter() {
    }

    /**
     * The file name is surf.name plus ".surfSet", so a set named "home" goes to home.surfSet; two
     * sets with the same name share one file. The result is whatever writeSettingsFile returns.
     */
    public final boolean write(ServerConfig surf) {
        return super.writeSettingsFile(new File(AppState.appDir, ConfigPaths.surfSetDir), surf.name + ".surfSet", HEADER, VERSION, surf);
    }

    /**
     * The cast assumes the source is a ServerConfig; any other object throws ClassCastException
     * before anything is appended. Section lines look like "\r\n//surf mode\r\n".
     */
    public final void writeSettings(StringBuffer buffer, Object source) {
        ServerConfig surf = (ServerConfig) source;
        buffer.append("\r\n//surf mode\r\n");
        super.writeEntry(buffer, "isOnline", surf.enabled);
        // The expiry values are passed with the paired RELOAD_LABELS and RELOAD_VALUES tables, not
        // as bare numbers; the option fields below are likewise passed with their option tables.
        super.writeEntry(buffer, "htmlReloadTime", surf.htmlExpiry, Constants.RELOAD_LABELS, Constants.RELOAD_VALUES);
        super.writeEntry(buffer, "gifReloadTime", surf.otherExpiry, Constants.RELOAD_LABELS, Constants.RELOAD_VALUES);
        super.writeEntry(buffer, "isRelaod", surf.refreshEnabled);
        buffer.append("\r\n//HTTP protocol\r\n");
        super.writeEntry(buffer, "isProxyHttp", surf.useProxy);
        super.writeEntry(buffer, "proxyHttpHost", surf.proxyHost);
        super.writeEntry(buffer, "proxyHttpPort", surf.proxyPort);
        super.writeEntry(buffer, "httpVersion", surf.httpVersion, Constants.HTTP_VERSION_OPTIONS);
        super.writeEntry(buffer, "referer", surf.refererMode, Constants.REFERER_OPTIONS);
        super.writeEntry(buffer, "userAgent", surf.userAgentMode, Constants.USER_AGENT_OPTIONS);
        super.writeEntry(buffer, "isUserAgentAdd", surf.userAgentSuffixEnabled);
        // A null suffix is written as an empty string, and a set one loses its leading and
        // trailing blanks, so "  abc " is stored as "abc".
        super.writeEntry(buffer, "userAgentManual", surf.userAgentSuffix == null ? "" : surf.userAgentSuffix.trim());
        super.writeEntry(buffer, "isCookieToServer", surf.cookiesToServer);
        super.writeEntry(buffer, "isCookieFromServer", surf.cookiesFromServer);
        buffer.append("\r\n//HTTPS protocol\r\n");
        super.writeEntry(buffer, "isHttpsOff", surf.httpsOff);
        super.writeEntry(buffer, "isProxyHttps", surf.useHttpsProxy);
        super.writeEntry(buffer, "proxyHttpsHost", surf.httpsProxyHost);
        super.writeEntry(buffer, "proxyHttpsPort", surf.httpsProxyPort);
        super.writeEntry(buffer, "isHttpsTransform", surf.httpsTransform);
        super.writeEntry(buffer, "isHttpsSSLServer", surf.sslServerEnabled);
        super.writeEntry(buffer, "httpsSSLServerPort", surf.listenPort);
        buffer.append("\r\n//FTP protocol\r\n");
        super.writeEntry(buffer, "isProxyFtp", surf.useFtpProxy);
        super.writeEntry(buffer, "proxyFtpHost", surf.ftpHost);
        super.writeEntry(buffer, "proxyFtpPort", surf.ftpPort);
        super.writeEntry(buffer, "ftpPassword", surf.ftpPasswordMode, Constants.FTP_PASSWORD_OPTIONS);
        super.writeEntry(buffer, "ftpPasswordManual", surf.ftpPassword);
        buffer.append("\r\n//marks\r\n");
        super.writeEntry(buffer, "isLocalLinkOffline", surf.markWhenDisabled);
        super.writeEntry(buffer, "isLocalLinkOnline", surf.markWhenEnabled);
        super.writeEntry(buffer, "localLinkMark", surf.linkStyleMode, Constants.LOCAL_LINK_MARK_OPTIONS);
        super.writeEntry(buffer, "localLinkManual", surf.markStyle);
        super.writeEntry(buffer, "isChangeText", surf.spanEnabled);
        super.writeEntry(buffer, "changeTextMark", surf.spanStyleMode, Constants.CHANGE_TEXT_MARK_OPTIONS);
        super.writeEntry(buffer, "changeTextManual", surf.spanStyle);
        buffer.append("\r\n//frett\r\n");
        super.writeEntry(buffer, "frettDepth", surf.frettDepth);
        super.writeEntry(buffer, "frettFollow", surf.frettFollow, Constants.FRETT_FOLLOW_OPTIONS);
        super.writeEntry(buffer, "isFrettLinkAll", surf.allowAll);
        super.writeEntry(buffer, "isFrettLinkImg", surf.allowImages);
        super.writeEntry(buffer, "isFrettLinkPdf", surf.allowPdf);
        super.writeEntry(buffer, "isFrettLinkZip", surf.allowArchives);
        buffer.append("\r\n//cache\r\n");
        super.writeEntry(buffer, "isStore", surf.cacheEnabled);
        super.writeEntry(buffer, "cacheActive", joinPaths(surf.cacheDirs));
        super.writeEntry(buffer, "isZip", surf.compressText);
        buffer.append("\r\n//filter\r\n");
        // The filter and session flags come from the nested cacheOptions object, while the filter
        // mode is a field of the set itself.
        super.writeEntry(buffer, "isFilter", surf.cacheOptions.filterEnabled);
        super.writeEntry(buffer, "isSession", surf.cacheOptions.sessionEnabled);
        super.writeEntry(buffer, "filter", surf.filterMode, Constants.FILTER_OPTIONS);
        // The four lists are read by index 0 to 3, each under its own key; filterLists needs at
        // least four entries or this throws ArrayIndexOutOfBoundsException.
        super.writeEntry(buffer, "filterDomain", join(surf.cacheOptions.filterLists[0]));
        super.writeEntry(buffer, "filterSubDomain", join(surf.cacheOptions.filterLists[1]));
        super.writeEntry(buffer, "filterDir", join(surf.cacheOptions.filterLists[2]));
        super.writeEntry(buffer, "filterFile", join(surf.cacheOptions.filterLists[3]));
        // Each session entry is itself a word array: its words are joined with spaces first, then
        // the entries with ';'. For {{"a","b"},{"c"}} that gives "a b" and "c", written as "a
        // b;c".
        String[] entries = new String[surf.cacheOptions.customListEntries.length];
        for (int i = 0; i < entries.length; i++) entries[i] = join(surf.cacheOptions.customListEntries[i], ' ');
        super.writeEntry(buffer, "sessionEntries", join(entries));
    }

    /** The folders, the program's cache folder as "." */
    private final String joinPaths(File[] dirs) {
        // A null folder array gives an empty entry.
        if (dirs == null) return "";
        // File.equals compares path names, not folders on disk, so only a path equal to
        // appDir/cache becomes "."; with appDir /opt/app, /opt/app/cache gives "." while
        // /data/cache stays "/data/cache".
        File programCache = new File(AppState.appDir, "cache");
        String[] paths = new String[dirs.length];
        for (int i = 0; i < dirs.length; i++) paths[i] = programCache.equals(dirs[i]) ? "." : dirs[i].getPath();
        return join(paths);
    }

    /** Joins with ';', a ';' inside an entry doubled (SettingsFile.splitPaths reads it). */
    public final static String join(String[] items) {
        // A null array gives "". Example: {"a;b","c"} becomes "a;;b;c", so the single ';' still
        // marks the boundary between entries.
        if (items == null) return "";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) buffer.append(';');
            buffer.append(Encoder.replace(items[i], ';', ";;"));
        }
        return buffer.toString();
    }

    /**
     * Plain join with no escaping and no null check, so a null array throws NullPointerException;
     * ("x","y") with ' ' gives "x y".
     */
    private final static String join(String[] words, char separator) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) buffer.append(separator);
            buffer.append(words[i]);
        }
        return buffer.toString();
    }
}
