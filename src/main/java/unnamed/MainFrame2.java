package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class MainFrame2
        extends JFrame
        implements ActionListener {

    public Settings settings;

    public ServerConfig session;
    public CacheOptions connection;
    public ProtocolState protocolState;
    public LogState logState;

    public static final Color infoColor = new Color(90, 115, 148);
    public static final Color successColor = new Color(31, 181, 59);
    public static final Color errorColor = new Color(203, 3, 86);

    public StatsPanel statsPanel;

    public Container contentPane;

    public JFrame protocolFrame = null;
    public JTextArea protocolArea;

    public JToggleButton enableCheck;
    public JToggleButton autoConnectToggle;
    public JToggleButton debugToggle;
    public JToggleButton verboseToggle;
    public JLabel intervalLabel;
    public JLabel timeoutLabel;
    public TooltipComboBox intervalCombo;
    public TooltipComboBox timeoutCombo;
    public JButton statusButton;
    public JButton openDebugButton;
    public JButton optionsButton;
    public JButton clearLogsButton;
    public JToggleButton showSettingsToggle;
    public JToggleButton showSendToggle;
    public JToggleButton showErrorToggle;

    public JTextArea rxLog;
    public JTextArea txLog;
    public JTextArea errLog;
    public JScrollPane rxScroll;
    public JScrollPane txScroll;
    public JScrollPane errScroll;

    public int rxLineCount = 0;
    public int txLineCount = 0;
    public int errLineCount = 0;

    public JPanel logPanel;

    public OptionsDialog optionsWindow;

    public JComboBox languageCombo;

    public JButton helpButton;

    public MainFrame2() {
        super("WebAssistant Professional");

        settings = AppState.settings;
        protocolState = AppState.protocolState;
        logState = AppState.logState;

        session = AppState.proxySettings;
        connection = session.cacheOptions;
    }

    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (enableCheck == source) {
            session.enabled = enableCheck.isSelected();
            session.computeFlags();

            refreshControls();

        } else if (intervalCombo == source) {
            Object item = intervalCombo.getSelectedItem();

            if (item != null) {
                session.htmlExpiry = ((IntervalItem) item).getValue();
                session.computeExpiry();
            }

        } else if (timeoutCombo == source) {
            Object item = timeoutCombo.getSelectedItem();

            if (item != null) {
                session.otherExpiry = ((IntervalItem) item).getValue();
                session.computeExpiry();
            }

        } else if (autoConnectToggle == source) {
            session.refreshEnabled = autoConnectToggle.isSelected();

        } else if (debugToggle == source) {

            connection.filterEnabled = debugToggle.isSelected();

        } else if (verboseToggle == source) {

            connection.sessionEnabled = verboseToggle.isSelected();

        } else if (statusButton == source) {
            statsPanel.resetTickCount();
            logState.resetTickCount();
            protocolState.resetTickCount();

        } else if (showSettingsToggle == source) {
            settings.followRedirects = showSettingsToggle.isSelected();
            updateLogPanes();
            pack();

        } else if (showSendToggle == source) {
            settings.useProxy = showSendToggle.isSelected();
            updateLogPanes();
            pack();

        } else if (showErrorToggle == source) {
            settings.keepAlive = showErrorToggle.isSelected();
            updateLogPanes();
            pack();

        } else if (clearLogsButton == source) {
            rxLog.setText("");
            txLog.setText("");
            errLog.setText("");

            if (protocolArea != null) {
                protocolArea.setText("");
            }

            rxLineCount = 0;
            txLineCount = 0;
            errLineCount = 0;

        } else if (optionsButton == source) {
            showOptionsWindow(0);

        } else if (openDebugButton == source) {
            new DebugFrame();
        }
    }

    public final void appendErrorLog(String message) {
        appendProtocol(message);
        if (settings.debugEnabled) {
            if (settings.keepAlive) {
                if (errLineCount > 1000) {
                    errLog.setText("");
                    errLineCount = 0;
                }

                errLog.append(message);
                errLineCount++;
                SwingUtilities.invokeLater(new CaretScroller(this));
            }
        }
    }

    public final void appendSendLog(String message) {
        appendProtocol(message);
        if (settings.debugEnabled) {
            if (settings.useProxy) {
                if (txLineCount > 1000) {
                    txLog.setText("");
                    txLineCount = 0;
                }

                txLog.append(message);
                txLineCount++;
                SwingUtilities.invokeLater(new SecondLogCaretEndTask(this));
            }
        }
    }

    private final JToggleButton createToggle(int key, boolean state) {
        return createIconToggle(AppIcons.icon(key), state);
    }

    private final JToggleButton createIconToggle(Icon icon, boolean state) {
        IconToggleButton button = new IconToggleButton(icon, state);

        button.addActionListener(this);
        return button;
    }

    private final JButton createIconButton(Icon icon) {
        IconButton button = new IconButton(icon);

        button.addActionListener(this);
        return button;
    }

    private final JButton createButton(int key) {
        return createIconButton(AppIcons.icon(key));
    }

    private final JCheckBox createCheckBox(int a, int b, boolean state) {
        return createIconCheckBox(AppIcons.icon(a), AppIcons.icon(b), state);
    }

    private final JCheckBox createIconCheckBox(Icon a, Icon b, boolean state) {
        IconCheckBox checkBox = new IconCheckBox(a, state);

        checkBox.setSelectedIcon(b);
        checkBox.addActionListener(this);
        return checkBox;
    }

    public final void initComponents() {
        setLocation(settings.minDelayMs, settings.maxDelayMs);
        setIconImage(AppIcons.frameIcon);
        addWindowListener(new ExitOnCloseListener(this));

        enableCheck = createCheckBox(33, 34, session.enabled);
        autoConnectToggle = createToggle(20, session.refreshEnabled);
        intervalLabel = new JLabel(AppIcons.icon(16));
        timeoutLabel = new JLabel(AppIcons.icon(35));

        debugToggle = createIconToggle(AppIcons.icon(54), connection.filterEnabled);
        verboseToggle = createIconToggle(AppIcons.icon(55), connection.sessionEnabled);

        statusButton = createIconButton(new ProtocolIcon(logState));
        openDebugButton = createIconButton(AppIcons.icon(39));
        optionsButton = createButton(57);
        clearLogsButton = createButton(45);

        showSettingsToggle = createToggle(42, settings.followRedirects);

        rxLog = new JTextArea(5, 2);

        rxLog.setForeground(successColor);
        rxLog.setAutoscrolls(true);

        showSendToggle = createToggle(43, settings.useProxy);
        txLog = new JTextArea(5, 2);
        txLog.setForeground(infoColor);
        txLog.setAutoscrolls(true);

        showErrorToggle = createToggle(44, settings.keepAlive);
        errLog = new JTextArea(5, 1);
        errLog.setForeground(errorColor);
        errLog.setAutoscrolls(true);

        rxLog.setBorder(BorderFactory.createEmptyBorder());
        txLog.setBorder(BorderFactory.createEmptyBorder());
        errLog.setBorder(BorderFactory.createEmptyBorder());

        rxScroll = new JScrollPane(rxLog);
        rxScroll.setBorder(BorderFactory.createEmptyBorder());
        txScroll = new JScrollPane(txLog);
        txScroll.setBorder(BorderFactory.createEmptyBorder());
        errScroll = new JScrollPane(errLog);
        errScroll.setBorder(BorderFactory.createEmptyBorder());

        try {

            // Force all buttons to use our custom button UI
            IconButtonUI ui = new IconButtonUI();

            autoConnectToggle.setUI(ui);
            debugToggle.setUI(ui);
            verboseToggle.setUI(ui);
            showSettingsToggle.setUI(ui);
            showSendToggle.setUI(ui);
            showErrorToggle.setUI(ui);
            enableCheck.setUI(ui);
        } catch (Exception e) {
            // Intentionally ignored
        }

        statsPanel = new StatsPanel(protocolState, logState);

        new PeriodicRepaintThread(this).start();

        IntervalItem[] intervals = {
            new IntervalItem(0L, 547),
            null,
            new IntervalItem(60000L, 69),
            new IntervalItem(300000L, 389),
            new IntervalItem(600000L, 398),
            new IntervalItem(1800000L, 197),
            new IntervalItem(3600000L, 109),
            new IntervalItem(21600000L, 387),
            new IntervalItem(43200000L, 53),
            new IntervalItem(86400000L, 434),
            new IntervalItem(604800000L, 509),
            new IntervalItem(2419200000L, 337),
            null,
            new IntervalItem(290304000000L, 209)
        };

        intervalCombo = new TooltipComboBox(new IntervalModel(0, intervals), 473);
        intervalCombo.setMaximumRowCount(intervals.length);
        intervalCombo.addActionListener(this);

        timeoutCombo = new TooltipComboBox(new IntervalModel(0, intervals), 348);
        timeoutCombo.setMaximumRowCount(intervals.length);
        timeoutCombo.addActionListener(this);

        logPanel = new JPanel();
        logPanel.setLayout(new BorderLayout());

        try {
            // Initializes the shared tooltip manager
            ToolTipManager.sharedInstance();
        } catch (Exception e) {
            // Intentionally ignored
        }

        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        helpButton = new IconButton(AppIcons.icon(38));
        helpButton.addActionListener(new OpenDialogListener(this));

        languageCombo = new JComboBox<>(AppState.surfSets);
        languageCombo.addActionListener(new ComboSelectListener(this));

        refreshControls();
    }

    public final void layoutComponents() {
        setResizable(true);
        updateTooltips();
        refreshControls();

        showSettingsToggle.setSelected(settings.followRedirects);
        showSendToggle.setSelected(settings.useProxy);
        showErrorToggle.setSelected(settings.keepAlive);

        // Number of grid columns used so far; the stats panel goes after them
        int column = 0;

        GridPanel2 gridPanel = new GridPanel2();

        gridPanel.setFill(0);
        gridPanel.setAnchor(10);

        gridPanel.setWeight(0.0d);
        gridPanel.placeSpanning(enableCheck, 0, 0, 1, 2);
        column++;

        gridPanel.setInsets(0, 3, 0, 0);
        gridPanel.placeAt(intervalLabel, 1, 0);
        gridPanel.placeAt(timeoutLabel, 1, 1);
        column++;

        gridPanel.setUniformInsets(0);
        gridPanel.placeAt(intervalCombo, 2, 0);
        gridPanel.placeAt(timeoutCombo, 2, 1);
        column++;

        gridPanel.placeAt(helpButton, 3, 1);
        gridPanel.placeAt(optionsButton, 3, 0);
        column++;

        gridPanel.setFill(1);
        gridPanel.placeSpanning(languageCombo, 4, 1, 5, 1);

        gridPanel.setFill(0);
        gridPanel.placeAt(openDebugButton, 4, 0);
        column++;

        gridPanel.placeAt(statusButton, 5, 0);
        column++;

        gridPanel.placeAt(autoConnectToggle, 6, 0);
        column++;
        gridPanel.placeAt(verboseToggle, 7, 0);
        column++;
        gridPanel.placeAt(debugToggle, 8, 0);
        column++;

        boolean debugMode = settings.debugEnabled;
        boolean cacheMode = settings.cacheEnabled;

        if (debugMode) {
            gridPanel.placeAt(showSettingsToggle, 9, 0);
            gridPanel.placeAt(showSendToggle, 9, 1);
            column++;
            gridPanel.placeAt(clearLogsButton, 10, 0);
            gridPanel.placeAt(showErrorToggle, 10, 1);
            column++;
        }

        gridPanel.setFill(1);
        gridPanel.setWeights(1.0d, 0.0d);

        if (cacheMode) {
            gridPanel.placeSpanning(statsPanel, column, 0, 1, 2);

        } else if (debugMode) {
            gridPanel.placeSpanning(new JLabel(""), column, 0, 1, 2);
        }

        contentPane = getContentPane();
        contentPane.removeAll();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(gridPanel, BorderLayout.NORTH);

        if (debugMode) {
            if (settings.followRedirects || settings.useProxy || settings.keepAlive) {
                updateLogPanes();
            }
        }

        if (isVisible()) {
            pack();
            updateResizable();
        }
    }

    private final void setTooltip(JComponent component, int messageKey) {
        component.setToolTipText(Messages.text(messageKey));
    }

    public final void updateResizable() {
        setResizable(settings.debugEnabled);
    }

    public final void updateTooltips() {
        setTooltip(intervalLabel, 473);
        setTooltip(timeoutLabel, 348);
        setTooltip(optionsButton, 43);
        setTooltip(helpButton, 311);
        setTooltip(openDebugButton, 321);
        setTooltip(autoConnectToggle, 454);
        setTooltip(verboseToggle, 129);
        setTooltip(debugToggle, 290);
        setTooltip(showSettingsToggle, 283);
        setTooltip(showSendToggle, 202);
        setTooltip(showErrorToggle, 478);
        setTooltip(clearLogsButton, 27);
    }

    private final boolean updateLogPanes() {
        boolean unused = true;
        logPanel.removeAll();
        logPanel.setLayout(new BorderLayout());

        if ( ! (settings.followRedirects || settings.useProxy || settings.keepAlive)) {
            unused = false;
        } else if (settings.followRedirects && ! settings.useProxy && ! settings.keepAlive) {
            logPanel.add(rxScroll);
            unused = false;
        } else if ( ! settings.followRedirects && settings.useProxy && ! settings.keepAlive) {
            logPanel.add(txScroll);
            unused = false;
        } else if ( ! settings.followRedirects && ! settings.useProxy && settings.keepAlive) {
            logPanel.add(errScroll);
            unused = false;
        } else if (settings.followRedirects && settings.useProxy && ! settings.keepAlive) {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rxScroll, txScroll);

            splitter.setBorder(BorderFactory.createEmptyBorder());
            splitter.setDividerSize(7);
            splitter.setOneTouchExpandable(true);
            logPanel.add(splitter);

        } else if (settings.followRedirects && ! settings.useProxy && settings.keepAlive) {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rxScroll, errScroll);

            splitter.setBorder(BorderFactory.createEmptyBorder());
            splitter.setDividerSize(7);
            splitter.setOneTouchExpandable(true);
            logPanel.add(splitter);

        } else if ( ! settings.followRedirects && settings.useProxy && settings.keepAlive) {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, txScroll, errScroll);

            splitter.setBorder(BorderFactory.createEmptyBorder());
            splitter.setDividerSize(7);
            splitter.setOneTouchExpandable(true);
            logPanel.add(splitter);

        } else if (settings.followRedirects && settings.useProxy && settings.keepAlive) {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rxScroll, txScroll);

            splitter.setBorder(BorderFactory.createEmptyBorder());
            splitter.setDividerSize(7);
            splitter.setOneTouchExpandable(true);

            JSplitPane masterSplitter
                = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, splitter, errScroll);

            masterSplitter.setBorder(BorderFactory.createEmptyBorder());
            masterSplitter.setDividerSize(7);
            masterSplitter.setOneTouchExpandable(true);
            logPanel.add(masterSplitter);
        }

        // Refresh layout
        logPanel.invalidate();
        logPanel.validate();
        contentPane.add(logPanel, BorderLayout.CENTER);
        return unused;
    }

    public final void setSession(ServerConfig session) {
        AppState.proxySettings = session;
        this.session = session;
        connection = session.cacheOptions;
        refreshControls();
    }

    private final void refreshControls() {
        boolean enabled = session.enabled;

        enableCheck.setSelected(enabled);
        setTooltip(enableCheck, enabled ? 569 : 374);

        intervalLabel.setEnabled(enabled);

        intervalCombo.setSelectedIndex(((IntervalModel) intervalCombo.getModel()).indexOf(
                new IntervalItem(session.htmlExpiry, 0)));
        intervalCombo.setEnabled(enabled);

        timeoutLabel.setEnabled(enabled);

        timeoutCombo.setSelectedIndex(((IntervalModel) timeoutCombo.getModel()).indexOf(
                new IntervalItem(session.otherExpiry, 0)));
        timeoutCombo.setEnabled(enabled);

        autoConnectToggle.setEnabled(true);
        autoConnectToggle.setSelected(session.refreshEnabled);

        verboseToggle.setSelected(connection.sessionEnabled);
        debugToggle.setSelected(connection.filterEnabled);

        statusButton.repaint();

        StringBuffer buffer = new StringBuffer(100);

        buffer.append("<html>").append(Messages.text(633)).append("<br>");

        int status;

        if ((status = logState.getCount()) == 0) {
            buffer.append(Messages.text(210));
        } else if (status == 1) {
            buffer.append(Messages.text(317));
        } else {
            buffer.append(Messages.format(34, Integer.toString(status)));
        }

        statusButton.setToolTipText(buffer.toString());

        // Ensure that proxy is in generally desired state
        if (!session.appletsEnabled) {

            if (AppState.sslServer != null) {
                AppState.sslServer.shutdown();
                AppState.sslServer = null;
            }

        } else if (session.appletsEnabled) {
            if (AppState.sslServer != null
                    && session.listenPort != AppState.sslServer.getPort()) {
                    AppState.sslServer.shutdown();
                    AppState.sslServer = null;
            }

            if (AppState.sslServer == null) {
                startConnection();
            }
        }
    }

    private final void startConnection() {
        try {
            if (ProtocolHost.sslFactory == null) {
                new ProtocolHost();
                HttpsConnection.sslSocketFactory = ProtocolHost.sslFactory;
                TunnelConnection.sslFactory = ProtocolHost.sslFactory;
            }

            if (session.appletsEnabled) {
                if (AppState.sslServer == null) {
                    try {
                        AppState.sslServer = new SslServer(
                                    ProtocolHost.socketFactory, session.listenPort);
                        AppState.sslServer.start();
                        Messages.log(Messages.text(40) + session.listenPort);
                        return;
                    } catch (Exception se) {
                        session.appletsEnabled = false;

                        if (AppState.sslServer != null) {
                            AppState.sslServer.shutdown();
                            AppState.sslServer = null;
                        }

                        new AboutDialog(
                                this,
                                286,
                                new String[] {
                                    se.getMessage() != null ? se.getMessage() : "",
                                    Integer.toString(session.listenPort)
                                },
                                false);
                    }
                }
            }
        } catch (Exception e) {
            new AboutDialog(
                    this,
                    201,
                    new String[] {
                        e.getMessage() != null
                            ? "(" + e.getMessage() + ")" : ""
                    },
                    false);

            session.appletsEnabled = false;
            session.framesEnabled = false;
            session.imagesEnabled = false;
        }
    }

    public final void appendReceiveLog(String message) {
        appendProtocol(message);
        if (settings.debugEnabled) {
            if (settings.followRedirects) {
                if (rxLineCount > 1000) {
                    rxLog.setText("");
                    rxLineCount = 0;
                }

                rxLog.append(message);
                rxLineCount++;
                SwingUtilities.invokeLater(new LogCaretEndTask(this));
            }
        }
    }

    // every session line also goes to the protocol frame while it is open
    public final void appendProtocol(String message) {
        JTextArea area = protocolArea;
        if (area != null) {
            area.append(message);
        }
    }

    public final void updateProtocolFrame() {
        if (settings.loggingEnabled && (protocolFrame == null)) {
            protocolFrame = new JFrame("Browser Server Protocol");
            protocolFrame.setSize(400, 800);

            protocolFrame.setLocation(0, 0);
            protocolFrame.addWindowListener(new ShutdownListener(this));

            Container contentPane = protocolFrame.getContentPane();

            contentPane.setLayout(new BorderLayout());

            protocolArea = new JTextArea(1, 1);

            contentPane.add(
                    BorderLayout.CENTER,
                    new JScrollPane(protocolArea));

            protocolFrame.setVisible(true);
            protocolFrame.setIconImage(AppIcons.frameIcon);

        } else if (!settings.loggingEnabled && (protocolFrame != null)) {
            protocolFrame.dispose();
            protocolFrame = null;
            protocolArea = null;
        }
    }

    public final OptionsDialog showOptionsWindow(int index) {
        if (optionsWindow == null) {
            optionsWindow = new OptionsDialog(this);
        } else {
            optionsWindow.toFront();
        }

        if (optionsWindow.isVisible()) {
            // Already showing
        } else {
            optionsWindow.buildUi(getLocation().x + 30);
            optionsWindow.selectTab(index);
        }

        return optionsWindow;
    }

    public final void onSessionChanged(Object object) {
        if (session == object) {
            refreshControls();
        }
    }
}
