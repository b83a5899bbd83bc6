package unnamed;

public class SessionState
{
    public AppState environment;
    public Config2 params;
    public SplashWindow splashWindow;
    public boolean active;
    public String pendingMessage = null;
}
