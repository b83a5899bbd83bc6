package unnamed;

/**
 * Turns the two folder names of the cache layout back into the
 * server URL (the layout is AbsoluteRequestTarget.getRelativePath): a host
 * is stored as cacheDir/&lt;second-level label&gt;/&lt;host without it&gt;/, e.g.
 * www.google.com as google/www.com/, google.com as google/com/,
 * 127.0.0.1:8080 as 0/127.0.1%3A8080/, localhost as localhost/localhost/.
 */
public class UrlEncoder {

  public UrlEncoder() {
  }

  /** ("google", "www.com") gives "http://www.google.com". */
  public final String joinPath(String main, String sub) {
    return new StringBuffer(50).append("http://").append(joinHost(main, sub)).toString();
  }

  /** ("google", "www.com") gives "www.google.com". */
  public static String joinHost(String main, String sub) {
    int port = sub == null ? -1 : sub.toUpperCase().indexOf("%3A");
    if (port != -1)
      return joinHost(main, sub.substring(0, port)) + ':' + sub.substring(port + 3);
    // A null or empty sub, or one equal to main, gives main alone: ("localhost", "localhost")
    // gives "localhost".
    if (sub == null || sub.length() == 0 || sub.equals(main))
      return main;
    int dot = sub.lastIndexOf('.');
    // Without a dot, main comes first: ("google", "com") gives "google.com".
    if (dot == -1)
      return new StringBuffer(50).append(main).append('.').append(sub).toString();
    // Otherwise main goes before the last label: "www" + ".google" + ".com".
    return new StringBuffer(50).append(sub.substring(0, dot)).append('.').append(main)
        .append(sub.substring(dot)).toString();
  }
}
