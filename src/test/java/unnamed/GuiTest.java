/*
 * Drives the set-up wizard, the main window and the error dialog by clicking their buttons and
 * filling their fields, then checks the shared static state in AppState, Settings and License that
 * those clicks change. setUp points AppState at a fresh temporary directory, settings, texts,
 * icons and a single surf set before each test, and tearDown disposes every window, closes the
 * server sockets and deletes the directory. Components are built and touched only on the event
 * dispatch thread: onEdt, click and type use invokeAndWait, so each assertion runs after the event
 * has been handled. OneShotServer serves as the upstream proxy in the registration tests and
 * records the one request it receives.
 */
package unnamed;

import static unnamed.ProxyTest.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The set-up wizard, the main window and the error dialog, driven through their
 * own buttons (run under Xvfb).
 */
public class GuiTest {

    /**
     * Made fresh for each test; it is still null when the display assumption skips setUp before it
     * is assigned, which is what tearDown checks.
     */
    File dir;
    /**
     * Assigned inside the "wizard" branch of onEdt on the event dispatch thread; tests read its
     * fields only after invokeAndWait has returned.
     */
    Wizard wizard;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        // createTempFile reserves a unique name, and deleting the empty file lets that name be
        // reused as a directory; mkdirs then creates both it and its config subdirectory.
        dir = File.createTempFile("gui", "");
        dir.delete();
        new File(dir, "config").mkdirs();
        // Application and data directories both point at the temporary directory, which is where
        // the tests later look for the .dat, .update and .key files under config.
        AppState.appDir = dir;
        AppState.dataDir = dir;
        Settings settings = new Settings();
        AppState.settings = settings;
        // AppState and Messages get the same Settings instance, so a mode change made through one
        // is seen by the other.
        Messages.settings = settings;
        Messages.messages = Messages.readArchive(GuiTest.class.getResourceAsStream(WebAssistant.TEXTS), WebAssistant.TEXTS_HEADER);
        AppIcons.load(GuiTest.class.getResourceAsStream(WebAssistant.IMAGES));
        AppState.license = new License();
        ServerConfig set = new ServerConfig();
        // The local SSL server stays off by default; only theLocalSslServerFollowsTheSurfSet
        // switches it on.
        set.sslServerEnabled = false;
        AppState.proxySettings = set;
        List sets = new ArrayList();
        sets.add(set);
        // The surf-set model starts with this one set, selected at index 0.
        AppState.surfSets = new SurfSetComboModel(sets, 0);
        set.cacheDirs = new File[] { new File(dir, "cache" + File.separator) };
        AppState.refresh();
        AppState.protocolState = new ProtocolState();
        AppState.logState = new LogState();
    }

    @After
    public void tearDown() throws Exception {
        if (dir == null)
            return;
        // Windows are disposed on the event dispatch thread before the sockets close.
        onEdt("dispose");
        // AppState fields are static and outlive the test instance, so the server, SSL server and
        // main window references are released here to keep them from leaking into the next test.
        ProxyServerThread.closeServerSocket();
        if (AppState.sslServer != null)
            AppState.sslServer.shutdown();
        AppState.sslServer = null;
        AppState.mainFrame = null;
        delete(dir);
    }

    // ---- the wizard ----

    @Test
    public void wizardWalksItsPagesAndGoesOnIntoTheMainWindow() throws Exception {
        // Binding to port 0 lets the system choose a free port; closing it again leaves that port
        // open for the proxy to listen on.
        ServerSocket free = new ServerSocket(0);
        AppState.settings.proxyPort = free.getLocalPort();
        free.close();
        // the update check ran just now, so the main window does not start one
        write(new File(dir, "config/MM3-WebAssistant.update"),
              "MM3-WebAssistant Update 1\r\ncount=1\r\nupdate=" + System.currentTimeMillis() + "\r\n");
        startWizard();

        // The wizard opens on the licence page, where both next and skip stay disabled until a
        // radio button is chosen.
        LicensePanel licence = (LicensePanel) wizard.currentPage;
        assertFalse("next waits for an answer", wizard.nextButton.isEnabled());
        assertFalse("the licence cannot be skipped", wizard.skipButton.isEnabled());
        click(licence.radioYes);
        assertTrue(wizard.nextButton.isEnabled());
        click(wizard.nextButton);

        // The data page needs a name and an e-mail address before next is enabled; leaving it
        // copies the entries into License.info, which is checked right after.
        assertEquals(1, wizard.currentIndex);
        SettingsPanel data = (SettingsPanel) wizard.currentPage;
        assertFalse(wizard.nextButton.isEnabled());
        type(data.firstNameField, "Max");
        type(data.lastNameField, "Muster");
        type(data.emailField, "max@example.org");
        assertTrue(wizard.nextButton.isEnabled());
        click(wizard.nextButton);
        assertEquals("Muster", License.info.getLastName());
        assertEquals("max@example.org", License.info.getEmail());

        assertEquals(2, wizard.currentIndex);
        // Answering no to registration bypasses the sending page, so next goes on to key import,
        // installation and proxy set-up.
        click(((RegistrationOptionsPanel) wizard.currentPage).noButton);
        click(wizard.nextButton);
        assertTrue(wizard.currentPage instanceof KeyImportPanel);
        click(wizard.nextButton);
        assertTrue(wizard.currentPage instanceof InstallPanel);
        click(wizard.nextButton);
        assertTrue(wizard.currentPage instanceof ProxySetupPanel);
        click(wizard.nextButton);
        assertEquals(9, wizard.currentIndex);
        click(wizard.nextButton);

        // The final next closes the wizard, so it is no longer displayable, writes the .dat file
        // and shows the main window.
        assertFalse(wizard.isDisplayable());
        assertTrue(new File(dir, "config/MM3-WebAssistant.dat").isFile());
        assertNotNull(AppState.mainFrame);
        assertTrue(AppState.mainFrame.isVisible());
    }

    @Test
    public void registrationDataNeedAValidAddressAndAFullName() throws Exception {
        startWizard();
        click(((LicensePanel) wizard.currentPage).radioYes);
        click(wizard.nextButton);
        SettingsPanel data = (SettingsPanel) wizard.currentPage;
        type(data.firstNameField, "Max");
        type(data.emailField, "max@example.org");
        assertFalse("first name without last name", wizard.nextButton.isEnabled());
        type(data.lastNameField, "Muster");
        assertTrue(wizard.nextButton.isEnabled());
        type(data.emailField, "max@");
        assertFalse("e-mail address", wizard.nextButton.isEnabled());
        type(data.firstNameField, "");
        type(data.lastNameField, "");
        type(data.companyField, "Example Ltd");
        type(data.emailField, "info@example.org");
        assertTrue("a company alone", wizard.nextButton.isEnabled());
    }

    @Test
    public void decliningTheLicenceLeadsToTheDeclinedPageAndBack() throws Exception {
        startWizard();
        // A declined licence leads to the page at index 12, where skip stays disabled and next
        // returns to the licence page at index 0.
        click(((LicensePanel) wizard.currentPage).radioNo);
        click(wizard.nextButton);
        assertEquals(12, wizard.currentIndex);
        assertFalse(wizard.skipButton.isEnabled());
        click(wizard.nextButton);
        assertEquals(0, wizard.currentIndex);
    }

    @Test
    public void exitAsksFirstAndNoKeepsTheWizard() throws Exception {
        startWizard();
        // The exit click is queued with invokeLater so the test thread is not held while the exit
        // handler runs; the confirmation it opens is then found by polling.
        SwingUtilities.invokeLater(new Clicker(wizard.exitButton));
        JDialog confirm = waitForDialog();
        // The No button is found by the label the look and feel uses for option panes, so the
        // match follows the installed look and feel.
        click(findButton(confirm, javax.swing.UIManager.getString("OptionPane.noButtonText")));
        assertTrue(wizard.isDisplayable());
    }

    @Test
    public void languageToggleSwitchesTheTexts() throws Exception {
        startWizard();
        String english = wizard.exitButton.getText();
        // The toggle sets mode to 1 and relabels the exit button with message 259, which must
        // differ from the label read before.
        click(wizard.toggleButton);
        assertEquals(1, AppState.settings.mode);
        assertEquals(Messages.text(259), wizard.exitButton.getText());
        assertFalse(english.equals(wizard.exitButton.getText()));
    }

    @Test
    public void evaluationRegistrationIsSentThroughTheUpstreamProxy() throws Exception {
        // With useProxy on, the wizard's HTTP traffic goes to OneShotServer, so its request line
        // carries the absolute target URL, as HTTP proxy requests do.
        ServerConfig set = AppState.proxySettings;
        OneShotServer server = new OneShotServer("HTTP/1.0 302 Found\r\nLocation: "
            + "http://www.toolmaker.example/WebAssistant/professional/en/registerEvaluation.html\r\n\r\n");
        set.useProxy = true;
        set.proxyHost = "127.0.0.1";
        set.proxyPort = server.port;
        toSendPage();
        click(wizard.nextButton);
        // join waits up to ten seconds for the server thread to finish, so request holds the
        // captured text when it is read here.
        server.join(10000);
        assertTrue(server.request, server.request.startsWith("POST http://www.toolmaker.example/cgi-bin/mailmanager.pl"));
        // Either the form-encoded or the raw address counts, as long as it appears after the start
        // of the request.
        assertTrue(server.request, server.request.indexOf("max%40example.org") > 0 || server.request.indexOf("max@example.org") > 0);
        // After the redirect reply the wizard moves to index 4 and a .key file exists in config.
        assertEquals(4, wizard.currentIndex);
        assertTrue(new File(dir, "config/MM3-WebAssistant.key").isFile());
    }

    @Test
    public void aFailedRegistrationIsShownOnTheOptionsPage() throws Exception {
        ServerConfig set = AppState.proxySettings;
        OneShotServer server = new OneShotServer("HTTP/1.0 500 Internal Server Error\r\n\r\n");
        set.useProxy = true;
        set.proxyHost = "127.0.0.1";
        set.proxyPort = server.port;
        toSendPage();
        click(wizard.nextButton);
        server.join(10000);
        // A 500 reply sends the wizard back to the options page at index 2; whitespace is
        // collapsed so "HTTP 500" is found even if the pane's text splits it across lines.
        assertEquals(2, wizard.currentIndex);
        String text = ((RegistrationOptionsPanel) wizard.currentPage).infoPane.getText();
        assertTrue(text, text.replaceAll("\\s+", " ").indexOf("HTTP 500") > 0);
    }

    // ---- the main window ----

    @Test
    public void mainWindowControlsChangeTheSurfSetAndTheSettings() throws Exception {
        ServerConfig set = AppState.proxySettings;
        AppState.settings.displayProtocol = true;
        onEdt("main");
        MainWindow frame = AppState.mainFrame;

        click(frame.enableCheck);
        assertFalse("online toggle", set.enabled);
        // Choosing entry 2 in the expiry combo sets htmlExpiry to 60000 ms.
        onEdt("interval");
        assertEquals(60000L, set.htmlExpiry);
        // Each toggle is compared with the value read before the click, so the test holds whatever
        // the starting state is.
        boolean reload = set.refreshEnabled;
        click(frame.reloadToggle);
        assertEquals(!reload, set.refreshEnabled);
        boolean filter = set.cacheOptions.filterEnabled;
        click(frame.filterToggle);
        assertEquals(!filter, set.cacheOptions.filterEnabled);

        // Both counters are raised first so the status button visibly resets them to zero.
        AppState.protocolState.increment();
        AppState.logState.increment();
        click(frame.statusButton);
        assertEquals(0, AppState.protocolState.getCount());
        assertEquals(0, AppState.logState.getCount());

        // Kept in a field so the "otherSet" runnable can select it; its SSL server is off so
        // switching sets starts none.
        other = AppState.surfSets.addSurfSet(new ServerConfig("Zeta"));
        other.sslServerEnabled = false;
        onEdt("otherSet");
        // Reference equality: selecting in the combo must make this exact instance both the
        // current proxy settings and the frame's session.
        assertTrue("surf-set combo", AppState.proxySettings == other && frame.session == other);

        // log panes, their toggles and clear; the protocol frame gets every line
        AppState.settings.clientServerFrame = true;
        // With clientServerFrame on, updateProtocolFrame provides the protocol area, and received
        // lines go both to rxLog and to it.
        onEdt("protocol");
        frame.appendReceiveLog("GET http://a.example/\n");
        assertTrue(frame.rxLog.getText().indexOf("GET http://a.example/") >= 0);
        assertTrue(frame.protocolArea.getText().indexOf("GET http://a.example/") >= 0);
        // The old area is kept so that, after the frame is switched off, the test can check it
        // receives no further lines.
        javax.swing.JTextArea area = frame.protocolArea;
        AppState.settings.clientServerFrame = false;
        onEdt("protocol");
        frame.appendReceiveLog("GET http://b.example/\n");
        assertTrue("the closed frame gets no more lines", area.getText().indexOf("b.example") < 0);
        click(frame.showReceiveToggle);
        assertFalse(AppState.settings.protocolBrowser);
        click(frame.clearLogsButton);
        assertEquals("", frame.rxLog.getText());

        // Any visible DebugFrame among all windows counts, whichever window opened it.
        click(frame.openDebugButton);
        boolean debug = false;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            debug |= windows[i] instanceof DebugFrame && windows[i].isVisible();
        assertTrue("debug frame", debug);
    }

    @Test
    public void theLocalSslServerFollowsTheSurfSet() throws Exception {
        // A free port is taken as in the wizard test so the SSL server built with the main window
        // can listen on it; getPort must match listenPort.
        ServerConfig set = AppState.proxySettings;
        ServerSocket free = new ServerSocket(0);
        set.listenPort = free.getLocalPort();
        free.close();
        set.sslServerEnabled = true;
        onEdt("main");
        assertNotNull(AppState.sslServer);
        assertEquals(set.listenPort, AppState.sslServer.getPort());
        // onSessionChanged with the SSL flag cleared leaves AppState.sslServer null.
        set.sslServerEnabled = false;
        onEdt("changed");
        assertNull(AppState.sslServer);
    }

    // ---- the error dialog ----

    @Test
    public void errorDialogShowsTheMessageAndSwitchesLanguage() throws Exception {
        // The dialog is built with message 286 and the arguments "refused" and "4711"; the second
        // one must appear in its message area.
        onEdt("errorDialog");
        JDialog dialog = errorDialog.dialog;
        assertTrue(dialog.isVisible());
        assertTrue(errorDialog.messageArea.getText(), errorDialog.messageArea.getText().indexOf("4711") >= 0);
        String label = errorDialog.toggleButton.getText();
        click(errorDialog.toggleButton);
        assertEquals(1, AppState.settings.mode);
        assertFalse(label.equals(errorDialog.toggleButton.getText()));
        onEdt("closeErrorDialog");
        assertFalse(dialog.isDisplayable());
    }

    // ---- helpers ----

    ErrorDialog errorDialog;
    /**
     * Set on the test thread and read inside the "otherSet" runnable.
     */
    ServerConfig other;

    void startWizard() throws Exception {
        onEdt("wizard");
    }

    /**
     * Walks the licence, data and options pages with yes chosen and stops on
     * SendRegistrationPanel, so the caller's next click sends the registration.
     */
    void toSendPage() throws Exception {
        startWizard();
        click(((LicensePanel) wizard.currentPage).radioYes);
        click(wizard.nextButton);
        SettingsPanel data = (SettingsPanel) wizard.currentPage;
        type(data.firstNameField, "Max");
        type(data.lastNameField, "Muster");
        type(data.emailField, "max@example.org");
        click(wizard.nextButton);
        click(((RegistrationOptionsPanel) wizard.currentPage).yesButton);
        click(wizard.nextButton);
        assertTrue(wizard.currentPage instanceof SendRegistrationPanel);
    }

    /**
     * Runs one named action on the event dispatch thread and blocks until it is done;
     * invokeAndWait rethrows a failure wrapped in InvocationTargetException, so it fails the test,
     * and an unknown name does nothing.
     */
    void onEdt(final String what) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (what.equals("wizard")) {
                    wizard = new Wizard();
                    wizard.start();
                } else if (what.equals("main")) {
                    MainWindow frame = new MainWindow();
                    AppState.mainFrame = frame;
                    frame.initComponents();
                    frame.layoutComponents();
                    frame.pack();
                    frame.setVisible(true);
                } else if (what.equals("interval")) {
                    AppState.mainFrame.htmlExpiryCombo.setSelectedIndex(2);
                } else if (what.equals("otherSet")) {
                    AppState.mainFrame.surfSetCombo.setSelectedItem(other);
                } else if (what.equals("protocol")) {
                    AppState.mainFrame.updateProtocolFrame();
                } else if (what.equals("changed")) {
                    AppState.mainFrame.onSessionChanged(AppState.proxySettings);
                } else if (what.equals("errorDialog")) {
                    errorDialog = new ErrorDialog(null, 286, new String[] { "refused", "4711" }, false);
                } else if (what.equals("closeErrorDialog")) {
                    errorDialog.closeDialog();
                } else if (what.equals("dispose")) {
                    // Window.getWindows lists every window this JVM created, so dialogs and frames
                    // from earlier steps are disposed as well.
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++)
                        windows[i].dispose();
                }
            }
        });
    }

    /**
     * doClick runs the button's listeners synchronously on the event dispatch thread, so their
     * effects are visible once this returns; a click that opens a modal dialog would not return,
     * which is why the exit test uses invokeLater.
     */
    static void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Clicker(button));
    }

    /**
     * The text is set on the event dispatch thread and before returning, so the next assertion on
     * a button's enabled state sees it.
     */
    static void type(final javax.swing.text.JTextComponent field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    static class Clicker implements Runnable {
        final AbstractButton button;
        Clicker(AbstractButton button) {
            this.button = button;
        }
        public void run() {
            button.doClick();
        }
    }

    /**
     * Polls every 100 ms for at most 100 rounds, about ten seconds, and returns the first showing
     * JDialog of any kind.
     */
    static JDialog waitForDialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof JDialog && windows[j].isShowing())
                    return (JDialog) windows[j];
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Depth-first search through nested containers, needed because a dialog's buttons sit inside
     * its root and content panes; returns the first button whose text matches, or null.
     */
    static AbstractButton findButton(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText()))
                return (AbstractButton) children[i];
            if (children[i] instanceof Container) {
                AbstractButton b = findButton((Container) children[i], text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }


    /**
     * Writes the text as ISO-8859-1 bytes, replacing any existing file.
     */
    static void write(File file, String text) throws Exception {
        OutputStream out = new java.io.FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }


    // answers one request with a fixed reply and keeps what it read
    static class OneShotServer extends Thread {
        final ServerSocket socket;
        final int port;
        final String reply;
        /**
         * Empty until run finishes; if anything throws, it holds the exception text instead, which
         * then shows in assertion messages.
         */
        String request = "";

        OneShotServer(String reply) throws Exception {
            this.reply = reply;
            // Backlog 1, bound to the loopback address on a port chosen by the system.
            socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
            port = socket.getLocalPort();
            // A daemon thread, so a server that is never contacted does not keep the JVM alive.
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                Socket s = socket.accept();
                // Reading stops after two seconds of silence if the client neither completes the
                // request nor closes the connection.
                s.setSoTimeout(2000);
                InputStream in = s.getInputStream();
                StringBuffer sb = new StringBuffer();
                byte[] buf = new byte[4096];
                int n;
                try {
                    // Reads until the headers end and the body has arrived: with a blank line at
                    // offset 100 and a length of 25, reading stops once 129 characters are held.
                    while ((n = in.read(buf)) > 0) {
                        sb.append(new String(buf, 0, n, "ISO-8859-1"));
                        int end = sb.indexOf("\r\n\r\n");
                        if (end > 0) {
                            // The search omits the first letter, so "Content-length:" and
                            // "content-length:" both match; 14 is the length of the searched text,
                            // and with no match the body length is taken as 0.
                            int len = sb.indexOf("ontent-length:");
                            int want = len < 0 ? 0 : Integer.parseInt(sb.substring(len + 14, sb.indexOf("\r", len)).trim());
                            if (sb.length() >= end + 4 + want)
                                break;
                        }
                    }
                } catch (java.net.SocketTimeoutException e) {
                }
                // Text read before a timeout is still recorded.
                request = sb.toString();
                // The fixed reply goes out only after the request has been read, and both sockets
                // close, so the server answers exactly one connection.
                s.getOutputStream().write(reply.getBytes("ISO-8859-1"));
                s.close();
                socket.close();
            } catch (Exception e) {
                request = e.toString();
            }
        }
    }
}
