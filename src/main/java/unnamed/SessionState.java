/*
 * Plain holder of shared session fields, with no behavior.
 */
package unnamed;

public class SessionState
{
    public AppState environment;
    public Parameters params;
    public SplashWindow splashWindow;
    public boolean active;
    public String pendingMessage = null;
}
