package unnamed;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;

/**
 * The launcher: de.mm3.WebAssistant.main hands the command line over to launch().
 * It sets up the global state (AppState), reads the texts, the images, the settings,
 * the licence and the surf sets, then opens the set-up wizard on the first start or
 * the main window, and starts the proxy listener.
 */
public class WebAssistant {

  /** the texts (Messages.readArchive) and the images (Messages.readImages) in the jar */
  public static final String TEXTS = "/text.dat";
  public static final String TEXTS_HEADER = "MM3-WebAssistant Text ";
  public static final String IMAGES = "/images.dat";
  public static final String IMAGES_HEADER = "MM3-WebAssistant Images ";

  private static final int STEPS = 8;

  public Parameters config;
  public SplashWindow splash;

  private static Frame hiddenFrame;

  public WebAssistant() {
  }

  /** starts the program; reports every failure itself */
  public final void launch(Parameters config) {
    // Throwable is caught, so errors as well as exceptions reach reportFailure; the splash is
    // closed before the error dialog shows.
    try {
      start(config);
    } catch (Throwable e) {
      closeSplash();
      reportFailure(e);
    }
  }

  private final void start(Parameters config) throws Exception {
    this.config = config;
    AppState.launcher = this;

    // the program folder
    File dir = new File(config.getString("path"));
    AppState.appDir = dir;
    AppState.dataDir = dir;
    // The result of mkdirs is not checked; a folder that already exists is fine.
    new File(dir, ConfigPaths.configDir).mkdirs();
    // the update archive folder until the settings name one: the program's cache folder
    AppState.updateHtmlArchive = new File(dir, "cache" + File.separatorChar);

    // one settings object, which Messages reads the language from
    Settings settings = new Settings();
    AppState.settings = settings;
    Messages.settings = settings;

    // the texts (before the licence: message 266 is its key)
    Messages.messages = Messages.readArchive(openResource(TEXTS), TEXTS_HEADER);
    // With no screen there is no splash; step() and closeSplash() check for null.
    if (!GraphicsEnvironment.isHeadless()) {
      splash = new SplashWindow(STEPS);
      splash.setVisible(true);
    }
    step();

    AppIcons.load(openResource(IMAGES));
    step();

    // the settings file, then the command line over it
    boolean firstStart = !new File(dir, ConfigPaths.configDir + "MM3-WebAssistant.dat").isFile();
    SettingsFile settingsFile = new SettingsFile();
    settingsFile.loadFile(settings);
    settingsFile.applySettings(config, settings);
    step();

    AppState.license = new License();
    step();

    loadSurfSets(settingsFile);
    step();

    AppState.protocolState = new ProtocolState();
    AppState.logState = new LogState();

    // Indexer mode stops here: no log writer, no main window, no proxy listener.
    if (config.containsKey("indexer")) {
      closeSplash();
      new IndexerFrame(config);
      return;
    }

    String logName = config.getString("log", null);
    if (logName != null && logName.length() > 0) {
      AppState.logWriter = new LogWriter(new File(logName));
    }
    step();
    closeSplash();

    // The wizard runs on the event thread, and its failures go to reportFailure too; startMain
    // follows only when the wizard finishes.
    if (firstStart) {
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          try {
            new Wizard().start();
          } catch (Throwable e) {
            reportFailure(e);
          }
        }
      });
    } else {
      startMain();
    }
  }

  /** the surf sets: all sets into the combo model, the current one into AppState.proxySettings */
  private final void loadSurfSets(SettingsFile settingsFile) {
    new SurfSetManager().load(settingsFile);
    AppState.refresh();
  }

  /** opens the main window and starts the proxy listener and the background threads */
  public static final void startMain() {
    // Catches everything itself, because it is also called from Wizard.onFinished, outside
    // launch's handler.
    try {
      Settings settings = AppState.settings;
      ToolTipManager tips = ToolTipManager.sharedInstance();
      tips.setInitialDelay(settings.toolTipInitialDelay);
      tips.setDismissDelay(settings.toolTipDismissDelay);
      tips.setReshowDelay(settings.toolTipReshowDelay);

      MainWindow frame = new MainWindow();
      // Set before the window is built, so createFrame returns this window from here on.
      AppState.mainFrame = frame;
      frame.initComponents();
      frame.layoutComponents();
      frame.pack();
      if (settings.startAsIcon) frame.setExtendedState(Frame.ICONIFIED);
      frame.setVisible(true);
      frame.updateResizable();
      frame.updateProtocolFrame();

      AppState.historyLog = new HistoryLog(frame);

      ProxyServerThread proxy = new ProxyServerThread(settings.proxyHost, settings.proxyPort);
      AppState.proxyServer = proxy;
      proxy.start();

      new PreLoadThread().start();
      new UpdateChecker(AppState.proxySettings).start();

      if (settings.browserStart) openUrl(settings.startPage);
    } catch (Throwable e) {
      reportFailure(e);
    }
  }

  /** opens the URL in the browser of the settings (or the system's); never throws */
  public static final void openUrl(String url) {
    try {
      // Without settings, null is passed as the browser program.
      ExecBridge.execute(AppState.settings != null ? AppState.settings.browserProgram : null, url);
    } catch (Throwable e) {
      Messages.printError(url, e);
    }
  }

  /** the owner for dialogs without a parent: the main window, else a hidden frame */
  public static final synchronized Frame createFrame() {
    // Synchronized, so the hidden frame is created at most once and then reused.
    if (AppState.mainFrame != null) return AppState.mainFrame;
    if (hiddenFrame == null) {
      hiddenFrame = new JFrame("MM3-WebAssistant Professional");
      if (AppIcons.frameIcon != null) hiddenFrame.setIconImage(AppIcons.frameIcon);
    }
    return hiddenFrame;
  }

  /** a job for the other threads; 5 = show the update tab of the options window and check, as "Check now" does */
  public final Thread getWorker(final int tab) {
    // The thread is returned unstarted; when run, it only posts the work to the event queue, and
    // nothing happens if there is no main window yet.
    return new Thread(new Runnable() {
      public void run() {
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            if (AppState.mainFrame != null) new UpdateCheckTask(AppState.mainFrame.showOptionsWindow(tab)).run();
          }
        });
      }
    });
  }

  private final InputStream openResource(String name) throws Exception {
    // The leading "/" makes the name absolute on the class path.
    InputStream in = WebAssistant.class.getResourceAsStream(name);
    if (in == null) throw new Exception("resource " + name + " not found");
    return in;
  }

  private final void step() {
    if (splash != null) splash.increment();
  }

  private final void closeSplash() {
    if (splash != null) {
      splash.close();
      splash = null;
    }
  }

  /** a start that failed: on the console, and in the error dialog when texts and a screen are there */
  public static final void reportFailure(Throwable e) {
    Messages.printError("MM3-WebAssistant Professional: the start failed", e);
    // The dialog is shown only when the texts, the settings and a screen are there; if the dialog
    // itself fails, the program exits with status 1.
    if (Messages.messages != null && Messages.settings != null && !GraphicsEnvironment.isHeadless()) {
      try {
        new ErrorDialog(null, START_FAILED, new String[] {String.valueOf(e)}, true);
        // After the dialog the program keeps running; only the fallback path exits.
        return;
      } catch (Throwable ignored) {
      }
    }
    System.exit(1);
  }

  /** the text of a failed start (one argument: the error) */
  public static final int START_FAILED = 644;
}
