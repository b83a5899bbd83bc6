/*
 * Builds the cache-browser pages as UTF-8 bytes from the files under the configured cache roots.
 * loadKeys collects the server folders, and renderSearch filters them by a search text into a
 * server list. renderPage merges the entries of the requested directory across all roots and pages
 * through them. Both render methods write either an HTML page or a plain-text listing, depending
 * on Settings. The target frame given to the constructor is carried into every navigation link,
 * form and page link, so a listing opened in a frame stays in that frame.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The "ls" cache browser. http://ls lists the servers found in the cache
 * folders (the domain search), &lt;site&gt;/&lt;dir&gt;/ls lists the cached
 * files and folders of one directory of a server.
 * A search text q is a prefix of the name, or a pattern with '*'.
 * The "ls" options (Settings):
 * lsDomainAllCount: up to this many servers are listed in full rows;
 * lsDomainCompactCount: up to this many in a compact list, more only by initial;
 * isLsDomainHtml: the server list as an HTML page, else as plain text (one URL a line);
 * lsDirCount: entries per page of a directory listing;
 * isLsDirHtml: the directory listing as an HTML page, else as plain text.
 * isLsDomainFilter / lsDomainFilter are applied by ProxyConnection (search text when there are many servers).
 */
public class DirectoryListing {

  /**
   * Listed first in INDEX_NAMES, so findIndex prefers it over the usual start-page names, and the
   * listings show it as "./".
   */
  public static final String INDEX_FILE = "index.MM3.hhtml";
  public static final String[] INDEX_NAMES = {
      INDEX_FILE, "index.html", "index.htm", "default.htm", "default.html", "index.shtml", "index.php"};

  public ProxyConnection session;
  public String targetFrame;
  public Settings settings;
  /**
   * Never null after the constructor, so every loop over the roots simply runs zero times when no
   * cache folder is configured.
   */
  public File[] cacheDirs;

  /**
   * Formats the modification times in both the HTML and the text directory listings.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  public DirectoryListing(ProxyConnection session, String targetFrame) {
    this.session = session;
    this.targetFrame = targetFrame;
    this.settings = AppState.settings;
    this.cacheDirs = session.config.cacheDirs;
    if (cacheDirs == null)
      cacheDirs = new File[0];
  }

  /** The cache folders of the requested directory (the folder of the "ls" file). */
  private final File[] folders(String path) {
    // Each root receives the same relative path, and getParentFile drops its last segment (the
    // "ls" name), which leaves the listed directory inside every root.
    String rel = session.target.getRelativePath();
    File[] dirs = new File[cacheDirs.length];
    for (int i = 0; i < cacheDirs.length; i++)
      dirs[i] = new File(cacheDirs[i], rel).getParentFile();
    return dirs;
  }

  private final String hostKey() {
    return session.target.getHostHeader();
  }

  /** Redirect target of ls?view=index: the start page of the directory, or null. */
  public final String findIndex(String base, String path) {
    File[] dirs = folders(path);
    // Names form the outer loop, so an earlier name wins across all roots. If one root holds
    // index.htm and another holds index.html, the result is base + "index.html".
    for (int n = 0; n < INDEX_NAMES.length; n++) {
      for (int i = 0; i < dirs.length; i++) {
        if (new File(dirs[i], INDEX_NAMES[n]).isFile())
          return n == 0 ? base : base + INDEX_NAMES[n];
      }
    }
    return null;
  }

  /** True if the cache holds pages of the directory (icon 15, else 14). */
  public final boolean isInDirectory(String path) {
    File[] dirs = folders(path);
    for (int i = 0; i < dirs.length; i++) {
      // listFiles gives null for a missing folder, and only regular files count, so a directory
      // holding just subfolders yields false.
      File[] files = dirs[i].listFiles();
      if (files == null)
        continue;
      for (int j = 0; j < files.length; j++) {
        if (files[j].isFile())
          return true;
      }
    }
    return false;
  }

  /** The one server folder stored under a domain name ("google" gives "www.com"), or null. */
  public final String findDomainPath(String domain) {
    domain = domain.toLowerCase();
    // The TreeSet merges a subfolder name that appears in several roots, so the same server cached
    // twice still counts as one.
    Set subs = new TreeSet();
    for (int i = 0; i < cacheDirs.length; i++) {
      File[] list = new File(cacheDirs[i], domain).listFiles();
      if (list == null)
        continue;
      for (int j = 0; j < list.length; j++) {
        if (list[j].isDirectory())
          subs.add(list[j].getName());
      }
    }
    return subs.size() == 1 ? (String) subs.iterator().next() : null;
  }

  /** The servers in the cache folders, as "main/sub" folder names, sorted. */
  public final Set loadKeys() {
    Set keys = new TreeSet();
    for (int i = 0; i < cacheDirs.length; i++) {
      File[] mains = cacheDirs[i].listFiles();
      if (mains == null)
        continue;
      for (int j = 0; j < mains.length; j++) {
        // listFiles is null when a top-level entry is a plain file, so only folders two levels
        // deep become "main/sub" keys; the TreeSet sorts them and removes duplicates across roots.
        File[] subs = mains[j].listFiles();
        if (subs == null)
          continue;
        for (int k = 0; k < subs.length; k++) {
          if (subs[k].isDirectory())
            keys.add(mains[j].getName() + '/' + subs[k].getName());
        }
      }
    }
    return keys;
  }

  /** The domain search page (http://ls). */
  public final byte[] renderSearch(String q, String domain, Set keys) throws Exception {
    // Without a search text, the requested domain acts as the prefix filter.
    if (q == null && domain != null)
      q = domain;
    List hosts = new ArrayList();
    Set initials = new TreeSet();
    for (Iterator it = keys.iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      int slash = key.indexOf('/');
      String main = key.substring(0, slash);
      String host = UrlEncoder.joinHost(main, key.substring(slash + 1));
      // Initials are taken from every key, not only from the matches, so the letter links still
      // lead to all servers after a narrow search.
      if (main.length() > 0)
        initials.add(main.substring(0, 1));
      if (q == null || matches(q, main) || matches(q, host))
        hosts.add(host);
    }

    if (!settings.lsDomainHtml) {
      StringBuffer text = new StringBuffer(hosts.size() * 40 + 100).append("<html><body><pre>")
          .append(hosts.size()).append(" / ").append(keys.size()).append('\n');
      // Hosts are written only when the matches are within lsDomainCompactCount. With a limit of
      // 200 and 250 matches, only the header "250 / total" appears.
      for (int i = 0; hosts.size() <= settings.lsDomainCompactCount && i < hosts.size(); i++)
        text.append("http://").append(escape((String) hosts.get(i))).append("/\n");
      return text.append("</pre></body></html>").toString().getBytes("UTF-8");
    }

    StringBuffer page = new StringBuffer(10000);
    startPage(page, "ls", "http://ls");
    page.append(hosts.size()).append(" / ").append(keys.size()).append("<br>");
    for (Iterator it = initials.iterator(); it.hasNext(); ) {
      String c = (String) it.next();
      // Each initial links to the pattern "c*", which matches is told apart from a prefix search
      // by the '*'.
      page.append("<a href='").append(navUrl("http://ls", "q=" + c + "*")).append("'>")
          .append(escape(c)).append("</a> ");
    }
    page.append("<hr>");

    // The layout depends on the match count. With lsDomainAllCount 50 and lsDomainCompactCount
    // 500, 30 hosts get table rows, 120 get a compact list, and 600 get only the initial links.
    if (hosts.size() <= settings.lsDomainAllCount) {
      page.append("<table cellspacing='0' cellpadding='2'>");
      for (int i = 0; i < hosts.size(); i++) {
        String host = escape((String) hosts.get(i));
        page.append("<tr><td><a href='").append(navUrl("http://" + host + "/ls", null)).append("'>")
            .append(host).append("</a></td><td><a href='http://").append(host).append("/ls?view=index'")
            .append(target()).append(">http://").append(host).append("/</a></td></tr>");
      }
      page.append("</table>");
    } else if (hosts.size() <= settings.lsDomainCompactCount) {
      for (int i = 0; i < hosts.size(); i++) {
        String host = escape((String) hosts.get(i));
        page.append("<a href='").append(navUrl("http://" + host + "/ls", null)).append("'>")
            .append(host).append("</a> &nbsp; ");
      }
    }
    endPage(page);
    return page.toString().getBytes("UTF-8");
  }

  /** The listing of one directory of a server (&lt;site&gt;/&lt;dir&gt;/ls), from entry index on. */
  public final byte[] renderPage(String q, int index) throws Exception {
    // A target without a path is listed as the server root.
    String path = session.target.getPath();
    if (path == null)
      path = "/";
    String base = session.target.getBase();

    Set dirNames = new TreeSet();
    Set fileNames = new TreeSet();
    File[] dirs = folders(path);
    for (int i = 0; i < dirs.length; i++) {
      File[] list = dirs[i].listFiles();
      if (list == null)
        continue;
      for (int j = 0; j < list.length; j++) {
        String name = list[j].getName();
        if (q != null && !matches(q, name))
          continue;
        // Subfolders and files go into separate sorted sets. A name that is a folder in one root
        // and a file in another appears in both.
        if (list[j].isDirectory())
          dirNames.add(name);
        else if (!fileNames.contains(name))
          fileNames.add(name);
      }
    }
    List entries = new ArrayList(dirNames.size() + fileNames.size());
    entries.addAll(dirNames);
    // Folders come first in entries, so any i below dirCount is a folder; the later loops use this
    // to choose the row type.
    int dirCount = entries.size();
    entries.addAll(fileNames);

    // An lsDirCount of zero or less puts every entry on one page.
    int count = settings.lsDirCount > 0 ? settings.lsDirCount : entries.size();
    // An out-of-range start falls back to the first page. With 45 entries and 20 per page, index
    // 40 gives entries 41 to 45, while index 60 is reset to 0 and gives entries 1 to 20.
    if (index < 0 || index >= entries.size())
      index = 0;
    int end = Math.min(entries.size(), index + count);

    if (!settings.lsDirHtml) {
      StringBuffer text = new StringBuffer(count * 80 + 100).append("<html><body><pre>");
      for (int i = index; i < end; i++) {
        String name = (String) entries.get(i);
        File file = i < dirCount ? null : find(dirs, name);
        if (file != null)
          text.append(dateFormat.format(new Date(file.lastModified()))).append(' ')
              .append(file.length()).append(' ');
        // The preferred index file is shown as the bare directory URL; folder lines end with '/',
        // and only file lines carry a date and a size.
        text.append(escape(base)).append(INDEX_FILE.equals(name) ? "" : escape(decode(name)))
            .append(i < dirCount ? "/\n" : "\n");
      }
      // An empty directory gives the footer "0 - 0 / 0" instead of "1 - 0 / 0".
      return text.append(entries.size() == 0 ? 0 : index + 1).append(" - ").append(end).append(" / ").append(entries.size())
          .append("</pre></body></html>").toString().getBytes("UTF-8");
    }

    StringBuffer page = new StringBuffer(10000);
    String host = hostKey();
    startPage(page, host + path, base + "ls");

    // the path, each part links its listing
    page.append("<a href='").append(navUrl(base.substring(0, base.length() - path.length() + 1) + "ls", null))
        .append("'>").append(escape(host)).append("</a>");
    int from = 1;
    int slash;
    while ((slash = path.indexOf('/', from)) != -1) {
      page.append(" / <a href='").append(navUrl(base.substring(0, base.length() - path.length() + slash + 1) + "ls", null))
          .append("'>").append(escape(decode(path.substring(from, slash)))).append("</a>");
      from = slash + 1;
    }
    page.append(" &nbsp; <a href='ls?view=index'").append(target()).append(">index</a><hr>");

    page.append("<table cellspacing='0' cellpadding='2'>");
    for (int i = index; i < end; i++) {
      String name = (String) entries.get(i);
      String text = escape(decode(name));
      String href = "./" + escape(decode(name));
      if (i < dirCount) {
        // The icon is requested from the subfolder's own "ls?dir=" URL, and the row links both its
        // listing and its index view.
        page.append("<tr><td><img src='").append(href).append("/ls?dir=' width='16' height='16'></td><td><a href='")
            .append(navUrl(href + "/ls", null)).append("'>").append(text).append("/</a></td><td><a href='")
            .append(href).append("/ls?view=index'").append(target()).append(">index</a></td><td></td></tr>");
      } else {
        // find returns null when no root holds a regular file of that name, for example a name
        // that is a folder there; the row then shows size 0 and no date.
        File file = find(dirs, name);
        boolean self = INDEX_FILE.equals(name);
        page.append("<tr><td></td><td><a href='").append(self ? "./" : href).append("'").append(target()).append('>')
            .append(self ? "./" : text).append("</a></td><td align='right'>")
            .append(file == null ? 0 : file.length()).append("</td><td>")
            .append(file == null ? "" : dateFormat.format(new Date(file.lastModified()))).append("</td></tr>");
      }
    }
    page.append("</table><hr>");
    // The search text is kept in the paging links so the next page stays filtered. The back link
    // stops at 0, and the forward link starts at end.
    String qs = q == null ? "" : "q=" + escape(q) + "&";
    if (index > 0)
      page.append("<a href='").append(navUrl("ls", qs + "index=" + Math.max(0, index - count))).append("'>&lt;&lt;</a> ");
    page.append(entries.size() == 0 ? 0 : index + 1).append(" - ").append(end).append(" / ").append(entries.size());
    if (end < entries.size())
      page.append(" <a href='").append(navUrl("ls", qs + "index=" + end)).append("'>&gt;&gt;</a>");
    endPage(page);
    return page.toString().getBytes("UTF-8");
  }

  /**
   * The first root that holds a regular file of this name supplies its size and date.
   */
  private static File find(File[] dirs, String name) {
    for (int i = 0; i < dirs.length; i++) {
      File f = new File(dirs[i], name);
      if (f.isFile())
        return f;
    }
    return null;
  }

  private final void startPage(StringBuffer page, String title, String action) {
    // The form sends q by GET to the given listing URL, so a typed search reloads that listing
    // filtered.
    page.append("<html><head><meta http-equiv='content-type' content='text/html; charset=UTF-8'><title>ls ")
        .append(escape(title))
        .append("</title><style type='text/css'><!--body,td,input{font-family:Verdana,Arial,sans-serif;font-size:12px;}--></style>")
        .append("</head><body><form action='").append(escape(action)).append("' method='get'>")
        .append("<a href='").append(navUrl("http://ls", null)).append("'><img src='http://").append(AppState.domain())
        .append("/18.gif' border='0' alt='root' title='").append(escape(Messages.text(619))).append("'></a> ")
        .append("<input type='text' name='q' size='20'>");
    // The hidden field carries the frame into the search request, so the filtered page keeps its
    // target.
    if (targetFrame != null)
      page.append("<input type='hidden' name='target' value='").append(escape(targetFrame)).append("'>");
    page.append("</form>");
  }

  private static void endPage(StringBuffer page) {
    page.append("</body></html>");
  }

  /** Link to another listing; keeps the target frame. */
  private final String navUrl(String url, String query) {
    StringBuffer sb = new StringBuffer(url);
    if (query != null)
      sb.append('?').append(query);
    // The separator depends on whether a query was added. navUrl("ls", "index=20") with the frame
    // "main" gives "ls?index=20&target=main".
    if (targetFrame != null)
      sb.append(query == null ? '?' : '&').append("target=").append(escape(targetFrame));
    return sb.toString();
  }

  private final String target() {
    // Used on the links that open cached pages themselves, not on links to other listings, which
    // navUrl handles.
    return targetFrame == null ? "" : " target='" + escape(targetFrame) + "'";
  }

  /** A search text is a prefix, or a pattern with '*'; case does not matter. */
  public static boolean matches(String q, String name) {
    q = q.toLowerCase();
    name = name.toLowerCase();
    // Without '*' the text is a prefix, so "goo" matches "google". With '*' the whole name must
    // match, so "g*e" matches "google" but not "googles".
    if (q.indexOf('*') == -1)
      return name.startsWith(q);
    return glob(q, 0, name, 0);
  }

  private static boolean glob(String p, int pi, String s, int si) {
    while (pi < p.length()) {
      char c = p.charAt(pi);
      if (c == '*') {
        // A star is tried against every possible length of the rest of the name, including none
        // and all of it (k up to s.length()), before the pattern fails.
        for (int k = si; k <= s.length(); k++) {
          if (glob(p, pi + 1, s, k))
            return true;
        }
        return false;
      }
      if (si >= s.length() || s.charAt(si) != c)
        return false;
      pi++;
      si++;
    }
    // A match needs the name to be used up as well, not only the pattern.
    return si == s.length();
  }

  /** The URL text of a cache file name: undoes the %XX of the characters a file name cannot hold. */
  public static String decode(String name) {
    StringBuffer sb = new StringBuffer(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // The check needs two characters after the '%'. Character.digit gives -1 for a non-hex
      // digit, which makes code negative and leaves the text unchanged.
      if (c == '%' && i + 2 < name.length()) {
        int code = Character.digit(name.charAt(i + 1), 16) << 4 | Character.digit(name.charAt(i + 2), 16);
        // Only escapes for control characters and the listed characters are undone. "a%2Fb"
        // becomes "a/b", while "%41" stays as it is.
        if (code >= 0 && (code < ' ' || "\\/:*?\"<>|".indexOf(code) != -1)) {
          sb.append((char) code);
          i += 2;
          continue;
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * The single quote is escaped too, because the pages put their attribute values in single
   * quotes.
   */
  private static String escape(String text) {
    StringBuffer sb = new StringBuffer(text.length() + 10);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
}
