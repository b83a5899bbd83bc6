package unnamed;

/**
 * Windows: the default browser is reached through the URL protocol handler of url.dll.
 */
public class NativeDispatcher extends Dispatcher {

  public NativeDispatcher() {
    super(OsFlags.platformFlags);
  }

  public void runDefault(String url) {
    runCommand(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
  }
}
