/*
 * Builds and drives the proxy's main Swing window: initComponents creates the controls from the
 * shared AppState settings and session, then layoutComponents arranges them in a grid with
 * optional log panes below, and can be rerun to rebuild. Most controls register this window as
 * their ActionListener, and actionPerformed writes the new state back into the session, cache
 * options or settings before re-syncing. refreshControls copies session state into the controls
 * and also starts, restarts or stops the shared SSL server to match the session. The three append
 * methods feed capped log areas and mirror every message into an optional separate protocol frame.
 */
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

public class MainWindow
        extends JFrame
        implements ActionListener {

    public Settings settings;

    /**
     * Current session; replaced through setSession, which also updates the AppState copy and
     * cacheOptions.
     */
    public ServerConfig session;
    public CacheOptions cacheOptions;
    public ProtocolState protocolState;
    public LogState logState;

    /**
     * infoColor paints the send log text, successColor the receive log and errorColor the error
     * log.
     */
    public static final Color infoColor = new Color(90, 115, 148);
    public static final Color successColor = new Color(31, 181, 59);
    public static final Color errorColor = new Color(203, 3, 86);

    public StatsPanel statsPanel;

    public Container contentPane;

    /**
     * Null whenever the protocol frame is closed; protocolArea is null along with it, which turns
     * appendProtocol into a no-op.
     */
    public JFrame protocolFrame = null;
    public JTextArea protocolArea;

    public JToggleButton enableCheck;
    public JToggleButton reloadToggle;
    public JToggleButton filterToggle;
    public JToggleButton sessionToggle;
    public JLabel htmlExpiryLabel;
    public JLabel otherExpiryLabel;
    public TooltipComboBox htmlExpiryCombo;
    public TooltipComboBox otherExpiryCombo;
    public JButton statusButton;
    public JButton openDebugButton;
    public JButton optionsButton;
    public JButton clearLogsButton;
    public JToggleButton showReceiveToggle;
    public JToggleButton showSendToggle;
    public JToggleButton showErrorToggle;

    public JTextArea rxLog;
    public JTextArea txLog;
    public JTextArea errLog;
    public JScrollPane rxScroll;
    public JScrollPane txScroll;
    public JScrollPane errScroll;

    /**
     * Number of append calls since each area was last cleared; once a count passes 1000 the next
     * append empties that area first.
     */
    public int rxLineCount = 0;
    public int txLineCount = 0;
    public int errLineCount = 0;

    public JPanel logPanel;

    public OptionsDialog optionsWindow;

    public JComboBox surfSetCombo;

    public JButton surfSetsButton;

    /**
     * Only picks up the shared state and builds no component, so initComponents must run before
     * any method that touches controls, and layoutComponents before the show toggles are used,
     * since updateLogPanes adds to contentPane.
     */
    public MainWindow() {
        super("WebAssistant Professional");

        settings = AppState.settings;
        protocolState = AppState.protocolState;
        logState = AppState.logState;

        session = AppState.proxySettings;
        cacheOptions = session.cacheOptions;
    }

    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // Turning the proxy off or on recomputes the session flags, then refreshControls greys out
        // or re-enables the expiry controls and brings the SSL server in line.
        if (enableCheck == source) {
            session.enabled = enableCheck.isSelected();
            session.computeFlags();

            refreshControls();

        } else if (htmlExpiryCombo == source) {
            Object item = htmlExpiryCombo.getSelectedItem();

            // The interval list holds null entries; picking one leaves the stored expiry
            // unchanged.
            if (item != null) {
                session.htmlExpiry = ((IntervalItem) item).getValue();
                session.computeExpiry();
            }

        } else if (otherExpiryCombo == source) {
            Object item = otherExpiryCombo.getSelectedItem();

            if (item != null) {
                session.otherExpiry = ((IntervalItem) item).getValue();
                session.computeExpiry();
            }

        } else if (reloadToggle == source) {
            session.refreshEnabled = reloadToggle.isSelected();

        } else if (filterToggle == source) {

            cacheOptions.filterEnabled = filterToggle.isSelected();

        } else if (sessionToggle == source) {

            cacheOptions.sessionEnabled = sessionToggle.isSelected();

        } else if (statusButton == source) {
            // Resets the statistics panel tick count plus the log and protocol state counters.
            statsPanel.resetTickCount();
            logState.reset();
            protocolState.reset();

        } else if (showReceiveToggle == source) {
            // Each show toggle stores its choice, rebuilds the log panes and repacks so the window
            // size fits the new pane set.
            settings.protocolBrowser = showReceiveToggle.isSelected();
            updateLogPanes();
            pack();

        } else if (showSendToggle == source) {
            settings.protocolFrett = showSendToggle.isSelected();
            updateLogPanes();
            pack();

        } else if (showErrorToggle == source) {
            settings.protocolErrors = showErrorToggle.isSelected();
            updateLogPanes();
            pack();

        } else if (clearLogsButton == source) {
            // Clears every area, including the protocol frame's when open, and restarts all three
            // caps at zero.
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
            // Opens the options dialog on its first tab, index 0.
            showOptionsWindow(0);

        } else if (openDebugButton == source) {
            new DebugFrame();
        }
    }

    /**
     * Mirrors to the protocol frame in every case, but writes to the error area only when both
     * protocol display and error display are on. Example: with errLineCount at 1001, the area is
     * emptied, the message appended and the count becomes 1, so at most 1001 messages are kept.
     */
    public final void appendErrorLog(String message) {
        appendProtocol(message);
        if (settings.displayProtocol) {
            if (settings.protocolErrors) {
                if (errLineCount > 1000) {
                    errLog.setText("");
                    errLineCount = 0;
                }

                errLog.append(message);
                errLineCount++;
                // Scrolling is queued so it runs after the append has been applied, moving the
                // caret to the new end.
                SwingUtilities.invokeLater(new CaretScroller(this));
            }
        }
    }

    /**
     * Same cap and display rule as appendErrorLog, using the send flag, txLog and txLineCount.
     */
    public final void appendSendLog(String message) {
        appendProtocol(message);
        if (settings.displayProtocol) {
            if (settings.protocolFrett) {
                if (txLineCount > 1000) {
                    txLog.setText("");
                    txLineCount = 0;
                }

                txLog.append(message);
                txLineCount++;
                SwingUtilities.invokeLater(new TxLogCaretEndTask(this));
            }
        }
    }

    /**
     * Looks up the icon for the key and returns a toggle already wired to this window's
     * actionPerformed.
     */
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

    /**
     * Check box showing icon a when clear and icon b when selected, wired to this window.
     */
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
        // Restores the saved window position before anything is shown.
        setLocation(settings.windowX, settings.windowY);
        setIconImage(AppIcons.frameIcon);
        addWindowListener(new ExitOnCloseListener(this));

        // Each control starts from the current session, cache options or settings, so the first
        // layout matches the stored state.
        enableCheck = createCheckBox(33, 34, session.enabled);
        reloadToggle = createToggle(20, session.refreshEnabled);
        htmlExpiryLabel = new JLabel(AppIcons.icon(16));
        otherExpiryLabel = new JLabel(AppIcons.icon(35));

        filterToggle = createIconToggle(AppIcons.icon(54), cacheOptions.filterEnabled);
        sessionToggle = createIconToggle(AppIcons.icon(55), cacheOptions.sessionEnabled);

        // The status button's icon is built from logState.
        statusButton = createIconButton(new ProtocolIcon(logState));
        openDebugButton = createIconButton(AppIcons.icon(39));
        optionsButton = createButton(57);
        clearLogsButton = createButton(45);

        showReceiveToggle = createToggle(42, settings.protocolBrowser);

        rxLog = new JTextArea(5, 2);

        rxLog.setForeground(successColor);
        rxLog.setAutoscrolls(true);

        showSendToggle = createToggle(43, settings.protocolFrett);
        txLog = new JTextArea(5, 2);
        txLog.setForeground(infoColor);
        txLog.setAutoscrolls(true);

        showErrorToggle = createToggle(44, settings.protocolErrors);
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

        // If any setUI call throws, the remaining ones are skipped and those controls keep the UI
        // they already had.
        try {

            // Force all buttons to use our custom button UI
            IconButtonUI ui = new IconButtonUI();

            reloadToggle.setUI(ui);
            filterToggle.setUI(ui);
            sessionToggle.setUI(ui);
            showReceiveToggle.setUI(ui);
            showSendToggle.setUI(ui);
            showErrorToggle.setUI(ui);
            enableCheck.setUI(ui);
        } catch (Exception e) {
            // Intentionally ignored
        }

        statsPanel = new StatsPanel(protocolState, logState);

        // The repaint thread is handed this window and started on every initComponents call.
        new PeriodicRepaintThread(this).start();

        // Both expiry combos list these fourteen entries, two of them null; each combo gets its
        // own IntervalModel over the same array.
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

        htmlExpiryCombo = new TooltipComboBox(new IntervalModel(0, intervals), 473);
        // Showing as many rows as entries lets the whole list open without a scroll bar.
        htmlExpiryCombo.setMaximumRowCount(intervals.length);
        htmlExpiryCombo.addActionListener(this);

        otherExpiryCombo = new TooltipComboBox(new IntervalModel(0, intervals), 348);
        otherExpiryCombo.setMaximumRowCount(intervals.length);
        otherExpiryCombo.addActionListener(this);

        logPanel = new JPanel();
        logPanel.setLayout(new BorderLayout());

        try {
            // Initializes the shared tooltip manager
            ToolTipManager.sharedInstance();
        } catch (Exception e) {
            // Intentionally ignored
        }

        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        // The surf-set button and combo use their own listeners rather than actionPerformed.
        surfSetsButton = new IconButton(AppIcons.icon(38));
        surfSetsButton.addActionListener(new OpenDialogListener(this));

        surfSetCombo = new JComboBox<>(AppState.surfSets);
        surfSetCombo.addActionListener(new ComboSelectListener(this));

        // Syncs the controls to the session; this may also start the SSL server if the session
        // enables it.
        refreshControls();
    }

    /**
     * Rebuilds the whole content pane from scratch on each call, so it can be rerun after display
     * settings change.
     */
    public final void layoutComponents() {
        setResizable(true);
        updateTooltips();
        refreshControls();

        showReceiveToggle.setSelected(settings.protocolBrowser);
        showSendToggle.setSelected(settings.protocolFrett);
        showErrorToggle.setSelected(settings.protocolErrors);

        // Number of grid columns used so far; the stats panel goes after them
        int column = 0;

        GridBagPanel gridPanel = new GridBagPanel();

        gridPanel.setFill(0);
        gridPanel.setAnchor(10);

        gridPanel.setWeight(0.0d);
        gridPanel.placeAt(enableCheck, 0, 0, 1, 2);
        column++;

        gridPanel.setInsets(0, 3, 0, 0);
        gridPanel.placeAt(htmlExpiryLabel, 1, 0);
        gridPanel.placeAt(otherExpiryLabel, 1, 1);
        column++;

        gridPanel.setInsets(0);
        gridPanel.placeAt(htmlExpiryCombo, 2, 0);
        gridPanel.placeAt(otherExpiryCombo, 2, 1);
        column++;

        gridPanel.placeAt(surfSetsButton, 3, 1);
        gridPanel.placeAt(optionsButton, 3, 0);
        column++;

        gridPanel.setFill(1);
        // Fill is switched on only for the surf-set combo, which is given width argument 5 to
        // match the five buttons at columns 4 to 8 above it, then switched off again.
        gridPanel.placeAt(surfSetCombo, 4, 1, 5, 1);

        gridPanel.setFill(0);
        gridPanel.placeAt(openDebugButton, 4, 0);
        column++;

        gridPanel.placeAt(statusButton, 5, 0);
        column++;

        gridPanel.placeAt(reloadToggle, 6, 0);
        column++;
        gridPanel.placeAt(sessionToggle, 7, 0);
        column++;
        gridPanel.placeAt(filterToggle, 8, 0);
        column++;

        // Protocol controls add two more columns, so column ends at 9 without them and 11 with
        // them, the first free slot after the filter toggle or the log buttons.
        if (settings.displayProtocol) {
            gridPanel.placeAt(showReceiveToggle, 9, 0);
            gridPanel.placeAt(showSendToggle, 9, 1);
            column++;
            gridPanel.placeAt(clearLogsButton, 10, 0);
            gridPanel.placeAt(showErrorToggle, 10, 1);
            column++;
        }

        gridPanel.setFill(1);
        gridPanel.setWeights(1.0d, 0.0d);

        // Only the trailing slot gets horizontal weight; without statistics an empty label takes
        // it when protocol controls are shown, and with neither nothing is placed.
        if (settings.displayStatistic) {
            gridPanel.placeAt(statsPanel, column, 0, 1, 2);

        } else if (settings.displayProtocol) {
            gridPanel.placeAt(new JLabel(""), column, 0, 1, 2);
        }

        contentPane = getContentPane();
        // Clearing first lets a rerun replace the previous grid and log panel instead of stacking
        // them.
        contentPane.removeAll();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(gridPanel, BorderLayout.NORTH);

        // The log panel is built and added only when at least one pane is selected.
        if (settings.displayProtocol) {
            if (settings.protocolBrowser || settings.protocolFrett || settings.protocolErrors) {
                updateLogPanes();
            }
        }

        // Packing happens only once the window is visible; resizing is then allowed only while
        // protocol display is on.
        if (isVisible()) {
            pack();
            updateResizable();
        }
    }

    private final void setTooltip(JComponent component, int messageKey) {
        component.setToolTipText(Messages.text(messageKey));
    }

    public final void updateResizable() {
        setResizable(settings.displayProtocol);
    }

    public final void updateTooltips() {
        setTooltip(htmlExpiryLabel, 473);
        setTooltip(otherExpiryLabel, 348);
        setTooltip(optionsButton, 43);
        setTooltip(surfSetsButton, 311);
        setTooltip(openDebugButton, 321);
        setTooltip(reloadToggle, 454);
        setTooltip(sessionToggle, 129);
        setTooltip(filterToggle, 290);
        setTooltip(showReceiveToggle, 283);
        setTooltip(showSendToggle, 202);
        setTooltip(showErrorToggle, 478);
        setTooltip(clearLogsButton, 27);
    }

    /**
     * Rebuilds logPanel for the eight combinations of the three show flags: none leaves it empty,
     * one shows that scroll pane alone, two share a vertical split in receive, send, error order,
     * and all three nest the receive/send split above the error pane. Returns true only when a
     * split was built. The panel is then re-added at the centre of contentPane, which must already
     * be set.
     */
    private final boolean updateLogPanes() {
        boolean unused = true;
        logPanel.removeAll();
        logPanel.setLayout(new BorderLayout());

        if ( ! (settings.protocolBrowser || settings.protocolFrett || settings.protocolErrors)) {
            unused = false;
        } else if (settings.protocolBrowser && ! settings.protocolFrett && ! settings.protocolErrors) {
            logPanel.add(rxScroll);
            unused = false;
        } else if ( ! settings.protocolBrowser && settings.protocolFrett && ! settings.protocolErrors) {
            logPanel.add(txScroll);
            unused = false;
        } else if ( ! settings.protocolBrowser && ! settings.protocolFrett && settings.protocolErrors) {
            logPanel.add(errScroll);
            unused = false;
        } else if (settings.protocolBrowser && settings.protocolFrett && ! settings.protocolErrors) {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rxScroll, txScroll);

            splitter.setBorder(BorderFactory.createEmptyBorder());
            splitter.setDividerSize(7);
            splitter.setOneTouchExpandable(true);
            logPanel.add(splitter);

        } else if (settings.protocolBrowser && ! settings.protocolFrett && settings.protocolErrors) {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rxScroll, errScroll);

            splitter.setBorder(BorderFactory.createEmptyBorder());
            splitter.setDividerSize(7);
            splitter.setOneTouchExpandable(true);
            logPanel.add(splitter);

        } else if ( ! settings.protocolBrowser && settings.protocolFrett && settings.protocolErrors) {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, txScroll, errScroll);

            splitter.setBorder(BorderFactory.createEmptyBorder());
            splitter.setDividerSize(7);
            splitter.setOneTouchExpandable(true);
            logPanel.add(splitter);

        } else if (settings.protocolBrowser && settings.protocolFrett && settings.protocolErrors) {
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
        // Validating right after invalidate recomputes the layout of the new children at once.
        logPanel.validate();
        contentPane.add(logPanel, BorderLayout.CENTER);
        return unused;
    }

    /**
     * Replaces the session both here and in AppState, re-reads its cache options and re-syncs the
     * controls, which may restart the SSL server on a new port.
     */
    public final void setSession(ServerConfig session) {
        AppState.proxySettings = session;
        this.session = session;
        cacheOptions = session.cacheOptions;
        refreshControls();
    }

    /**
     * Pushes session state into the controls, rebuilds the status tooltip and aligns the SSL
     * server with the session. A disabled session greys out both expiry labels and combos, while
     * the reload toggle is enabled in every case.
     */
    private final void refreshControls() {
        boolean enabled = session.enabled;

        enableCheck.setSelected(enabled);
        setTooltip(enableCheck, enabled ? 569 : 374);

        htmlExpiryLabel.setEnabled(enabled);

        // Selects whatever index the model's indexOf returns for a probe item built from the
        // stored expiry.
        htmlExpiryCombo.setSelectedIndex(((IntervalModel) htmlExpiryCombo.getModel()).indexOf(
                new IntervalItem(session.htmlExpiry, 0)));
        htmlExpiryCombo.setEnabled(enabled);

        otherExpiryLabel.setEnabled(enabled);

        otherExpiryCombo.setSelectedIndex(((IntervalModel) otherExpiryCombo.getModel()).indexOf(
                new IntervalItem(session.otherExpiry, 0)));
        otherExpiryCombo.setEnabled(enabled);

        reloadToggle.setEnabled(true);
        reloadToggle.setSelected(session.refreshEnabled);

        sessionToggle.setSelected(cacheOptions.sessionEnabled);
        filterToggle.setSelected(cacheOptions.filterEnabled);

        statusButton.repaint();

        StringBuffer buffer = new StringBuffer(100);

        // Tooltip example: with a count of 5 it is the header text, a line break and message 34
        // formatted with "5"; counts 0 and 1 use their own fixed messages.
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
        if (!session.sslServerEnabled) {

            // With SSL off, any running server is shut down and the shared reference cleared.
            if (AppState.sslServer != null) {
                AppState.sslServer.shutdown();
                AppState.sslServer = null;
            }

        } else if (session.sslServerEnabled) {
            // A server on a different port than listenPort is shut down so the block below starts
            // a new one; for example, changing listenPort from 8080 to 8443 restarts it on 8443.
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

    /**
     * Sets up the shared socket factory if needed, then starts the SSL server on listenPort.
     */
    private final void startConnection() {
        try {
            // ProtocolHost is constructed only while its static factory is null; the factory is
            // then copied to HttpsConnection.
            if (ProtocolHost.sslFactory == null) {
                new ProtocolHost();
                HttpsConnection.sslSocketFactory = ProtocolHost.sslFactory;
            }

            if (session.sslServerEnabled) {
                if (AppState.sslServer == null) {
                    // On success the start is logged with the port and the method returns.
                    try {
                        AppState.sslServer = new SslServer(
                                    ProtocolHost.socketFactory, session.listenPort);
                        AppState.sslServer.start();
                        Messages.logText(Messages.text(40) + session.listenPort);
                        return;
                    } catch (Exception se) {
                        // On failure SSL is switched off in the session so later refreshes do not
                        // retry, any partly created server is shut down, and an error dialog shows
                        // the message, empty if null, and the port.
                        session.sslServerEnabled = false;

                        if (AppState.sslServer != null) {
                            AppState.sslServer.shutdown();
                            AppState.sslServer = null;
                        }

                        new ErrorDialog(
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
            // Failures outside the server start, such as in ProtocolHost construction, show a
            // dialog and clear the SSL and both HTTPS flags.
            new ErrorDialog(
                    this,
                    201,
                    new String[] {
                        e.getMessage() != null
                            ? "(" + e.getMessage() + ")" : ""
                    },
                    false);

            session.sslServerEnabled = false;
            session.httpsTransform = false;
            session.httpsOff = false;
        }
    }

    /**
     * Same cap and display rule as appendErrorLog, using the receive flag, rxLog and rxLineCount.
     */
    public final void appendReceiveLog(String message) {
        appendProtocol(message);
        if (settings.displayProtocol) {
            if (settings.protocolBrowser) {
                if (rxLineCount > 1000) {
                    rxLog.setText("");
                    rxLineCount = 0;
                }

                rxLog.append(message);
                rxLineCount++;
                SwingUtilities.invokeLater(new RxLogCaretEndTask(this));
            }
        }
    }

    // every session line also goes to the protocol frame while it is open
    public final void appendProtocol(String message) {
        // Reading the field once means a frame closed between the check and the append cannot make
        // this dereference null.
        JTextArea area = protocolArea;
        if (area != null) {
            area.append(message);
        }
    }

    /**
     * Brings the protocol frame in line with the clientServerFrame setting: creates it when wanted
     * and absent, disposes it and clears both references when unwanted and present, otherwise does
     * nothing.
     */
    public final void updateProtocolFrame() {
        if (settings.clientServerFrame && (protocolFrame == null)) {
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

        } else if (!settings.clientServerFrame && (protocolFrame != null)) {
            protocolFrame.dispose();
            protocolFrame = null;
            protocolArea = null;
        }
    }

    /**
     * Creates the options dialog on first use and otherwise raises it; only a hidden dialog is
     * rebuilt, 30 pixels right of this window, and switched to the given tab, so a showing one
     * keeps its current tab.
     */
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

    /**
     * Re-syncs only when the changed object is the current session itself, compared by identity.
     */
    public final void onSessionChanged(Object object) {
        if (session == object) {
            refreshControls();
        }
    }
}
