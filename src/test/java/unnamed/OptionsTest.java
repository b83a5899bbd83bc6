package unnamed;

import static unnamed.ProxyTest.delete;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The settings file, surf sets and their editor, the options dialog, the licence
 * check (only refusals: no key can pass, message 266 is empty) and the update
 * check/installation. The GUI tests need a display (xvfb-run).
 */
public class OptionsTest {

    File dir;

    @Before
    public void setUp() throws Exception {
        dir = File.createTempFile("options", "");
        dir.delete();
        new File(dir, "config").mkdirs();
        AppState.appDir = dir;
        AppState.dataDir = dir;
        Settings settings = new Settings();
        AppState.settings = settings;
        Messages.settings = settings;
        InputStream texts = OptionsTest.class.getResourceAsStream(WebAssistant.TEXTS);
        if (texts != null) Messages.messages = Messages.readArchive(texts, WebAssistant.TEXTS_HEADER);
        InputStream images = OptionsTest.class.getResourceAsStream(WebAssistant.IMAGES);
        if (images != null) AppIcons.load(images);
        AppState.license = new License();
        AppState.protocolState = new ProtocolState();
        AppState.logState = new LogState();
    }

    /** the surf sets, with the local SSL server off (it would take a fixed port) */
    void loadSurfSets() {
        new SurfSetManager().load(null);
        AppState.proxySettings.sslServerEnabled = false;
        AppState.refresh();
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                java.awt.Window[] windows = java.awt.Window.getWindows();
                for (int i = 0; i < windows.length; i++) windows[i].dispose();
            }
        });
        if (AppState.sslServer != null) AppState.sslServer.shutdown();
        AppState.sslServer = null;
        AppState.mainFrame = null;
        delete(dir);
    }

    // ---- settings file ----

    @Test
    public void settingsFileIsWrittenAndReadBack() throws Exception {
        Settings s = AppState.settings;
        s.mode = 1;
        s.browserProgram = "/usr/bin/browser";
        s.fontSize = 14;
        s.maxResults = 20;
        s.autoUpdateInterval = 1;
        s.notFoundMode = 2;
        s.accessMode = 2;
        s.accessIpFrom = new int[] {192, 168, 0, 1};
        s.accessIpTo = new int[] {192, 168, 0, 9};
        s.highlightStyle = "color:red;";
        s.proxyPort = 8123;
        AppState.updateHtmlArchive = new File(dir, "cache");
        new SettingsFile().saveFile(s);

        File file = new File(dir, "config/MM3-WebAssistant.dat");
        String text = read(file);
        assertTrue(text.startsWith("MM3-WebAssistant Dat 5\r\n"));
        assertTrue(text.indexOf("language=de\r\n") > 0);
        assertTrue(text.indexOf("autoUpdate=monthly\r\n") > 0);
        assertTrue(text.indexOf("accessIpFrom=192.168.0.1\r\n") > 0);

        Settings back = new Settings();
        AppState.settings = back;
        Messages.settings = back;
        assertEquals(5, new SettingsFile().loadFile(back));
        assertFalse("differs after reading back", s.isDifferentFrom(back));
        assertEquals(1, back.mode);
        assertEquals("/usr/bin/browser", back.browserProgram);
        assertEquals(14, back.fontSize);
    }

    @Test
    public void commandLineOverridesTheSettingsFile() throws Exception {
        Settings s = AppState.settings;
        SettingsFile file = new SettingsFile();
        file.saveFile(s);
        file.loadFile(s);
        Parameters cli = new Parameters();
        cli.putPair("fontSize=16", '=');
        cli.putPair("searchHit=7", '=');
        cli.putPair("language=de", '=');
        cli.putPair("isAutoUpdate=no", '=');
        cli.putPair("isOnline=no", '=');
        file.applySettings(cli, s);
        assertEquals(16, s.fontSize);
        assertEquals("a value not offered falls back to the default", 10, s.maxResults);
        assertEquals(1, s.mode);
        assertFalse(s.autoUpdate);
        assertEquals("surf keys of a version-5 file are not settings", null, file.surfSettings);
    }

    @Test
    public void optionChoicesAreParsed() {
        BaseSettingsFile f = new BaseSettingsFile();
        assertEquals(1, f.choice("Monthly", Configurable.AUTO_UPDATE_OPTIONS, 0));
        assertEquals(0, f.choice("yearly", Configurable.AUTO_UPDATE_OPTIONS, 0));
        assertEquals(13, f.choice(" 13 ", Configurable.FONT_SIZE_OPTIONS, 12));
        assertEquals(12, f.choice("15", Configurable.FONT_SIZE_OPTIONS, 12));
        assertEquals(12, f.choice("big", Configurable.FONT_SIZE_OPTIONS, 12));
        assertEquals(86400000L, f.choice("1d", Constants.RELOAD_LABELS, Constants.RELOAD_VALUES, 0L));
        assertEquals(0L, f.choice(null, Constants.RELOAD_LABELS, Constants.RELOAD_VALUES, 0L));
        StringBuffer sb = new StringBuffer();
        f.writeEntry(sb, "htmlReloadTime", 604800000L, Constants.RELOAD_LABELS, Constants.RELOAD_VALUES);
        f.writeEntry(sb, "isZip", true);
        assertEquals("htmlReloadTime=1w\r\nisZip=yes\r\n", sb.toString());
    }

    @Test
    public void listsEscapeTheSeparatorByDoublingIt() {
        SettingsFile f = new SettingsFile();
        String[] items = {"a;b", "c", "d;"};
        String joined = SurfSetWriter.join(items);
        assertEquals("a;;b;c;d;;", joined);
        assertArrayEquals(items, f.splitPaths(joined));
        assertArrayEquals(new String[] {"x", "y"}, f.splitPaths("x;y"));
        assertArrayEquals(new String[0], f.splitPaths(""));
    }

    @Test
    public void configValuesKeepAsciiAndEscapeTheRest() {
        assertEquals("a+b/c=d Z", Encoder.encodeForConfig("a+b/c=d Z"));
        assertEquals("M\u00fcller", Encoder.encodeForConfig("M\u00fcller"));
        assertEquals("x\\u000ay\\u20ac", Encoder.encodeForConfig("x\ny\u20ac"));
        assertEquals("x\ny\u20ac", Encoder.decode("x\\u000ay\\u20ac"));
    }

    // ---- surf sets ----

    @Test
    public void surfSetIsWrittenAndReadBack() throws Exception {
        ServerConfig set = new SurfSetManager().createDefault();
        set.setName("Work");
        set.enabled = false;
        set.htmlExpiry = 3600000L;
        set.useProxy = true;
        set.proxyHost = "127.0.0.1";
        set.proxyPort = 3128;
        set.refererMode = 2;
        set.httpsOff = true;
        set.markWhenEnabled = true;
        set.spanEnabled = false;
        set.frettDepth = 2;
        set.frettFollow = 3;
        set.allowPdf = true;
        set.cacheDirs = new File[] {new File(dir, "cache"), new File(dir, "other;dir")};
        set.cacheOptions.filterEnabled = true;
        set.cacheOptions.filterLists[0] = new String[] {"ads.example", "x;y"};
        set.cacheOptions.customListEntries = new String[][] {{"foo", "bar"}, {"baz", "qux", "quux"}};
        set.refresh();
        assertTrue(new SurfSetWriter().write(set));

        ServerConfig back = new SurfSetManager().read(new File(dir, ConfigPaths.surfSetDir), "Work.surfSet");
        assertNotNull(back);
        assertEquals("Work", back.name);
        assertFalse("differs after reading back", back.equalsSettings(set));
        assertEquals(new File(dir, "cache"), back.cacheDirs[0]);
        assertTrue(read(new File(dir, "config/surfSet/Work.surfSet")).indexOf("cacheActive=.;") > 0);
    }

    @Test
    public void surfSetsAreLoadedAndTheActiveOneIsRemembered() throws Exception {
        new SurfSetManager().load(null);
        assertEquals(1, AppState.surfSets.getSize());
        assertEquals("Surf Set", AppState.proxySettings.name);
        assertTrue(new File(dir, "config/surfSet/Surf Set.surfSet").isFile());

        ServerConfig other = new SurfSetManager().createDefault();
        other.setName("Another");
        new SurfSetWriter().write(other);
        new SurfSetConfig().saveSurfSet(other);
        new SurfSetManager().load(null);
        assertEquals(2, AppState.surfSets.getSize());
        assertEquals("Another", AppState.proxySettings.name);
        assertEquals(0, AppState.surfSets.getSelectedIndex());
    }

    @Test
    public void oldSettingsFileBecomesASurfSet() throws Exception {
        write(new File(dir, "config/MM3-WebAssistant.dat"),
            "MM3-WebAssistant Dat 4\r\nlanguage=de\r\nlocalLink=online\r\nproxyHttpPort=81\r\ncacheActiv=.\r\n");
        SettingsFile file = new SettingsFile();
        file.loadFile(AppState.settings);
        assertNotNull(file.surfSettings);
        assertTrue("the online mark (S1)", file.surfSettings.markWhenEnabled);
        new SurfSetManager().load(file);
        assertEquals(81, AppState.proxySettings.proxyPort);
        assertTrue(new File(dir, "config/surfSet/Surf Set.surfSet").isFile());
    }

    // ---- the dialogs (xvfb) ----

    @Test
    public void optionsDialogApplyReachesTheSettings() throws Exception {
        loadSurfSets();
        final OptionsDialog od = openOptions(6);
        assertNotNull(od);
        assertFalse("unchanged dialog", od.applyButton.isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                od.portField.setText("8765");
                od.modeButtons[1].doClick();
            }
        });
        assertTrue(od.applyButton.isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                od.applyButton.doClick();
            }
        });
        assertEquals(8765, AppState.settings.proxyPort);
        assertEquals(1, AppState.settings.mode);
        assertFalse("not written by Apply", new File(dir, "config/MM3-WebAssistant.dat").exists());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                od.saveButton.doClick();
            }
        });
        assertTrue(read(new File(dir, "config/MM3-WebAssistant.dat")).indexOf("port=8765") > 0);
    }

    @Test
    public void surfSetEditorSavesCopiesAndDeletes() throws Exception {
        loadSurfSets();
        openOptions(-1);
        final SurfSettingsPanel[] panel = new SurfSettingsPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel[0] = new SurfSettingsPanel(AppState.mainFrame, AppState.surfSets, 10);
            }
        });
        final SurfSettingsPanel p = panel[0];
        assertTrue(p.isVisible());
        assertFalse("unchanged editor", p.saveButton.isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                p.httpCheck.doClick();
                p.pollCheck.doClick();
                p.httpHostField.setText("127.0.0.1");
                p.httpPortField.setText("3128");
                p.nameField.setText("Proxy");
                p.saveButton.doClick();
            }
        });
        assertFalse("saved: unchanged", p.saveButton.isEnabled());
        ServerConfig set = (ServerConfig) AppState.surfSets.getElementAt(0);
        assertEquals("Proxy", set.name);
        assertTrue(set.useProxy);
        assertEquals(3128, set.proxyPort);
        assertTrue(new File(dir, "config/surfSet/Proxy.surfSet").isFile());
        assertFalse(new File(dir, "config/surfSet/Surf Set.surfSet").exists());

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                p.newButton.doClick();
            }
        });
        assertEquals(2, AppState.surfSets.getSize());
        assertTrue(new File(dir, "config/surfSet/Proxy (1).surfSet").isFile());
        assertEquals("Proxy (1)", p.nameField.getText());
        ServerConfig copy = (ServerConfig) AppState.surfSets.getElementAt(1);
        assertEquals(3128, copy.proxyPort);
        assertTrue("a copy of the shown set", copy.enabled && !copy.refreshEnabled && copy.cacheOptions.sessionEnabled);
        assertTrue(p.modeButtons[1].isSelected());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                p.setModelIndex(0);
                p.listAreas[0].setText("tracker");
                p.removeEntry();
            }
        });
        assertEquals("the copy keeps its own lists", 0, copy.cacheOptions.filterLists[0].length);
        assertFalse(new File(dir, "config/surfSet/Proxy.surfSet").exists());
        assertEquals(1, AppState.surfSets.getSize());
        assertEquals("the active set was deleted", "Proxy (1)", AppState.proxySettings.name);
        assertEquals("Proxy (1)", new SurfSetConfig().loadSurfSet());
    }

    @Test
    public void optionsDialogNoticesRevertsAndCancels() throws Exception {
        loadSurfSets();
        final File a = new File(dir, "a"), b = new File(dir, "b");
        AppState.proxySettings.cacheDirs = new File[] {a, b};
        AppState.refresh();
        AppState.updateHtmlArchive = a;
        final OptionsDialog od = openOptions(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                od.bannerCheck.doClick();
                od.applyButton.doClick();
                od.bannerCheck.doClick();
            }
        });
        assertTrue("the navigation bar is a change", od.applyButton.isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                od.proxyHostField.setText("10.0.0.1");
                od.revertButton.doClick();
                od.fileCombo.setSelectedItem(b);
                od.cancelButton.doClick();
            }
        });
        assertEquals("127.0.0.1", od.proxyHostField.getText());
        assertEquals(a, AppState.updateHtmlArchive);
    }

    @Test
    public void listModelsKeepTheSelectionWhenARowIsAdded() {
        SurfSetComboModel sets = new SurfSetComboModel();
        sets.insertSorted(new ServerConfig("B"));
        sets.insertSorted(new ServerConfig("D"));
        sets.selectedIndex = 1;
        sets.insertSorted(new ServerConfig("C"));
        assertEquals("D", sets.getSelectedItem().toString());
        SortedListModel words = new SortedListModel(new java.util.ArrayList(java.util.Arrays.asList(new String[] {"a", "c"})),
            String.CASE_INSENSITIVE_ORDER);
        javax.swing.JList wordList = new javax.swing.JList(words);
        wordList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        wordList.setSelectedIndex(1);
        words.addSorted("b");
        assertEquals("c", wordList.getSelectedValue());
    }

    // ---- licence: every key file is refused ----

    @Test
    public void missingMalformedAndTamperedKeyFilesAreRefused() throws Exception {
        License license = new License();
        assertEquals("no key file", 1, License.status);

        File key = new File(dir, "config/MM3-WebAssistant.key");
        write(key, "not a key file\r\n");
        license = new License();
        assertEquals(1, License.status);

        String data = "MM3-WebAssistant Register 3\r\ncompany=\r\naddress=Mr.\r\nfirst_name=Max\r\nlast_name=Muster\r\n"
            + "email=max@example.org\r\nlanguage=en\r\nlicense=MM3-WebAssistant Professional\r\nregisterDate=2004.05.01\r\n"
            + "updateDate=2099.05.01\r\nkey=AAAAMCwCFHhCT1/ZJ2kQAs1vIJsItvVFk4ZwAhQ/Yqc7bRcJ+7ba8GbnQJf8AKsQ5w==\r\n";
        write(key, data);
        license = new License();
        assertEquals("signature check fails", 2, License.status);
        assertFalse(license.verifyAndApply(true));
        assertFalse(License.hasStatusFlag(16));
        assertEquals("a refused file is not rewritten", data, read(key));

        write(key, data.replace("Register 3", "Register 2"));
        license = new License();
        assertEquals(2, License.status);
        assertTrue("an old refused file is not rewritten", read(key).startsWith("MM3-WebAssistant Register 2"));
    }

    @Test
    public void keyFileImportFromTheDialogIsRefused() throws Exception {
        loadSurfSets();
        final OptionsDialog od = openOptions(7);
        int status = License.status;
        String before = License.info.toConfigString();
        File plain = new File(dir, "MM3-WebAssistantRegister.txt");
        write(plain, "MM3-WebAssistant Register 3\r\nfirst_name=Max\r\nlast_name=Muster\r\nemail=max@example.org\r\n"
            + "license=MM3-WebAssistant Professional\r\nupdateDate=2099.05.01\r\nkey=AAAAMCwCFHhCT1/ZJ2kQAs1vIJsItvVFk4Zw\r\n");
        click(od.downloadButton);
        choose(plain);
        answer(Messages.text(332), null);
        assertEquals("the status and the data from before", status, License.status);
        assertEquals(before, License.info.toConfigString());
        assertFalse(new File(dir, "config/MM3-WebAssistant.key").exists());

        File crypto = new File(dir, "crypto.txt");
        write(crypto, "MM3-WebAssistant Register Crypto 1\r\nq83v/Qk=\r\n");
        click(od.downloadButton);
        choose(crypto);
        answer(Messages.text(41), "secret");
        answer(Messages.text(41), null);
        answer(Messages.text(332), null);
        assertFalse(License.hasStatusFlag(16));
    }

    /** picks the file in the open file chooser */
    static void choose(final File file) throws Exception {
        final javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
        for (int i = 0; i < 100 && chooser[0] == null; i++) {
            Thread.sleep(100);
            java.awt.Window[] windows = java.awt.Window.getWindows();
            for (int w = 0; w < windows.length; w++)
                if (windows[w].isVisible()) chooser[0] = (javax.swing.JFileChooser) find(windows[w], javax.swing.JFileChooser.class);
        }
        assertNotNull("file chooser", chooser[0]);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser[0].setSelectedFile(file);
                chooser[0].approveSelection();
            }
        });
    }

    /** answers the open message or input dialog showing the text (null input = Cancel) */
    static void answer(String message, final String input) throws Exception {
        javax.swing.JOptionPane pane = null;
        for (int i = 0; i < 100 && pane == null; i++) {
            Thread.sleep(100);
            java.awt.Window[] windows = java.awt.Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                javax.swing.JOptionPane p = windows[w].isVisible()
                    ? (javax.swing.JOptionPane) find(windows[w], javax.swing.JOptionPane.class) : null;
                if (p != null && message.equals(p.getMessage()) && p.getValue() == javax.swing.JOptionPane.UNINITIALIZED_VALUE) pane = p;
            }
        }
        assertNotNull("dialog " + message, pane);
        Thread.sleep(300);    // let the modal dialog settle before it is closed
        final javax.swing.JOptionPane found = pane;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (input != null) found.setInputValue(input);
                found.setValue(Integer.valueOf(input != null || found.getWantsInput() == false
                    ? javax.swing.JOptionPane.OK_OPTION : javax.swing.JOptionPane.CANCEL_OPTION));
            }
        });
    }

    static java.awt.Component find(java.awt.Component c, Class type) {
        if (type.isInstance(c)) return c;
        if (c instanceof java.awt.Container) {
            java.awt.Component[] children = ((java.awt.Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                java.awt.Component f = find(children[i], type);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void click(final javax.swing.AbstractButton button) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    // ---- updates ----

    @Test
    public void updateCheckFollowsVersionAndDate() throws Exception {
        assertEquals(Boolean.TRUE, check("MM3-WebAssistant Update 1\r\ndate=2004.06.01\r\n", 200));
        assertEquals(4096, UpdateDownloader.info.getInt("length", -1));
        assertFalse(UpdateDownloader.info.getBoolean("download", false));

        assertEquals(Boolean.TRUE, check("MM3-WebAssistant Update 2\r\n# new\r\ndate=2004.06.01\r\n", 200));
        assertTrue("a new version is downloaded from the web site", UpdateDownloader.info.getBoolean("download", false));

        assertEquals("not newer than this build", Boolean.FALSE, check("MM3-WebAssistant Update 1\r\ndate=2004.04.01\r\n", 200));
        assertEquals("no archive", Boolean.FALSE, check("MM3-WebAssistant Update 1\r\ndate=2004.06.01\r\n", 404));
        assertEquals("no date", null, check("MM3-WebAssistant Update 1\r\n", 200));
    }

    @Test
    public void automaticCheckRunsOncePerInterval() throws Exception {
        Stand stand = new Stand("MM3-WebAssistant Update 1\r\ndate=2004.04.01\r\n", 200, new byte[0]);
        try {
            new UpdateChecker(stand.surfSet()).run();
            assertEquals(1, stand.requests);
            String state = read(new File(dir, "config/MM3-WebAssistant.update"));
            assertTrue(state, state.startsWith("MM3-WebAssistant Update 1\r\ncount=1\r\nupdate="));
            new UpdateChecker(stand.surfSet()).run();
            assertEquals("not again within 7 days", 1, stand.requests);
            write(new File(dir, "config/MM3-WebAssistant.update"), "MM3-WebAssistant Update 1\r\ncount=1\r\nupdate=0\r\n");
            AppState.settings.autoUpdate = false;
            new UpdateChecker(stand.surfSet()).run();
            assertEquals("isAutoUpdate=no", 1, stand.requests);
        } finally {
            stand.close();
        }
    }

    @Test
    public void automaticCheckShowsItsResultOnTheUpdateTab() throws Exception {
        Stand stand = new Stand("MM3-WebAssistant Update 1\r\ndate=2004.06.01\r\n", 200, new byte[4096]);
        loadSurfSets();
        ServerConfig set = AppState.proxySettings;
        set.useProxy = true;
        set.proxyHost = "127.0.0.1";
        set.proxyPort = stand.server.getLocalPort();
        openOptions(-1);
        AppState.launcher = new WebAssistant();
        try {
            new UpdateChecker(set).run();
            answer(Messages.text(406), null);
            OptionsDialog od = AppState.mainFrame.optionsWindow;
            waitEnabled(od.updateNowButton);
            assertTrue(od.spacerLabel.getText().indexOf("2004/231") > 0);
        } finally {
            stand.close();
        }
    }

    @Test
    public void updateIsCheckedDownloadedAndInstalledFromTheDialog() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("program/docs/readme.txt"));
        zip.write("program".getBytes());
        zip.putNextEntry(new ZipEntry("cache/www.example/index.html"));
        zip.write("cache".getBytes());
        zip.putNextEntry(new ZipEntry("elsewhere/x.txt"));
        zip.write("x".getBytes());
        zip.close();
        Stand stand = new Stand("MM3-WebAssistant Update 1\r\ndate=2004.06.01\r\n", 200, bytes.toByteArray());
        loadSurfSets();
        ServerConfig set = AppState.proxySettings;
        set.useProxy = true;
        set.proxyHost = "127.0.0.1";
        set.proxyPort = stand.server.getLocalPort();
        final OptionsDialog od = openOptions(5);
        try {
            click(od.supportButton);
            answer(Messages.text(406), null);    // no licence covers the new date: a warning only
            waitEnabled(od.updateNowButton);
            assertTrue(od.spacerLabel.getText().indexOf("2004/231") > 0);
            click(od.updateNowButton);
            waitEnabled(od.installUpdateButton);
            assertEquals(bytes.size(), new File(dir, "config/update/update.zip").length());
            click(od.installUpdateButton);
            for (int i = 0; i < 100 && od.installUpdateButton.isEnabled(); i++) Thread.sleep(100);
        } finally {
            stand.close();
        }
        File cache = (File) od.fileCombo.getSelectedItem();
        assertEquals("program", read(new File(dir, "docs/readme.txt")));
        assertEquals("cache", read(new File(cache, "www.example/index.html")));
        assertFalse(new File(dir, "x.txt").exists());
        assertFalse(new File(dir, "elsewhere").exists());
    }

    @Test
    public void aDamagedUpdateIsNotReportedAsInstalled() throws Exception {
        File file = new File(dir, "config/update/update.zip");
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("program/docs/readme.txt"));
        zip.write("readme".getBytes());
        zip.close();
        java.io.RandomAccessFile damage = new java.io.RandomAccessFile(file, "rw");
        damage.seek(30 + "program/docs/readme.txt".length());
        damage.write(0xFF);    // the first byte of the packed data: they can no longer be unpacked
        damage.close();
        try {
            assertFalse("reported as installed", new UpdateDownloader(new ServerConfig()).extractUpdate(new File(dir, "cache")));
        } catch (Exception failed) {
        }
    }

    static void waitEnabled(javax.swing.JComponent c) throws Exception {
        for (int i = 0; i < 100 && !c.isEnabled(); i++) Thread.sleep(100);
        assertTrue(c.isEnabled());
    }

    // ---- helpers ----

    /** the main window and (tab >= 0) its options dialog at that tab */
    static OptionsDialog openOptions(final int tab) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MainWindow frame = new MainWindow();
                AppState.mainFrame = frame;
                frame.initComponents();
                frame.layoutComponents();
                frame.pack();
                if (tab >= 0) frame.showOptionsWindow(tab);
            }
        });
        return AppState.mainFrame.optionsWindow;
    }

    /** TRUE/FALSE = checkForUpdate's answer, null = it threw */
    Boolean check(String updateTxt, int headStatus) throws Exception {
        Stand stand = new Stand(updateTxt, headStatus, new byte[4096]);
        try {
            return Boolean.valueOf(new UpdateDownloader(stand.surfSet()).checkForUpdate(0L));
        } catch (Exception e) {
            return null;
        } finally {
            stand.close();
        }
    }

    /** the vendor's update server as the surf set's upstream HTTP proxy sees it */
    static class Stand extends Thread {
        final ServerSocket server;
        final String updateTxt;
        final int headStatus;
        final byte[] zip;
        volatile int requests;

        Stand(String updateTxt, int headStatus, byte[] zip) throws Exception {
            server = new ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"));
            this.updateTxt = updateTxt;
            this.headStatus = headStatus;
            this.zip = zip;
            setDaemon(true);
            start();
        }

        ServerConfig surfSet() {
            ServerConfig set = new ServerConfig();
            set.useProxy = true;
            set.proxyHost = "127.0.0.1";
            set.proxyPort = server.getLocalPort();
            return set;
        }

        public void run() {
            try {
                while (true) {
                    Socket s = server.accept();
                    requests++;
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    String line = in.readLine();
                    String header;
                    while ((header = in.readLine()) != null && header.length() > 0) {}
                    OutputStream out = s.getOutputStream();
                    byte[] body = new byte[0];
                    int status = 404;
                    boolean head = line.startsWith("HEAD ");
                    if (line.indexOf(" http://www.updates.example/WebAssistant/professional/update/update.txt ") > 0) {
                        status = 200;
                        body = updateTxt.getBytes("ISO-8859-1");
                    } else if (line.indexOf("/update/en/MM3-WebAssistant.zip ") > 0) {
                        status = head ? headStatus : 200;
                        body = zip;
                    }
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + (status == 200 ? body.length : 0)
                        + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    if (status == 200 && !head) out.write(body);
                    out.flush();
                    s.close();
                }
            } catch (Exception e) {
            }
        }

        void close() throws Exception {
            server.close();
        }
    }


    static String read(File f) throws Exception {
        InputStream in = new java.io.FileInputStream(f);
        byte[] b = new byte[(int) f.length()];
        int n = 0;
        while (n < b.length) n += in.read(b, n, b.length - n);
        in.close();
        return new String(b, "ISO-8859-1");
    }

    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-1");
        w.write(text);
        w.close();
    }

}
