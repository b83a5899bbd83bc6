/*
 * Maps between the flat key/value settings file and the program's Settings and ServerConfig
 * objects, using the reading, writing and choice helpers of BaseSettingsFile. loadFile and
 * loadFromPath hand the file text to the base-class readers. applySettings takes a Parameters map
 * and copies only the keys that are present into a Settings object. For files below version 5 it
 * also calls applySurfSettings, which builds a fresh ServerConfig from the surf keys, renames
 * legacy keys on the way, and keeps the result in surfSettings. writeSettings goes the other way,
 * appending the Settings keys as sectioned text.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

// die Einstellungsdatei
public class SettingsFile extends BaseSettingsFile implements Configurable, Constants {
    /**
     * Holds the ServerConfig most recently built by applySurfSettings. Nothing else in this class
     * assigns it, so it stays null until that method runs.
     */
    public ServerConfig surfSettings;

    public final int loadFile(Settings settings) {
        // Reads from the config directory under AppState.appDir, using a fixed file name, header
        // text and the number 5, and returns whatever int readSettingsFile gives back. saveFile
        // passes the same name, header and 5, so these must change together.
        return super.readSettingsFile(new File(AppState.appDir, ConfigPaths.configDir), "MM3-WebAssistant.dat", "MM3-WebAssistant Dat ", 5, settings);
    }

    // Einstellungen aus einer Datei mit angegebenem Pfad lesen
    public final void loadFromPath(String path, Settings settings) {
        BufferedReader reader = null;
        try {
            // Decodes the file as ISO-8859-1, one byte per character, instead of the platform
            // default. Any failure, including a missing file, goes to Messages.printError and is
            // not thrown, so the caller cannot tell a failed load from a good one.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
            super.readSettingsFrom(reader, settings);
        } catch (Exception e) {
            Messages.printError(e);
        } finally {
            try {
                // reader is still null when opening or wrapping the stream failed; errors while
                // closing are ignored.
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }

    public final void saveFile(Settings settings) {
        super.writeSettingsFile(new File(AppState.appDir, ConfigPaths.configDir), "MM3-WebAssistant.dat", "MM3-WebAssistant Dat ", 5, settings);
    }

    public final void applySettings(Parameters params, Object target) {
        // A null target leaves everything untouched; any other object must be a Settings, or the
        // cast throws ClassCastException.
        if (target != null) {
            Settings settings = (Settings)target;
            // Each key is guarded by containsKey, so a key missing from params keeps the field's
            // current value instead of resetting it to the fallback given as the getter's second
            // argument.
            if (params.containsKey("isProtocolBrowser")) settings.protocolBrowser = params.getBoolean("isProtocolBrowser", true);
            if (params.containsKey("isProtocolFrett")) settings.protocolFrett = params.getBoolean("isProtocolFrett", false);
            if (params.containsKey("isProtocolErr")) settings.protocolErrors = params.getBoolean("isProtocolErr", true);
            // The language choice is stored in AppState, not in settings, while writeSettings
            // writes it back from settings.getMode().
            if (params.containsKey("language")) AppState.setLanguage(super.choice((params.getString("language")), Configurable.LANGUAGE_OPTIONS, 0));
            if (params.containsKey("isDisplayProtocol")) settings.displayProtocol = params.getBoolean("isDisplayProtocol", false);
            if (params.containsKey("isDisplayStatistic")) settings.displayStatistic = params.getBoolean("isDisplayStatistic", false);
            if (params.containsKey("isClientServerFrame")) settings.clientServerFrame = params.getBoolean("isClientServerFrame", false);
            if (params.containsKey("isJavaScript")) settings.javaScript = params.getBoolean("isJavaScript", false);
            if (params.containsKey("fontSize")) settings.fontSize = super.choice((params.getString("fontSize")), Configurable.FONT_SIZE_OPTIONS, 12);
            if (params.containsKey("isIeSidebare")) settings.ieSidebar = params.getBoolean("isIeSidebare", false);
            if (params.containsKey("ieSidebarURL")) settings.searchUrl = params.getString("ieSidebarURL", "http://ie.search.msn.com/de/srchasst/srchasst.htm");
            if (params.containsKey("lsDomainAllCount")) settings.lsDomainAllCount = params.getInt("lsDomainAllCount", 100);
            if (params.containsKey("lsDomainCompactCount")) settings.lsDomainCompactCount = params.getInt("lsDomainCompactCount", 200);
            if (params.containsKey("isLsDomainFilter")) settings.lsDomainFilterEnabled = params.getBoolean("isLsDomainFilter", true);
            if (params.containsKey("lsDomainFilter")) settings.lsDomainFilter = params.getString("lsDomainFilter", "a");
            if (params.containsKey("isLsDomainHtml")) settings.lsDomainHtml = params.getBoolean("isLsDomainHtml", true);
            if (params.containsKey("lsDirCount")) settings.lsDirCount = params.getInt("lsDirCount", 50);
            if (params.containsKey("isLsDirHtml")) settings.lsDirHtml = params.getBoolean("isLsDirHtml", true);
            if (params.containsKey("searchHit")) settings.maxResults = super.choice((params.getString("searchHit")), Configurable.SEARCH_HIT_OPTIONS, 10);
            if (params.containsKey("searchSelectStyle")) settings.highlightStyle = params.getString("searchSelectStyle", "background-color:#ffff00;font-weight:normal;");
            if (params.containsKey("host")) settings.proxyHost = params.getString("host", "127.0.0.1");
            if (params.containsKey("port")) settings.proxyPort = params.getInt("port", 8080);
            if (params.containsKey("isStartAsIcon")) settings.startAsIcon = params.getBoolean("isStartAsIcon", false);
            if (params.containsKey("toolTipInitialDelay")) settings.toolTipInitialDelay = params.getInt("toolTipInitialDelay", 750);
            if (params.containsKey("toolTipDismissDelay")) settings.toolTipDismissDelay = params.getInt("toolTipDismissDelay", 300000);
            if (params.containsKey("toolTipReshowsDelay")) settings.toolTipReshowDelay = params.getInt("toolTipReshowsDelay", 750);
            if (params.containsKey("isMirrorProtocol")) settings.mirrorProtocol = params.getBoolean("isMirrorProtocol", true);
            if (params.containsKey("mirrorFileName")) settings.mirrorFileName = super.choice((params.getString("mirrorFileName")), Configurable.MIRROR_OPTIONS, 1);
            // The archive path is kept in AppState as a File; writeSettings writes it back only
            // when it is non-null.
            if (params.containsKey("updateHtmlArchiv")) AppState.updateHtmlArchive = new File(params.getString("updateHtmlArchiv"));
            if (params.containsKey("isAutoUpdate")) settings.autoUpdate = params.getBoolean("isAutoUpdate", true);
            if (params.containsKey("autoUpdate")) settings.autoUpdateInterval = super.choice((params.getString("autoUpdate")), Configurable.AUTO_UPDATE_OPTIONS, 0);
            if (params.containsKey("noFound")) settings.notFoundMode = super.choice((params.getString("noFound")), Configurable.NO_FOUND_OPTIONS, 1);
            if (params.containsKey("isHistoryOnline")) settings.onlineLogging = params.getBoolean("isHistoryOnline", false);
            if (params.containsKey("isHistoryOffline")) settings.offlineLogging = params.getBoolean("isHistoryOffline", false);
            if (params.containsKey("isHistoryOfflineFormPost")) settings.historyFormPost = params.getBoolean("isHistoryOfflineFormPost", false);
            if (params.containsKey("isHistoryOfflineFormGet")) settings.historyFormGet = params.getBoolean("isHistoryOfflineFormGet", false);
            if (params.containsKey("isHistoryMessage")) settings.messageLogging = params.getBoolean("isHistoryMessage", false);
            // access is read before the two range bounds because a bad bound below resets
            // accessMode to 0, and that reset has to override the value just read.
            if (params.containsKey("access")) settings.accessMode = super.choice((params.getString("access")), Configurable.ACCESS_OPTIONS, 0);
            if (params.containsKey("accessIpFrom")) {
                // Splits the dotted address into four numbers in a fresh four-slot array, and
                // ignores any extra parts. A part that is missing (nextToken throws
                // NoSuchElementException) or not a number becomes -1 and sets accessMode to 0. For
                // example, "192.168.1" gives {192, 168, 1, -1} with accessMode 0, and an empty
                // value gives four -1 entries.
                StringTokenizer tokenizer = new StringTokenizer(params.getString("accessIpFrom", ""), ".");
                settings.accessIpFrom = new int[4];
                for (int i = 0; i < 4; i++) {
                    try {
                        settings.accessIpFrom[i] = Integer.parseInt((tokenizer.nextToken()));
                    } catch (Exception e) {
                        settings.accessMode = 0;
                        settings.accessIpFrom[i] = -1;
                    }
                }
            }
            if (params.containsKey("accessIpTo")) {
                // Parsed like accessIpFrom, with the same -1 marks and the same reset of
                // accessMode.
                StringTokenizer tokenizer = new StringTokenizer(params.getString("accessIpTo", ""), ".");
                settings.accessIpTo = new int[4];
                for (int i = 0; i < 4; i++) {
                    try {
                        settings.accessIpTo[i] = Integer.parseInt((tokenizer.nextToken()));
                    } catch (Exception e) {
                        settings.accessMode = 0;
                        settings.accessIpTo[i] = -1;
                    }
                }
            }

            // alten Schluessel "browserPath" auf "browserProgram" umstellen
            if (!params.containsKey("browserProgram") && params.containsKey("browserPath")) {
                // Moves the old value to the new key and removes the old key, so the caller's map
                // is changed too. If browserProgram already exists, it wins and browserPath is
                // left in place.
                params.put("browserProgram", params.get("browserPath"));
                params.remove("browserPath");
            }
            if (params.containsKey("browserProgram")) settings.browserProgram = params.getString("browserProgram", "");
            if (params.containsKey("isBrowserStart")) settings.browserStart = params.getBoolean("isBrowserStart", false);
            if (params.containsKey("startPage")) settings.startPage = params.getString("startPage", "http://ls");
            // Window position and size; when a key is present without a usable value, w and h fall
            // back to 70 and 10.
            if (params.containsKey("x")) settings.windowX = params.getInt("x", 0);
            if (params.containsKey("y")) settings.windowY = params.getInt("y", 0);
            if (params.containsKey("w")) settings.windowWidth = params.getInt("w", 70);
            if (params.containsKey("h")) settings.windowHeight = params.getInt("h", 10);
            // fileVersion comes from the base class. Surf settings are read from params only for
            // versions 0 to 4, below the 5 that loadFile and saveFile pass; a negative value skips
            // them.
            if (fileVersion >= 0 && fileVersion < 5) this.applySurfSettings(params);
        }
    }

    public final ServerConfig applySurfSettings(Parameters params) {
        // Each call replaces surfSettings with a new object. Unlike applySettings, every key is
        // read with a fallback, so missing keys get their defaults instead of keeping earlier
        // values.
        ServerConfig surf = this.surfSettings = new ServerConfig();
        surf.enabled = params.getBoolean("isOnline", true);
        // The reload times use the four-argument choice with a labels array and a values array,
        // falling back to the value 0L.
        surf.htmlExpiry = super.choice((params.getString("htmlReloadTime")), Constants.RELOAD_LABELS, Constants.RELOAD_VALUES, 0L);
        surf.otherExpiry = super.choice((params.getString("gifReloadTime")), Constants.RELOAD_LABELS, Constants.RELOAD_VALUES, 0L);

        surf.refreshEnabled = params.getBoolean("isRelaod", true);
        surf.useProxy = params.getBoolean("isProxyHttp", false);
        surf.proxyHost = params.getString("proxyHttpHost", "");
        surf.proxyPort = params.getInt("proxyHttpPort", 80);
        surf.httpVersion = super.choice((params.getString("httpVersion")), Constants.HTTP_VERSION_OPTIONS, 1);
        surf.refererMode = super.choice((params.getString("referer")), Constants.REFERER_OPTIONS, 0);
        surf.userAgentMode = super.choice((params.getString("userAgent")), Constants.USER_AGENT_OPTIONS, 2);
        surf.userAgentSuffixEnabled = params.getBoolean("isUserAgentAdd", true);
        // The result always starts with one space followed by the trimmed text: "  abc " becomes "
        // abc", and an empty value becomes a single space.
        surf.userAgentSuffix = new StringBuffer().append(" ").append(params.getString("userAgentManual", Constants.USER_AGENT_MANUAL).trim()).toString();

        // Runs before isCookieFromServer is read, so the read sees any change migrateKey makes to
        // params.
        super.migrateKey(params, "isCookieFromServer", "isCookFromServer");
        super.migrateKey(params, "isCookieFromServer", "isCookFromServer");
        surf.cookiesFromServer = params.getBoolean("isCookieFromServer", true);
        surf.cookiesToServer = params.getBoolean("isCookieToServer", true);

        surf.httpsTransform = params.getBoolean("isHttpsTransform", true);
        surf.sslServerEnabled = params.getBoolean("isHttpsSSLServer", true);
        // The SSL server's port is stored in listenPort.
        surf.listenPort = params.getInt("httpsSSLServerPort", 8888);
        surf.useHttpsProxy = params.getBoolean("isProxyHttps", false);
        surf.httpsProxyHost = params.getString("proxyHttpsHost", "");
        surf.httpsProxyPort = params.getInt("proxyHttpsPort", 443);
        surf.useFtpProxy = params.getBoolean("isProxyFtp", false);
        surf.ftpHost = params.getString("proxyFtpHost", "");
        surf.ftpPort = params.getInt("proxyFtpPort", 21);
        surf.ftpPasswordMode = super.choice((params.getString("ftpPassword")), Constants.FTP_PASSWORD_OPTIONS, 0);
        surf.ftpPassword = params.getString("ftpPasswordManual", "");
        // The older three-word localLink key sets both flags first: "no" clears both, "offline"
        // sets only markWhenDisabled, and "online" sets both. The fallback 1 gives the offline
        // case. A result other than 0, 1 or 2 leaves both flags as ServerConfig initialises them.
        switch (super.choice((params.getString("localLink")), new String[]{"no", "offline", "online"}, 1)) {
            case 0:
                surf.markWhenDisabled = false;
                surf.markWhenEnabled = false;
                break;
            case 1:
                surf.markWhenDisabled = true;
                surf.markWhenEnabled = false;
                break;
            case 2:
                surf.markWhenDisabled = true;
                surf.markWhenEnabled = true;
                break;
        }
        // The newer boolean keys then override the switch, using its flags as their fallbacks. A
        // file with only localLink still works, and a file with the new keys ignores localLink.
        surf.markWhenDisabled = params.getBoolean("isLocalLinkOffline", surf.markWhenDisabled);
        surf.markWhenEnabled = params.getBoolean("isLocalLinkOnline", surf.markWhenEnabled);

        surf.linkStyleMode = super.choice((params.getString("localLinkMark")), Constants.LOCAL_LINK_MARK_OPTIONS, 0);
        surf.markStyle = params.getString("localLinkManual", "cursor:crosshair;background-color:#99cc66;");
        // isChangeText falls back to the older changeText word, which counts as true only when it
        // reads exactly "yes"; its own fallback is "yes".
        surf.spanEnabled = params.getBoolean("isChangeText", "yes".equals(params.getString("changeText", "yes")));
        surf.spanStyleMode = super.choice((params.getString("changeTextMark")), Constants.CHANGE_TEXT_MARK_OPTIONS, 0);
        surf.spanStyle = params.getString("changeTextManual", "");
        surf.frettDepth = super.choice((params.getString("frettDepth")), Constants.FRETT_DEPTH_OPTIONS, 0);
        surf.frettFollow = super.choice((params.getString("frettFollow")), Constants.FRETT_FOLLOW_OPTIONS, 0);

        surf.allowAll = params.getBoolean("isFrettLinkAll", false);
        surf.allowImages = params.getBoolean("isFrettLinkImg", false);
        surf.allowPdf = params.getBoolean("isFrettLinkPdf", false);
        surf.allowArchives = params.getBoolean("isFrettLinkZip", false);
        surf.cacheEnabled = params.getBoolean("isStore", true);
        super.migrateKey(params, "cacheActive", "cacheActiv");
        // The value is a ';'-separated list, and the fallback "." yields a single cache directory.
        String[] paths = this.splitPaths((params.getString("cacheActive", ".")));
        surf.cacheDirs = new File[paths.length];
        for (int i = 0, count = paths.length; i < count; i++) {
            // Each "." entry maps to a cache directory under AppState.appDir, with a trailing
            // separator; any other entry is used as a path exactly as written.
            String path = paths[i];
            // "." steht fuer das cache-Verzeichnis im Programmverzeichnis
            surf.cacheDirs[i] = ".".equals(path) ? new File(AppState.appDir, new StringBuffer().append("cache").append(File.separatorChar).toString()) : new File(path);
        }
        surf.compressText = params.getBoolean("isZip", false);
        // The filter and session flags live in cacheOptions, while filterMode is kept on surf
        // itself.
        surf.cacheOptions.filterEnabled = params.getBoolean("isFilter", false);
        surf.cacheOptions.sessionEnabled = params.getBoolean("isSession", true);
        surf.filterMode = super.choice((params.getString("filter")), Constants.FILTER_OPTIONS, 1);
        // The four filter lists go into fixed slots: 0 domain, 1 subdomain, 2 directory, 3 file.
        // An empty value gives an empty array.
        surf.cacheOptions.filterLists[0] = this.splitPaths((params.getString("filterDomain", "")));
        surf.cacheOptions.filterLists[1] = this.splitPaths((params.getString("filterSubDomain", "")));
        surf.cacheOptions.filterLists[2] = this.splitPaths((params.getString("filterDir", "")));
        surf.cacheOptions.filterLists[3] = this.splitPaths((params.getString("filterFile", "")));
        // written by SurfSetWriter: HTTPS off, and the custom list (entries of words)
        surf.httpsOff = params.getBoolean("isHttpsOff", false);
        // Each ';'-separated entry is split on spaces by Encoder.tokenize into one row of
        // customListEntries, so "a b;c" gives two rows.
        String[] entries = this.splitPaths(params.getString("sessionEntries", ""));
        surf.cacheOptions.customListEntries = new String[entries.length][];
        for (int i = 0; i < entries.length; i++) surf.cacheOptions.customListEntries[i] = Encoder.tokenize(entries[i], " ");
        // refresh runs only after every field above is assigned, so it sees the complete
        // configuration.
        surf.refresh();
        return surf;
    }

    // trennt an ';', ein doppeltes ";;" steht fuer ein ';' im Eintrag
    public final String[] splitPaths(String text) {
        // null input gives null, and an empty string gives an empty array.
        if (text == null) return null;
        int length = text.length();
        List list = new ArrayList();
        boolean separator = false;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            char c;
            if ((c = text.charAt(i)) == ';') {
                if (i < length - 1) {
                    // When a ';' is followed by another ';', one ';' goes into the entry and i
                    // moves past the second. Otherwise i is stepped back so the next character is
                    // read on the next pass, and the entry ends. Tracing "a;;b;c": "a", then ";;"
                    // adds ';', then "b"; the next ";" ends "a;b", and "c" is added after the
                    // loop, giving {"a;b", "c"}.
                    if (text.charAt(++i) == ';') buffer.append(';');
                    else { separator = true; i--; }
                } else {
                    // A ';' as the last character also ends the entry, so "a;" gives {"a"}.
                    separator = true;
                }
                if (separator) {
                    separator = false;
                    // Entries ended by a separator are added even when empty, so ";a" gives {"",
                    // "a"}. Only the final, unterminated entry is dropped when empty.
                    list.add((buffer.toString()));
                    buffer = new StringBuffer();
                }
            } else buffer.append(c);
        }
        if (buffer.length() > 0) list.add(buffer.toString());
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }


    // Properties aus einem Settings-Objekt holen
    public final void writeSettings(StringBuffer buffer, Object source) {
        // A null source writes nothing; any other object must be a Settings.
        if (source != null) {
            Settings settings = (Settings)source;
            // Each section starts with CR LF and a "//" title, as in HelpPrinter. These are the
            // keys applySettings reads; none of the surf keys read by applySurfSettings are
            // written here.
            buffer.append("\r\n//general\r\n");
            // Option keys use the overload that also takes the option array along with the stored
            // value.
            super.writeEntry(buffer, "language", settings.getMode(), Configurable.LANGUAGE_OPTIONS);
            buffer.append("\r\n");
            super.writeEntry(buffer, "browserProgram", settings.browserProgram);
            super.writeEntry(buffer, "isBrowserStart", settings.browserStart);
            super.writeEntry(buffer, "startPage", settings.startPage);
            super.writeEntry(buffer, "isDisplayProtocol", settings.displayProtocol);
            super.writeEntry(buffer, "isProtocolBrowser", settings.protocolBrowser);
            super.writeEntry(buffer, "isProtocolFrett", settings.protocolFrett);
            super.writeEntry(buffer, "isProtocolErr", settings.protocolErrors);
            buffer.append("\r\n");
            super.writeEntry(buffer, "isDisplayStatistic", settings.displayStatistic);
            buffer.append("\r\n");
            super.writeEntry(buffer, "isClientServerFrame", settings.clientServerFrame);
            buffer.append("\r\n");
            super.writeEntry(buffer, "isJavaScript", settings.javaScript);
            super.writeEntry(buffer, "fontSize", settings.fontSize);
            buffer.append("\r\n//comand ls\r\n");
            super.writeEntry(buffer, "lsDomainAllCount", settings.lsDomainAllCount);
            super.writeEntry(buffer, "lsDomainCompactCount", settings.lsDomainCompactCount);
            buffer.append("\r\n");
            super.writeEntry(buffer, "isLsDomainFilter", settings.lsDomainFilterEnabled);
            super.writeEntry(buffer, "lsDomainFilter", settings.lsDomainFilter);
            buffer.append("\r\n");
            super.writeEntry(buffer, "isLsDomainHtml", settings.lsDomainHtml);
            buffer.append("\r\n");
            super.writeEntry(buffer, "lsDirCount", settings.lsDirCount);
            super.writeEntry(buffer, "isLsDirHtml", settings.lsDirHtml);
            buffer.append("\r\n");
            super.writeEntry(buffer, "isIeSidebare", settings.ieSidebar);
            super.writeEntry(buffer, "ieSidebarURL", settings.searchUrl);

            buffer.append("\r\n");
            buffer.append("\r\n//search\r\n");
            super.writeEntry(buffer, "searchHit", settings.maxResults);
            super.writeEntry(buffer, "searchSelectStyle", settings.highlightStyle);
            buffer.append("\r\n//program start\r\n");
            super.writeEntry(buffer, "host", settings.proxyHost);
            super.writeEntry(buffer, "port", settings.proxyPort);
            super.writeEntry(buffer, "isStartAsIcon", settings.startAsIcon);
            super.writeEntry(buffer, "toolTipInitialDelay", settings.toolTipInitialDelay);
            super.writeEntry(buffer, "toolTipDismissDelay", settings.toolTipDismissDelay);
            super.writeEntry(buffer, "toolTipReshowsDelay", settings.toolTipReshowDelay);
            buffer.append("\r\n//mirror\r\n");
            super.writeEntry(buffer, "isMirrorProtocol", settings.mirrorProtocol);
            super.writeEntry(buffer, "mirrorFileName", settings.mirrorFileName, Configurable.MIRROR_OPTIONS);
            buffer.append("\r\n//update\r\n");
            // Written only when an archive path was set, matching the containsKey guard when
            // reading.
            if (AppState.updateHtmlArchive != null) super.writeEntry(buffer, "updateHtmlArchiv", AppState.updateHtmlArchive.toString());
            super.writeEntry(buffer, "isAutoUpdate", settings.autoUpdate);
            super.writeEntry(buffer, "autoUpdate", settings.autoUpdateInterval, Configurable.AUTO_UPDATE_OPTIONS);
            buffer.append("\r\n//local\r\n");
            super.writeEntry(buffer, "noFound", settings.notFoundMode, Configurable.NO_FOUND_OPTIONS);

            super.writeEntry(buffer, "isHistoryOnline", settings.onlineLogging);
            super.writeEntry(buffer, "isHistoryOffline", settings.offlineLogging);
            super.writeEntry(buffer, "isHistoryOfflineFormPost", settings.historyFormPost);
            super.writeEntry(buffer, "isHistoryOfflineFormGet", settings.historyFormGet);
            super.writeEntry(buffer, "isHistoryMessage", settings.messageLogging);

            buffer.append("\r\n//client\r\n");
            super.writeEntry(buffer, "access", settings.accessMode, Configurable.ACCESS_OPTIONS);
            int[] ipParts;
            // Each range is joined as four dotted parts, and applySettings always builds four-slot
            // arrays. A part marked -1 is written as "-1", so {192, 168, 1, -1} becomes
            // "192.168.1.-1".
            if ((ipParts = settings.accessIpFrom) != null) {
                super.writeEntry(buffer, "accessIpFrom", new StringBuffer().append(ipParts[0]).append(".").append(ipParts[1]).append(".").append(ipParts[2]).append(".").append(ipParts[3]).toString());
            }
            if ((ipParts = settings.accessIpTo) != null) {
                super.writeEntry(buffer, "accessIpTo", new StringBuffer().append(ipParts[0]).append(".").append(ipParts[1]).append(".").append(ipParts[2]).append(".").append(ipParts[3]).toString());
            }
            buffer.append("\r\n");
            // Window geometry comes last, after a blank line.
            super.writeEntry(buffer, "x", settings.windowX);
            super.writeEntry(buffer, "y", settings.windowY);
            super.writeEntry(buffer, "w", settings.windowWidth);
            super.writeEntry(buffer, "h", settings.windowHeight);


        }
    }

    public final String toString() {
        // Returns an empty string, not any settings content.
        return "";
    }


}
