/*
 * Builds a help listing of command-line keys and settings keys, and sends each line to
 * Messages.print in the form name, tab, values, tab, description. printHelp drives the output. It
 * first lists four commands with descriptions, then walks the settings section by section. Each
 * small helper turns one key and its default into the values column, then hands it to printLine
 * and printEntry. Choices show the default in square brackets, such as "[yes] no" or "a [b] c ".
 * Section headers and keys with no shown default go through printComment, which leaves the values
 * column empty.
 */
package unnamed;

public class HelpPrinter implements Configurable, Constants {
    // printComment ============================================================
    private final static void printComment(String name) {
        // Prints the text in the name column with an empty values column. printHelp uses this for
        // section headers, which start with CR LF and "//", and for key names that have no default
        // to show.
        printLine(name, "");
    }

    // printLongOptions ========================================================
    private final static void printLongOptions(String name, long[] values, long selected, String[] labels) {
        StringBuffer buffer = new StringBuffer(100);
        // Compares each entry of values with selected and prints the label at the same index, so
        // labels must be at least as long as values. With values {0, 60}, labels {"a", "b"} and
        // selected 0, the output is "[a] b ". Every label, including the last, is followed by a
        // space.
        for (int i = 0; i < values.length; i++)
            if (values[i] == selected) buffer.append('[').append(labels[i]).append("] ");
            else buffer.append(labels[i]).append(' ');
        printLine(name, buffer.toString());
    }

    // printStringOptions ======================================================
    private final static void printStringOptions(String name, String[] options, int selected) {
        StringBuffer buffer = new StringBuffer(100);
        // Here selected is a position, not a value as in printLongOptions and printIntOptions:
        // options {"x", "y"} with selected 1 give "x [y] ". An index outside the array brackets
        // nothing.
        for (int i = 0; i < options.length; i++)
            if (i == selected) buffer.append('[').append(options[i]).append("] ");
            else buffer.append(options[i]).append(' ');
        printLine(name, buffer.toString());
    }

    // printInt ================================================================
    private final static void printInt(String name, int value) {
        // Shows the number as one bracketed value, so 80 becomes "[80]".
        printValue(name, Integer.toString(value));
    }

    // printValue ==============================================================
    private final static void printValue(String name, String value) {
        // Brackets the value the same way a chosen option is marked elsewhere; an empty value
        // gives "[]".
        printLine(name, new StringBuffer().append('[').append(value).append(']').toString());
    }

    // printBoolean ============================================================
    private final static void printBoolean(String name, boolean value) {
        // The bracketed word is the current value: true gives "[yes] no", false gives "yes [no]".
        printLine(name, value ? "[yes] no" : "yes [no]");
    }

    // printIntOptions =========================================================
    private final static void printIntOptions(String name, int[] options, int selected) {
        StringBuffer buffer = new StringBuffer(100);
        // selected is matched against the option values themselves, so a caller passes a value
        // such as 12, not a position. If no option equals it, nothing is bracketed. Options {10,
        // 12} with 12 give "10 [12] ".
        for (int i = 0; i < options.length; i++)
            if (selected == options[i]) buffer.append('[').append(options[i]).append("] ");
            else buffer.append(options[i]).append(' ');
        printLine(name, buffer.toString());
    }

    // printLine ===============================================================
    private final static void printLine(String name, String values) {
        // Entries without a description end in a tab and a space after the values.
        printEntry(name, values, "");
    }

    // printEntry ==============================================================
    private final static void printEntry(String name, String values, String description) {
        // Every help line passes through here. The three parts are joined by a tab plus a space,
        // so the help entry becomes "help\t \t print this help message", and the whole line goes
        // to Messages.print in one call.
        Messages.print(new StringBuffer().append((name)).append("\t ").append(values).append("\t ").append(description).toString());
    }

    // printHelp ===============================================================
    public final static void printHelp() {
        // The four commands come first; they are the only entries with a description, and their
        // values column is empty.
        printEntry("help", "", "print this help message");
        printEntry("version", "", "print product version");
        printEntry("indexer", "", "creat Index");
        printEntry("resource", "", "");
        printComment("");

        // Each section header's leading CR LF puts a blank line before its "//" title. The
        // bracketed defaults below repeat the literal fallbacks that SettingsFile passes when
        // reading the same keys, so a changed default has to be changed in both places.
        printComment("\r\n//surf mode");
        printBoolean("isOnline", true);
        // The reload time is matched by the value 0L in RELOAD_VALUES, while RELOAD_LABELS
        // supplies the text shown.
        printLongOptions("htmlReloadTime", Constants.RELOAD_VALUES, 0L, Constants.RELOAD_LABELS);
        printLongOptions("gifReloadTime", Constants.RELOAD_VALUES, 0L, Constants.RELOAD_LABELS);
        printComment("");
        printBoolean("isRelaod", true);
        printComment("");

        printComment("\r\n//HTTP protocol");
        printBoolean("isProxyHttp", false);
        // Host keys like this have no default to show, so only the name is printed.
        printComment("proxyHttpHost");
        printInt("proxyHttpPort", 80);
        // httpVersion, referer and userAgent pass the positions 1, 0 and 2, the same fallbacks
        // applySurfSettings uses for these keys.
        printStringOptions("httpVersion", Constants.HTTP_VERSION_OPTIONS, 1);
        printStringOptions("referer", Constants.REFERER_OPTIONS, 0);
        printStringOptions("userAgent", Constants.USER_AGENT_OPTIONS, 2);
        printBoolean("isUserAgentAdd", true);
        printValue("userAgentManual", Constants.USER_AGENT_MANUAL);
        printBoolean("isCookieToServer", true);
        printBoolean("isCookieFromServer", true);

        printComment("\r\n//HTTPS protocol");
        printBoolean("isProxyHttps", false);
        printComment("proxyHttpsHost");
        printInt("proxyHttpsPort", 443);
        printBoolean("isHttpsTransform", true);
        printBoolean("isHttpsSSLServer", true);
        printInt("httpsSSLServerPort", 8888);

        printComment("\r\n//FTP protocol");
        printBoolean("isProxyFtp", false);
        printComment("proxyFtpHost");
        printInt("proxyFtpPort", 21);
        printStringOptions("ftpPassword", Constants.FTP_PASSWORD_OPTIONS, 0);
        printComment("ftpPasswordManual");

        printComment("\r\n//marks");
        // true and false here are the same pair that the fallback 1 of the localLink switch in
        // applySurfSettings produces.
        printBoolean("isLocalLinkOffline", true);
        printBoolean("isLocalLinkOnline", false);

        printStringOptions("localLinkMark", Constants.LOCAL_LINK_MARK_OPTIONS, 0);
        printComment("localLinkManual");
        printBoolean("isChangeText", true);
        printStringOptions("changeTextMark", Constants.CHANGE_TEXT_MARK_OPTIONS, 0);
        printComment("changeTextManual");
        
        printComment("\r\n//frett");
        // frettDepth goes through printIntOptions, so 0 is bracketed only if it is one of the
        // FRETT_DEPTH_OPTIONS values.
        printIntOptions("frettDepth", Constants.FRETT_DEPTH_OPTIONS, 0);
        printStringOptions("frettFollow", Constants.FRETT_FOLLOW_OPTIONS, 0);

        printBoolean("isFrettLinkAll", false);
        printBoolean("isFrettLinkImg", false);
        printBoolean("isFrettLinkPdf", false);
        printBoolean("isFrettLinkZip", false);

        printComment("\r\n//cache");
        printBoolean("isStore", true);
        printComment("cacheActive");
        printComment("cacheActive");
        printBoolean("isZip", false);
        printComment("\r\n//filter");
        printBoolean("isFilter", false);
        printBoolean("isSession", true);
        printStringOptions("filter", Constants.FILTER_OPTIONS, 1);
        printComment("filterDomain");
        printComment("filterSubDomain");
        printComment("filterDir");
        printComment("filterFile");

        printComment("\r\n//general");
        // From here on the option arrays come from Configurable, and these keys are the ones
        // SettingsFile.applySettings reads and writeSettings writes.
        printStringOptions("language", Configurable.LANGUAGE_OPTIONS, 0);
        printValue("browserProgram", "");
        printBoolean("isBrowserStart", false);
        printValue("startPage", "http://ls");
        printBoolean("isClientServerFrame", false);
        printBoolean("isDisplayProtocol", false);
        printBoolean("isDisplayStatistic", false);
        printComment("");

        printBoolean("isProtocolBrowser", true);
        printBoolean("isProtocolFrett", false);
        printBoolean("isProtocolErr", true);
        printBoolean("isJavaScript", false);

        // 12 is a font size matched against FONT_SIZE_OPTIONS, not a position in it.
        printIntOptions("fontSize", Configurable.FONT_SIZE_OPTIONS, 12);
        printComment("\r\n//comand ls");
        printInt("lsDomainAllCount", 100);
        printInt("lsDomainCompactCount", 200);
        printBoolean("isLsDomainFilter", true);
        printValue("lsDomainFilter", "a");
        printBoolean("isLsDomainHtml", true);
        printInt("lsDirCount", 50);
        printBoolean("isLsDirHtml", true);
        printBoolean("isIeSidebare", false);
        printValue("ieSidebarURL", "http://ie.search.msn.com/de/srchasst/srchasst.htm");

        printComment("\r\n//search");
        // searchHit likewise passes the value 10 to be matched, not an index.
        printIntOptions("searchHit", Configurable.SEARCH_HIT_OPTIONS, 10);
        printValue("searchSelectStyle", "background-color:#ffff00;font-weight:normal;");

        printComment("\r\n//program start");
        printComment("\r\n//program start");
        printValue("host", "127.0.0.1");
        printInt("port", 8080);
        printBoolean("isStartAsIcon", false);
        printInt("toolTipInitialDelay", 750);
        printInt("toolTipDismissDelay", 300000);
        printInt("toolTipReshowsDelay", 750);
        printComment("\r\n//mirror");
        printBoolean("isMirrorProtocol", true);
        printStringOptions("mirrorFileName", Configurable.MIRROR_OPTIONS, 1);
        printComment("\r\n//local");
        printStringOptions("noFound", Configurable.NO_FOUND_OPTIONS, 1);
        printBoolean("isHistoryOnline", false);
        printBoolean("isHistoryOffline", false);
        printBoolean("isHistoryOfflineFormPost", false);
        printBoolean("isHistoryOfflineFormGet", false);
        printBoolean("isHistoryMessage", false);

        printComment("\r\n//update");
        printComment("updateHtmlArchiv");
        printBoolean("isAutoUpdate", true);
        printStringOptions("autoUpdate", Configurable.AUTO_UPDATE_OPTIONS, 0);

        printComment("\r\n//client");
        printStringOptions("access", Configurable.ACCESS_OPTIONS, 0);
        // The IP range bounds are listed without defaults; SettingsFile writes them as four dotted
        // numbers.
        printComment("accessIpFrom");
        printComment("accessIpTo");
    }

}
