package unnamed;

public class Settings
	implements OptionsInterface {

	public ValueComparator comparator = new ValueComparator();
	public int mode = 0;
	public boolean loggingEnabled = false;
	public boolean debugEnabled = false;
	public boolean cacheEnabled = false;
	public boolean followRedirects = true;
	public boolean compressed = false;
	public boolean keepAlive = true;
	public boolean useProxy = false;
	public int timeoutSeconds = 12;
	public boolean autoSearch = false;
	public String searchUrl = "http://ie.search.msn.com/de/srchasst/srchasst.htm";
	public int maxHistoryItems = 100;
	public int maxEntryLength = 200;
	public boolean showTimestamps = true;

	public String searchPrefix = "a";
	public boolean highlightMatches = true;
	public int highlightLength = 50;
	public boolean caseSensitive = true;
	public int maxResults = 10;
	public String highlightStyle = "background-color:#ffff00;font-weight:normal;";
	public String proxyHost = "127.0.0.1";
	public int proxyPort = 8080;
	public boolean authRequired = false;
	public int retryCount = 1;
	public boolean onlineLogging = false;
	public boolean offlineLogging = false;
	public boolean sendReferer = false;
	public boolean logRequests = false;
	public boolean messageLogging = false;

	public boolean enabled = true;
	public int startCount = 0;
	public int endCount = 0;

	public int[] allowedPorts = null;
	public int[] blockedPorts = null;
	public String username = null;
	public boolean hasCredentials = false;
	public String serverUrl = "http://ls";
	public boolean verifyCerts = true;
	public int threadCount = 1;
	public int connectTimeoutMs = 750;
	public int cacheMaxAgeMs = 300000;
	public int readTimeoutMs = 750;
	public int minDelayMs = 0;
	public int maxDelayMs = 0;
	public int bufferSize = 200;
	public int pageSize = 50;

	public Settings() {
	}

	public final int getMode() {
		return mode;
	}

	public final String toString() {
		return null;
	}

	public final boolean isDifferentFrom(Settings other) {
		return !(mode == other.mode)
			|| comparator.stringsDiffer(username, other.username)
			|| !(hasCredentials == other.hasCredentials)
			|| comparator.stringsDiffer(serverUrl, other.serverUrl)
			|| !(loggingEnabled == other.loggingEnabled)
			|| !(debugEnabled == other.debugEnabled)
			|| !(cacheEnabled == other.cacheEnabled)
			|| !(compressed == other.compressed)
			|| comparator.stringsDiffer(proxyHost, other.proxyHost)
			|| !(proxyPort == other.proxyPort)
			|| !(authRequired == other.authRequired)
			|| !(useProxy == other.useProxy)
			|| !(timeoutSeconds == other.timeoutSeconds)
			|| !(autoSearch == other.autoSearch)
			|| comparator.stringsDiffer(searchUrl, other.searchUrl)
			|| !(maxHistoryItems == other.maxHistoryItems)
			|| !(maxEntryLength == other.maxEntryLength)
			|| !(showTimestamps == other.showTimestamps)
			|| comparator.stringsDiffer(searchPrefix, other.searchPrefix)
			|| !(highlightMatches == other.highlightMatches)
			|| !(highlightLength == other.highlightLength)
			|| !(caseSensitive == other.caseSensitive)
			|| !(maxResults == other.maxResults)
			|| comparator.stringsDiffer(highlightStyle, other.highlightStyle)
			|| !(retryCount == other.retryCount)
			|| !(onlineLogging == other.onlineLogging)
			|| !(offlineLogging == other.offlineLogging)
			|| !(sendReferer == other.sendReferer)
			|| !(logRequests == other.logRequests)
			|| !(messageLogging == other.messageLogging)
			|| !(endCount == other.endCount)
			|| comparator.arraysDiffer(allowedPorts, other.allowedPorts)
			|| comparator.arraysDiffer(blockedPorts, other.blockedPorts)
			|| !(enabled == other.enabled)
			|| !(startCount == other.startCount);
	}
}
