/*
 * Holds user options as public fields with their default values; HistoryLog reads the logging
 * flags from here. isDifferentFrom reports whether any of a fixed selection of fields differs from
 * another instance.
 */
package unnamed;

public class Settings
	implements OptionsInterface {

	/**
	 * Used by isDifferentFrom for the String fields and the two int[] address fields.
	 */
	public ValueComparator comparator = new ValueComparator();
	public int mode = 0;
	public boolean clientServerFrame = false;
	public boolean displayProtocol = false;
	public boolean displayStatistic = false;
	public boolean protocolBrowser = true;
	public boolean javaScript = false;
	public boolean protocolErrors = true;
	public boolean protocolFrett = false;
	public int fontSize = 12;
	public boolean ieSidebar = false;
	public String searchUrl = "http://ie.search.msn.com/de/srchasst/srchasst.htm";
	public int lsDomainAllCount = 100;
	public int lsDomainCompactCount = 200;
	public boolean lsDomainFilterEnabled = true;

	public String lsDomainFilter = "a";
	public boolean lsDomainHtml = true;
	public int lsDirCount = 50;
	public boolean lsDirHtml = true;
	public int maxResults = 10;
	public String highlightStyle = "background-color:#ffff00;font-weight:normal;";
	public String proxyHost = "127.0.0.1";
	public int proxyPort = 8080;
	public boolean startAsIcon = false;
	public int notFoundMode = 1;
	public boolean onlineLogging = false;
	public boolean offlineLogging = false;
	public boolean historyFormPost = false;
	public boolean historyFormGet = false;
	/**
	 * messageLogging gates both the header of the message log and every logMessage record, while
	 * onlineLogging only gates the online log's header in ensureLogFile.
	 */
	public boolean messageLogging = false;

	public boolean autoUpdate = true;
	public int autoUpdateInterval = 0;
	public int accessMode = 0;

	/**
	 * Both default to null and are compared as whole arrays in isDifferentFrom.
	 */
	public int[] accessIpFrom = null;
	public int[] accessIpTo = null;
	public String browserProgram = null;
	public boolean browserStart = false;
	public String startPage = "http://ls";
	public boolean mirrorProtocol = true;
	public int mirrorFileName = 1;
	public int toolTipInitialDelay = 750;
	public int toolTipDismissDelay = 300000;
	public int toolTipReshowDelay = 750;
	public int windowX = 0;
	public int windowY = 0;
	public int windowWidth = 200;
	public int windowHeight = 50;

	public Settings() {
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * Returns null, so concatenating a Settings into a string yields "null".
	 */
	public final String toString() {
		return null;
	}

	/**
	 * Stops at the first differing field. protocolBrowser, protocolErrors, mirrorProtocol,
	 * mirrorFileName, the three tooltip delays, the window position and size, and comparator are
	 * not compared, so changing only those reports no difference. A new field counts only once it
	 * is added here.
	 */
	public final boolean isDifferentFrom(Settings other) {
		return !(mode == other.mode)
			|| comparator.stringsDiffer(browserProgram, other.browserProgram)
			|| !(browserStart == other.browserStart)
			|| comparator.stringsDiffer(startPage, other.startPage)
			|| !(clientServerFrame == other.clientServerFrame)
			|| !(displayProtocol == other.displayProtocol)
			|| !(displayStatistic == other.displayStatistic)
			|| !(javaScript == other.javaScript)
			|| comparator.stringsDiffer(proxyHost, other.proxyHost)
			|| !(proxyPort == other.proxyPort)
			|| !(startAsIcon == other.startAsIcon)
			|| !(protocolFrett == other.protocolFrett)
			|| !(fontSize == other.fontSize)
			|| !(ieSidebar == other.ieSidebar)
			|| comparator.stringsDiffer(searchUrl, other.searchUrl)
			|| !(lsDomainAllCount == other.lsDomainAllCount)
			|| !(lsDomainCompactCount == other.lsDomainCompactCount)
			|| !(lsDomainFilterEnabled == other.lsDomainFilterEnabled)
			|| comparator.stringsDiffer(lsDomainFilter, other.lsDomainFilter)
			|| !(lsDomainHtml == other.lsDomainHtml)
			|| !(lsDirCount == other.lsDirCount)
			|| !(lsDirHtml == other.lsDirHtml)
			|| !(maxResults == other.maxResults)
			|| comparator.stringsDiffer(highlightStyle, other.highlightStyle)
			|| !(notFoundMode == other.notFoundMode)
			|| !(onlineLogging == other.onlineLogging)
			|| !(offlineLogging == other.offlineLogging)
			|| !(historyFormPost == other.historyFormPost)
			|| !(historyFormGet == other.historyFormGet)
			|| !(messageLogging == other.messageLogging)
			|| !(accessMode == other.accessMode)
			|| comparator.arraysDiffer(accessIpFrom, other.accessIpFrom)
			|| comparator.arraysDiffer(accessIpTo, other.accessIpTo)
			|| !(autoUpdate == other.autoUpdate)
			|| !(autoUpdateInterval == other.autoUpdateInterval);
	}
}
