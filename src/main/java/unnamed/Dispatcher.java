package unnamed;

/**
 * Passes a URL to the browser. This base class serves the Mac (MRJ) and any platform
 * not known otherwise: it asks java.awt.Desktop, then the "open" command.
 */
public class Dispatcher {

  public int flags;

  public Dispatcher(int flags) {
    this.flags = flags;
  }

  /** starts the given program with the URL: {program, url} */
  public void runCommand(String[] command) {
    new ProcessRunner(command).start();
  }

  /** opens the URL in the system's default browser */
  public void runDefault(String url) {
    if (browse(url)) return;
    runCommand(new String[] {"open", url});
  }

  protected final boolean browse(String url) {
    try {
      if (java.awt.Desktop.isDesktopSupported()
          && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
        java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
        return true;
      }
    } catch (Throwable t) {
    }
    return false;
  }
}
