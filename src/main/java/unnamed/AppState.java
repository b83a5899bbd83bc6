package unnamed;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The global state of the program:
 * the program folder, the settings, the current surf set, the licence, the windows and
 * the language. The launcher (WebAssistant) fills it in at the start.
 */
public class AppState {

  /** the program folder; every "config/..." path is taken relative to it */
  public static File appDir = new File(System.getProperty("user.dir"));
  /**
   * Starts as the program folder.
   */
  public static File dataDir = appDir;

  /** the single settings object (also Messages.settings) */
  public static Settings settings;

  /** the current surf set */
  public static ServerConfig proxySettings;

  /** all surf sets, for the combo box of the main window */
  public static SurfSetComboModel surfSets;

  public static License license;
  public static MainWindow mainFrame;
  public static HistoryLog historyLog;
  public static ProtocolState protocolState;
  public static LogState logState;
  public static LogWriter logWriter;

  /** the local SSL server, while it runs */
  public static SslServer sslServer;

  /** the HTTP proxy listener */
  public static ProxyServerThread proxyServer;

  /** the launcher (opens the options window for the update worker) */
  public static WebAssistant launcher;

  /** cache folders by name (the search archives) */
  public static Map archives = new LinkedHashMap();

  /** the cache folders offered for the update archive, and the chosen one */
  public static File[] availableFiles = new File[0];
  public static File updateHtmlArchive;

  /** the pool of known cache folders (options, surf set files panel) */
  public static File[] knownFiles = new File[0];

  public static final String domain() {
    return "brightleaf.example";
  }

  public static final String copyrightYear() {
    return "2004";
  }

  /** mode 1 = German, 0 = English */
  public static final boolean isGerman() {
    // Without settings the language is English.
    return settings != null && settings.mode == 1;
  }

  public static final void setLanguage(int mode) {
    // Needs settings to be set. fontSize() does too.
    settings.mode = mode;
  }

  public static final String getLanguage() {
    return isGerman() ? "de" : "en";
  }

  /**
   * Anything other than "de", including null, means English.
   */
  public static final int parseLanguage(String language) {
    return "de".equals(language) ? 1 : 0;
  }

  public static final int fontSize() {
    return settings.fontSize;
  }

  /** a page of the program's documentation on the vendor's web site */
  public static final String pageUrl(String page) {
    return baseUrl() + page;
  }

  public static final String baseUrl() {
    // The path ends in the language code, "de" or "en", followed by '/'.
    return "http://www." + domain() + "/WebAssistant/professional/" + getLanguage() + "/";
  }

  public static final String timestamp() {
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale()).format(new Date());
  }

  public static final String formatDate(long time) {
    return DateFormat.getDateInstance(DateFormat.LONG, locale()).format(new Date(time));
  }

  private static final Locale locale() {
    return isGerman() ? Locale.GERMAN : Locale.ENGLISH;
  }

  /** the cache folders used by any surf set */
  public static final File[] getUsedFiles() {
    // Keeps first-seen order. contains() compares Files by path, so one folder written in two ways
    // is listed twice.
    List used = new ArrayList();
    if (surfSets != null) {
      for (int i = 0; i < surfSets.getSize(); i++) {
        ServerConfig set = (ServerConfig) surfSets.getElementAt(i);
        if (set.cacheDirs != null) {
          for (int j = 0; j < set.cacheDirs.length; j++) {
            if (!used.contains(set.cacheDirs[j])) used.add(set.cacheDirs[j]);
          }
        }
      }
    }
    return (File[]) used.toArray(new File[used.size()]);
  }

  /** recomputes the cache folder lists after the surf sets or the known folders changed */
  public static final void refresh() {
    // Used folders come first, then known folders not yet listed.
    List all = new ArrayList();
    File[] used = getUsedFiles();
    for (int i = 0; i < used.length; i++) all.add(used[i]);
    for (int i = 0; knownFiles != null && i < knownFiles.length; i++) {
      if (!all.contains(knownFiles[i])) all.add(knownFiles[i]);
    }
    availableFiles = (File[]) all.toArray(new File[all.size()]);
    Map map = new LinkedHashMap();
    // The keys are the positions "0", "1", ... The map is built whole and then swapped in, so a
    // reader never sees it half filled.
    for (int i = 0; i < availableFiles.length; i++) map.put(Integer.toString(i), availableFiles[i]);
    archives = map;
  }
}
