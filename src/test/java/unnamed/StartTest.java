package unnamed;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * The start of the program: the command line (version, help), the launch into the main
 * window with the proxy listener, the first start into the set-up wizard, and the
 * language switch. The launches run in a child JVM (the program calls
 * System.exit and keeps its listener running); the GUI ones need a display (xvfb-run -a).
 */
public class StartTest {

  /** what the child JVM runs: the real main, then the showing frames on stdout */
  public static void main(String[] args) throws Exception {
    de.mm3.WebAssistant.main(args);
    for (int i = 0; i < 300; i++) {
      final List names = new ArrayList();
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          Frame[] frames = Frame.getFrames();
          for (int j = 0; j < frames.length; j++) {
            if (frames[j].isShowing()) names.add(frames[j].getClass().getName());
          }
        }
      });
      if (!names.isEmpty()) {
        for (int j = 0; j < names.size(); j++) System.out.println("FRAME " + names.get(j));
        System.out.flush();
        break;
      }
      Thread.sleep(100);
    }
    Thread.sleep(60000);
    System.exit(0);
  }

  private static Process start(String mainClass, String[] args, boolean headless) throws Exception {
    List cmd = new ArrayList();
    cmd.add(new File(System.getProperty("java.home"), "bin/java").toString());
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    if (headless) cmd.add("-Djava.awt.headless=true");
    cmd.add(mainClass);
    for (int i = 0; i < args.length; i++) cmd.add(args[i]);
    ProcessBuilder pb = new ProcessBuilder((String[]) cmd.toArray(new String[cmd.size()]));
    pb.redirectErrorStream(true);
    return pb.start();
  }

  private static String readAll(Process p) throws Exception {
    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "ISO-8859-1"));
    StringBuffer out = new StringBuffer();
    String line;
    while ((line = in.readLine()) != null) out.append(line).append('\n');
    p.waitFor();
    return out.toString();
  }

  /** reads the child's output up to the FRAME lines */
  private static String readFrames(BufferedReader in) throws Exception {
    StringBuffer out = new StringBuffer();
    String line;
    while ((line = in.readLine()) != null) {
      out.append(line).append('\n');
      if (line.startsWith("FRAME ")) break;
    }
    return out.toString();
  }

  private static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /** a program folder; with a settings file the main window opens, else the wizard */
  private static File programFolder(boolean withSettings) throws Exception {
    File dir = File.createTempFile("start", "");
    dir.delete();
    File config = new File(dir, "config");
    config.mkdirs();
    // the update check has just run: the start must not reach the update server
    write(new File(config, "MM3-WebAssistant.update"),
        "MM3-WebAssistant Update 1\r\ncount=1\r\nupdate=" + System.currentTimeMillis() + "\r\n");
    if (withSettings) write(new File(config, "MM3-WebAssistant.dat"), "MM3-WebAssistant Dat 5\r\nlanguage=en\r\n");
    return dir;
  }

  private static void write(File file, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
  }

  @Test
  public void versionAndHelp() throws Exception {
    Process p = start("de.mm3.WebAssistant", new String[] {"version"}, true);
    String out = readAll(p);
    Assert.assertEquals(130, p.exitValue());
    Assert.assertTrue(out, out.indexOf("MM3-WebAssistant Professional 2004/150") >= 0);

    p = start("de.mm3.WebAssistant", new String[] {"help"}, true);
    out = readAll(p);
    Assert.assertEquals(130, p.exitValue());
    Assert.assertTrue(out, out.indexOf("java -jar MM3-WebAssistant.jar [options]") >= 0);
    // every settings key with its default, e.g. the proxy port
    Assert.assertTrue(out, out.indexOf("port\t [8080]") >= 0);
    Assert.assertTrue(out, out.indexOf("indexer") >= 0);
  }

  @Test
  public void startOpensMainWindowAndProxyPort() throws Exception {
    File dir = programFolder(true);
    int port = freePort();
    Process p = start("unnamed.StartTest", new String[] {"path=" + dir, "port=" + port, "host=127.0.0.1"}, false);
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "ISO-8859-1"));
      String out = readFrames(in);
      Assert.assertTrue(out, out.indexOf("FRAME unnamed.MainWindow") >= 0);
      Socket s = null;
      for (int i = 0; i < 50 && s == null; i++) {
        try {
          s = new Socket("127.0.0.1", port);
        } catch (Exception notYet) {
          Thread.sleep(100);
        }
      }
      Assert.assertNotNull("proxy port " + port + " accepts no connection", s);
      s.close();
    } finally {
      p.destroy();
      p.waitFor();
    }
  }

  @Test
  public void firstStartOpensWizard() throws Exception {
    File dir = programFolder(false);
    Process p = start("unnamed.StartTest", new String[] {"path=" + dir, "port=" + freePort()}, false);
    try {
      String out = readFrames(new BufferedReader(new InputStreamReader(p.getInputStream(), "ISO-8859-1")));
      Assert.assertTrue(out, out.indexOf("FRAME unnamed.Wizard") >= 0);
      Assert.assertTrue(out, out.indexOf("FRAME unnamed.MainWindow") < 0);
    } finally {
      p.destroy();
      p.waitFor();
    }
  }

  @Test
  public void languageSettingSwitchesTexts() throws Exception {
    Settings settings = new Settings();
    AppState.settings = settings;
    Messages.settings = settings;
    Messages.messages = Messages.readArchive(StartTest.class.getResourceAsStream(WebAssistant.TEXTS),
        WebAssistant.TEXTS_HEADER);
    String english = Messages.lookup(40, 0);
    String german = Messages.lookup(40, 1);
    Assert.assertFalse(english.equals(german));
    Assert.assertEquals(english, Messages.text(40));

    // the command line's language=de, as the launcher applies it over the settings file
    Parameters config = new Parameters(new String[] {"language=de"}, 0);
    new SettingsFile().applySettings(config, settings);
    Assert.assertTrue(AppState.isGerman());
    Assert.assertEquals(german, Messages.text(40));
    Assert.assertTrue(AppState.pageUrl("faq.html").endsWith("/de/faq.html"));

    // the toggle of the dialogs: back to English
    AppState.setLanguage(AppState.isGerman() ? 0 : 1);
    Assert.assertEquals(english, Messages.text(40));
    Assert.assertEquals("en", AppState.getLanguage());
  }

  @Test
  public void openUrlStartsTheBrowserProgram() throws Exception {
    File dir = programFolder(false);
    File browser = new File(dir, "browser.sh");
    File opened = new File(dir, "opened.txt");
    write(browser, "#!/bin/sh\necho \"$1\" > '" + opened + "'\n");
    browser.setExecutable(true);
    Settings settings = new Settings();
    settings.browserProgram = browser.toString();
    Settings before = AppState.settings;
    AppState.settings = settings;
    try {
      WebAssistant.openUrl(AppState.pageUrl("faq.html"));
    } finally {
      AppState.settings = before;
    }
    for (int i = 0; i < 50 && opened.length() == 0; i++) Thread.sleep(100);
    BufferedReader in = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(opened)));
    Assert.assertEquals("http://www.brightleaf.example/WebAssistant/professional/en/faq.html", in.readLine());
    in.close();
  }
}
