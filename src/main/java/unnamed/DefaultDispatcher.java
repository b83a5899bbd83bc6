package unnamed;

/**
 * Unix and others: the default browser is found by java.awt.Desktop or xdg-open.
 */
public class DefaultDispatcher extends Dispatcher {

  public DefaultDispatcher() {
    super(OsFlags.platformFlags);
  }

  public void runDefault(String url) {
    if (browse(url)) return;
    runCommand(new String[] {"xdg-open", url});
  }
}
