/*
 * Builds a tabbed Swing options dialog that edits the application's shared Settings and commits
 * them back. buildUi creates every component, localizes its texts, places it on eight
 * scroll-wrapped tabs, copies the live settings into the widgets with loadSettings and then shows
 * the dialog. Clicks on dialog buttons, link buttons and enabling checkboxes go to
 * actionPerformed. When actionPerformed does not return early, it ends in updateState, which
 * gathers every widget value into the separate draft Settings and compares it with the live
 * settings to set the revert, apply and save buttons. save and applyAndReconnect write the widget
 * values into the live settings object itself; the file-combo archive choice is written to
 * AppState only on that path, never for the draft. close hides and disposes the dialog and clears
 * the main window's reference to it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;

public class OptionsDialog extends JDialog implements ActionListener, OptionsInterface {

    // Instance Variables
    public Settings draft = new Settings();
    /**
     * Proxy configuration taken from AppState in the constructor; it is stored here and not read
     * again anywhere in this class.
     */
    public ServerConfig config;
    /**
     * The live settings object shared through AppState; revert, save and loadSettings all read or
     * write this same instance, not a copy.
     */
    public Settings settings;
    /**
     * Latches to false as soon as any modification is flagged, and becomes true again only when
     * the save button writes the file. It alone decides whether the save button is enabled, so
     * save stays enabled after an apply until the file has been written.
     */
    public boolean upToDate = true;
    public License session;
    public HistoryLog notifier;
    /**
     * One listener instance shared by the widgets whose changes need no enabling logic; they are
     * registered here instead of on the dialog itself, so actionPerformed never sees their events.
     */
    public ActionListener changeListener = new ActionRefreshListener(this);
    /**
     * One DocumentListener shared by every text field's document, so typing in any field is
     * reported through the same object.
     */
    public DocumentListener textListener = new DocumentChangeListener(this);
    
    // Colors
    public static final Color paleGray = new Color(240, 240, 240);
    /**
     * Background for the dialog, tabs, viewports and combos; paleGray is used instead for text
     * fields while they are disabled, and white while they are enabled.
     */
    public static final Color mediumGray = new Color(204, 204, 204);

    // References
    public MainWindow mainFrame;
    
    // Swing Components
    public JTabbedPane tabs;
    public JButton helpButton;
    public JButton revertButton;
    public JButton applyButton;
    public JButton saveButton;
    public JButton cancelButton;
    public JButton okButton;
    
    // Panels
    public LabeledSeparatorPanel modePanel;
    /**
     * Two-button exclusive group; the index of the selected button is what collectSettings stores
     * as the settings mode.
     */
    public JRadioButton[] modeButtons;
    public LabeledSeparatorPanel hostPanel;
    public JLabel browserLabel, startPageLabel;
    public JTextField browserField, startPageField;
    public JCheckBox browserStartCheck;
    public JButton browseButton;
    public LabeledSeparatorPanel clientPanel;
    public JCheckBox clientServerFrameCheck, displayStatisticCheck, displayProtocolCheck;
    public LabeledSeparatorPanel portPanel;
    public JLabel portLabel, portCaptionLabel, portHintLabel;
    public JTextField proxyHostField, portField;
    public JCheckBox startAsIconCheck;
    public LabeledSeparatorPanel scheduledPanel;
    public JLabel scheduledLabelOne, scheduledLabelTwo;
    public JCheckBox scheduledCheck;
    public JTextField scheduledField;
    public JLabel scheduledHintLabel;
    public LabeledSeparatorPanel updatePanel;
    public JLabel updateLabelA, updateLabelB, updateLabelC;
    public JTextField updateField1;
    public JLabel updateCaptionA, updateCaptionB, updateCaptionC;
    public JTextField updateField2;
    public JCheckBox updateCheck;
    public JTextField updateField3;
    public JCheckBox updateOptionCheck;
    public LabeledSeparatorPanel pathPanel;
    public JLabel pathLabel;
    public JTextField pathField;
    public JCheckBox pathCheck;
    public LabeledSeparatorPanel languagePanel;
    public LabeledSeparatorPanel titlePanel;
    public JLabel languageLabel;
    public JComboBox searchHitCombo;
    public JLabel titleLabel;
    public JTextField styleField;
    public LabeledSeparatorPanel authPanel;
    /**
     * Three-button exclusive group whose selected index is stored as notFoundMode.
     */
    public JRadioButton[] authButtons;
    public LabeledSeparatorPanel tunnelPanel;
    public JCheckBox cacheCheck, tunnelCheck, tunnelOptionA, tunnelOptionB, debugCheck;
    public JButton onlineHistoryButton, offlineHistoryButton, messageHistoryButton;
    public LabeledSeparatorPanel bannerPanel;
    public JCheckBox bannerCheck;
    public JLabel bannerLabel;
    public JComboBox fontSizeCombo;
    public LabeledSeparatorPanel addressPanel;
    /**
     * Three-button group; only index 2 enables the IP and mask fields, and its index is stored as
     * accessMode.
     */
    public JRadioButton[] addressModeButtons;
    /**
     * Four fields each, one per dotted part of an address; entry j of ipFields maps to
     * accessIpFrom[j] and entry j of maskFields to accessIpTo[j].
     */
    public JTextField[] maskFields, ipFields;
    public JLabel ipCaptionLabel;
    public JLabel ipDotLabel1, ipDotLabel2, ipDotLabel3;
    public JLabel maskCaptionLabel;
    public JLabel maskDotLabel1, maskDotLabel2, maskDotLabel3;
    public LabeledSeparatorPanel buttonPanel;
    public LabeledSeparatorPanel checkPanel;
    public JButton newsButton, supportButton, updateNowButton, installUpdateButton;
    /**
     * Stays null within this class; actionPerformed queues a download only while it is non-null.
     */
    public UpdateDownloader task = null;
    public ProgressPanel statusView;
    public JLabel spacerLabel, fileLabel;
    public JComboBox fileCombo;
    public JCheckBox reconnectCheck;
    /**
     * Two-button group whose selected index is stored as autoUpdateInterval.
     */
    public JRadioButton[] reconnectButtons;
    public LabeledSeparatorPanel bottomPanel;
    public GridBagPanel statusPanel;
    public JButton downloadButton, homeButton, mainMenuButton, emailButton;

    /**
     * Constructor. Creates a new Options Dialog instance.
     */
    public OptionsDialog(JFrame frame) {
        // The passed frame becomes the owner of the dialog; no components are built here, since
        // buildUi must be called separately before the dialog is usable.
        super(frame);
        
        // Set some values
        UIManager.put("TabbedPane.selected", mediumGray);
        // Application-wide objects are cached from AppState. Because settings is the shared
        // instance, save and loadSettings change state that the rest of the application reads.
        config = AppState.proxySettings;
        settings = AppState.settings;
        notifier = AppState.historyLog;
        mainFrame = AppState.mainFrame;
        session = AppState.license;
        
        // Listen for window closing event
        addWindowListener(new OptionsCloseListener(this));
        // Sets the window background to mediumGray, the same colour that layoutComponents later
        // gives the content pane.
        setBackground(mediumGray);
    }

    /**
     * ActionListener implementation handling the buttons and checkboxes of the dialog.
     */
    public final void actionPerformed(ActionEvent evt) {
        // Sources are matched by identity against the component fields. Dialog buttons and link
        // buttons return early and skip updateState, while the checkboxes, radios and browse
        // button fall through to the updateState call at the end.
        Object source = evt.getSource();
        
        if (helpButton == source) {
            openHelp();
            return;
        }
        // Reloading from the live settings discards all edits. setModified(false) leaves upToDate
        // untouched, so save stays enabled if an earlier apply has not been written yet.
        if (revertButton == source) {
            loadSettings(settings);
            setModified(false);
            return;
        }
        // Apply commits the widgets to the live settings without writing the file, which is why
        // save remains enabled afterwards.
        if (applyButton == source) {
            applyAndReconnect();
            return;
        }
        // applyAndReconnect already calls setModified(false), but upToDate must be set true before
        // the final setModified(false) so that the save button ends up disabled. Swapping those
        // two lines would leave save enabled after a successful write.
        if (saveButton == source) {
            applyAndReconnect();
            new SettingsFile().saveFile(settings);
            upToDate = true;
            setModified(false);
            return;
        }
        // OK commits the values to the live settings but does not write the settings file, and
        // then closes the dialog.
        if (okButton == source) {
            save();
            close();
            return;
        }
        if (cancelButton == source) {
            close();
            return;
        }
        // These buttons hand their work to task objects queued with invokeLater, so the work runs
        // on the event thread after this handler has returned.
        if (downloadButton == source) {
            SwingUtilities.invokeLater(new LayoutRefreshTask(this));
            return;
        }
        if (supportButton == source) {
            SwingUtilities.invokeLater(new UpdateCheckTask(this));
            return;
        }
        // The download task is queued only while task is non-null; otherwise the click falls
        // through to the branches below and, matching none of them, reaches updateState.
        if (updateNowButton == source && task != null) {
            SwingUtilities.invokeLater(new UpdateDownloadTask(this));
            return;
        }
        if (installUpdateButton == source) {
            SwingUtilities.invokeLater(new UpdateInstallTask(this));
            return;
        }
        // An empty page name passed to pageUrl is used for the home link; each of the other link
        // buttons passes its own page name.
        if (homeButton == source) {
            openPage(AppState.pageUrl(""));
            return;
        }
        if (mainMenuButton == source) {
            openPage(AppState.pageUrl("mainMenu.html"));
            return;
        }
        if (emailButton == source) {
            openPage(AppState.pageUrl("contact.html"));
            return;
        }
        if (newsButton == source) {
            openPage(AppState.pageUrl("news.html"));
            return;
        }
        // The three history buttons open fixed page addresses instead of ones built through
        // pageUrl.
        if (onlineHistoryButton == source) {
            openPage("http://vendor.example/WebAssistant/history/online.html");
            return;
        }
        if (offlineHistoryButton == source) {
            openPage("http://vendor.example/WebAssistant/history/offline.html");
            return;
        }
        if (messageHistoryButton == source) {
            openPage("http://vendor.example/WebAssistant/history/message.html");
            return;
        }

        // Each toggle only adjusts the enabling of dependent widgets; the updateState call at the
        // end then recomputes the modified flags from the new widget values.
        if (scheduledCheck == source) 
            toggleScheduled();
        else if (updateCheck == source) 
            toggleUpdate();
        else if (tunnelCheck == source) 
            toggleTunnel();
        else if ((addressModeButtons[0] == source || addressModeButtons[1] == source) || addressModeButtons[2] == source) 
            toggleAddressFields();     
        else if (reconnectCheck == source) 
            toggleReconnect();         
        else if (browserStartCheck == source) 
            toggleStartPage();    
        else if (browseButton == source) {
            // A fresh chooser is created on each click, so it keeps no directory from an earlier
            // use.
            JFileChooser chooser = new JFileChooser();
            
            // The trimmed browser-field text is tried as the starting directory. Any exception is
            // swallowed, and the chooser then keeps its default directory.
            try {
                chooser.setCurrentDirectory(new File((browserField.getText().trim())));
            } catch (Exception e) {
                // NOP
            }
            
            chooser.setDialogTitle(Messages.text(641));
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            // Both files and directories may be chosen, and only one at a time.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setMultiSelectionEnabled(false);

            // The chosen path replaces the field text only on approval; cancelling leaves the
            // field as it was.
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                browserField.setText(chooser.getSelectedFile().toString());
        }
        
        // Later on update display
        updateState();
    }

    /**
     * Click on "Apply" means applying values as current settings; a change of mode or of the
     * client options is passed on to a separate task.
     */
    private final void applyAndReconnect() {
        
        // Check for relevant changes
        boolean modeChanged = modeButtons[settings.getMode()].isSelected() == false;
        // Both tests must run before save overwrites settings. modeChanged checks whether the
        // radio for the stored mode is no longer selected, and updateLogging compares the two
        // client checkboxes with the stored flags. Example: stored mode 1 with button 0 now
        // selected gives modeChanged true.
        boolean updateLogging = settings.displayProtocol != displayProtocolCheck.isSelected() || settings.displayStatistic != displayStatisticCheck.isSelected();
        
        // Apply all values now
        save();

        // A follow-up task is queued only when the mode or a logging flag changed, and the two
        // flags tell it which part needs handling.
        if (modeChanged || updateLogging) 
            SwingUtilities.invokeLater(new StateUpdateTask(this, modeChanged, updateLogging));
        
        // Reset the modification state
        setModified(false);
    }

    /**
     * Opening is deferred through a UrlOpenTask on the event queue instead of running inside the
     * handler.
     */
    private final void openPage(String url) {
        SwingUtilities.invokeLater(new UrlOpenTask(this, url));
    }

    /**
     * Uses Messages.label rather than Messages.text; refreshStatus uses it for the captions in the
     * left column.
     */
    private final Component createLabel(int i) {
        return new JLabel(Messages.label(i));
    }

    /**
     * Open help file in corresponding language.
     */
    private final void openHelp() {
        // The help anchor is picked by selected tab index, for example index 2 gives
        // option.html#search. An index outside 0 to 7, such as -1 with no tab selected, leaves the
        // anchor empty.
        StringBuffer buf = new StringBuffer("option.html#");
        
        // Switch according to tab selection
        switch (tabs.getSelectedIndex()) {
            // The cases follow the tab indexes filled in layoutComponents, where tab 6 holds the
            // start pane, so reordering the tabs there must be mirrored here.
            case 0:
                buf.append("general");
                break;

            case 1:
                buf.append("commandLs");
                break;

            case 2:
                buf.append("search");
                break;

            case 3:
                buf.append("local");
                break;

            case 4:
                buf.append("client");
                break;

            case 5:
                buf.append("update");
                break;

            case 6:
                buf.append("start");
                break;

            case 7:
                buf.append("WebAssistant");
                break;
        }

        // Open browser
        WebAssistant.openUrl(AppState.pageUrl(buf.toString()));
    }

    /**
     * Rebuilds the registration details shown on the WebAssistant tab.
     */
    public final void refreshStatus() {
        // The panel is rebuilt from scratch on every call, and removeAll prevents rows from an
        // earlier call from piling up.
        statusPanel.removeAll();
        // i tracks the row for the rows that always appear. Without a name the email row lands at
        // row 1 and the date row at row 4; with a name they shift to rows 2 and 5, while the
        // company, if present, always sits at row 0.
        int i = 0;
        statusPanel.setPaddingXY(2, 5);
        statusPanel.setFill(GridBagConstraints.NONE);
        
        // Obtain current registration
        RegistrationData registration;

        // The registration comes from License.info and feeds every row; only the company row and
        // the name row are conditional.
        if ((registration = License.info).hasCompany()) {
            statusPanel.setAnchor(GridBagConstraints.EAST);
            statusPanel.placeAt(createLabel(597), 0, 0);
            statusPanel.setAnchor(GridBagConstraints.WEST);
            statusPanel.placeSpanAt(new JLabel(registration.getCompany()), 1, 0, GridBagConstraints.RELATIVE, 1);
        }

        if (registration.hasName()) {
            i++;
            statusPanel.setAnchor(GridBagConstraints.EAST);
            statusPanel.placeAt(createLabel(386), 0, 1);
            statusPanel.setAnchor(GridBagConstraints.WEST);
            // The salutation prefix is chosen by isMr between two message keys and is followed by
            // the full name.
            statusPanel.placeSpanAt(new JLabel(Messages.text(registration.isMr() ? 497 : 336) + " " + registration.getFullName()), 1, 1,
                    GridBagConstraints.RELATIVE, 1);
        }

        i++;
        statusPanel.setAnchor(GridBagConstraints.EAST);
        statusPanel.placeAt(createLabel(4), 0, i);
        statusPanel.setAnchor(GridBagConstraints.WEST);
        statusPanel.placeSpanAt(new JLabel(registration.getEmail()), 1, i, GridBagConstraints.RELATIVE, 1);

        i++;
        statusPanel.setAnchor(GridBagConstraints.EAST);
        statusPanel.placeAt(createLabel(10), 0, i);
        statusPanel.setAnchor(GridBagConstraints.WEST);
        // This status text comes from the session License instance rather than from the
        // registration data.
        statusPanel.placeSpanAt(new JLabel(session.getStatusLabel()), 1, i, GridBagConstraints.RELATIVE, 1);

        i++;
        statusPanel.setAnchor(GridBagConstraints.EAST);
        statusPanel.placeAt(createLabel(608), 0, i);
        statusPanel.setAnchor(GridBagConstraints.WEST);
        statusPanel.placeSpanAt(new JLabel(registration.getLicenseName()), 1, i, GridBagConstraints.RELATIVE, 1);

        i++;
        statusPanel.setAnchor(GridBagConstraints.EAST);
        statusPanel.placeAt(createLabel(112), 0, i);
        statusPanel.setAnchor(GridBagConstraints.WEST);
        statusPanel.placeSpanAt(new JLabel(AppState.formatDate(registration.getUpdateDate())), 1, i, GridBagConstraints.RELATIVE, 1);
        // Rows are added to a panel that may already be shown, so it is invalidated, validated,
        // laid out and repainted to show the new rows at once.
        statusPanel.invalidate();
        statusPanel.validate();
        statusPanel.doLayout();
        statusPanel.repaint();
    }

    /**
     * Enables or disables the start page field depending on the browser start checkbox.
     */
    private final void toggleStartPage() {
        
        // Set enabled or disabled as currently set
        boolean enabled = browserStartCheck.isSelected();
        
        // Enable fields
        startPageField.setEnabled(enabled);
        // The same white-when-enabled, paleGray-when-disabled convention is used by every toggle
        // that changes a text field.
        startPageField.setBackground(enabled ? Color.white : paleGray);
        startPageLabel.setEnabled(enabled);
    }

    /**
     * Enables or disabled address fields depending on which radio button selected.
     */
    private final void toggleAddressFields() {
        
        // Set enabled or disabled as currently set
        boolean enabled = addressModeButtons[2].isSelected();
        // Only the third address mode enables the eight part fields and their caption and dot
        // labels; the first two modes disable them all.
        Color backgroundColor = enabled ? Color.white : paleGray;
        
        // Evaluate all fields
        for (int j = 0; j < 4; j++) {
            // All four parts are handled together, so ipFields and maskFields must each hold
            // exactly four entries.
            ipFields[j].setEnabled(enabled);
            ipFields[j].setBackground(backgroundColor);
            maskFields[j].setEnabled(enabled);
            maskFields[j].setBackground(backgroundColor);
        }

        // Switch label states as well
        ipCaptionLabel.setEnabled(enabled);
        ipDotLabel1.setEnabled(enabled);
        ipDotLabel2.setEnabled(enabled);
        ipDotLabel3.setEnabled(enabled);
        maskCaptionLabel.setEnabled(enabled);
        maskDotLabel1.setEnabled(enabled);
        maskDotLabel2.setEnabled(enabled);
        maskDotLabel3.setEnabled(enabled);

        // Focus moves to the first IP part only when the fields become enabled, not when they are
        // disabled.
        if (enabled) 
            ipFields[0].grabFocus();
    }

    /**
     * Enables or disabled scheduled search depending on setting of appropriate checkbox.
     */
    private final void toggleScheduled() {
        // Set enabled or disabled as currently set
        boolean enabled = scheduledCheck.isSelected();
        
        // Enable field
        scheduledField.setEnabled(enabled);
        // The field keeps its text while disabled, and collectSettings still stores that text as
        // searchUrl.
        scheduledField.setBackground(enabled ? Color.white : paleGray);
        
        // Focus here if newly enabled
        if (enabled) 
            scheduledField.grabFocus();
    }

    /**
     * Enables the two tunnel options only while the tunnel checkbox is not selected.
     */
    private final void toggleTunnel() {
        
        // Set enabled or disabled as currently set
        boolean enabled = tunnelCheck.isSelected() == false;
        
        // Inverted logic: the two options are usable only while tunnelCheck is not selected, and
        // they keep their checked state while disabled.
        tunnelOptionB.setEnabled(enabled);
        tunnelOptionA.setEnabled(enabled);
    }

    /**
     * Enables or disabled automatic update checks depending on setting of appropriate checkbox.
     */
    private final void toggleUpdate() {
        
        // Set enabled or disabled as currently set
        boolean enabled = updateCheck.isSelected();
        
        // Enable field
        updateField3.setEnabled(enabled);
        // Disabled text stays in the field and is still collected as lsDomainFilter.
        updateField3.setBackground(enabled ? Color.white : paleGray);

        // Focus here if newly enabled
        if (enabled) 
            updateField3.grabFocus();
    }

    /**
     * Enables or disabled automatic reconnect depending on revised settings.
     */
    private final void toggleReconnect() {
        
        // Set enabled or disabled as currently set
        boolean enabled = reconnectCheck.isSelected();
        
        // Enable boxes for modes
        reconnectButtons[0].setEnabled(enabled);
        // The interval radios keep their selection while disabled, and collectSettings still
        // stores that selection.
        reconnectButtons[1].setEnabled(enabled);
    }

    /**
     * Close running dialog
     */
    public final void close() {
        // Hiding first and then disposing releases the window's native resources. The main window
        // then lays out its components again and drops its reference to this dialog.
        setVisible(false);
        dispose();
        mainFrame.layoutComponents();
        mainFrame.optionsWindow = null;
    }

    /**
     * Commit all changes from GUI to shared instance.
     */
    public final void save() {
        // The old logging flags are captured before collectSettings overwrites them, so the checks
        // below can detect a switch from off to on.
        boolean onlineLogging = settings.onlineLogging;
        boolean offlineLogging = settings.messageLogging;
        
        // Writes directly into the live settings object shared through AppState.
        collectSettings(settings);
        
        // The selected mode index is handed to AppState.setLanguage on every save, changed or not.
        AppState.setLanguage(settings.mode);

        // A log file is ensured only when online logging switches from off to on; leaving it on,
        // or switching it off, does nothing.
        if (settings.onlineLogging && onlineLogging == false) 
            notifier.ensureLogFile("online");
        
        // The second captured flag was read from messageLogging, so this fires when message
        // logging switches from off to on.
        if (settings.messageLogging && offlineLogging == false) 
            notifier.ensureLogFile("message");

        // Update menu
        mainFrame.updateProtocolFrame();
    }

    /**
     * Gather settings from full GUI.
     * 
     * @param s
     *            Settings Instance to change
     */
    private final void collectSettings(Settings s) {
        
        // General pane
        s.mode = selectedIndex(modeButtons);
        // Empty browser and start-page text is stored as null rather than as an empty string;
        // loadSettings turns null back into an empty field.
        String value = browserField.getText().trim();
        s.browserProgram = value.length() > 0 ? value : null;
        s.browserStart = browserStartCheck.isSelected();
        value = startPageField.getText().trim();
        s.startPage = value.length() > 0 ? value : null;
        // Plain checkbox states are copied directly into the settings without any conversion.
        s.displayStatistic = displayStatisticCheck.isSelected();
        s.displayProtocol = displayProtocolCheck.isSelected();
        s.clientServerFrame = clientServerFrameCheck.isSelected();
        s.javaScript = bannerCheck.isSelected();
        // The font size is the value held by the combo's IntComboModel, not the combo's row index.
        s.fontSize = ((IntComboModel) fontSizeCombo.getModel()).getSelectedValue();

        // Command pane
        s.ieSidebar = scheduledCheck.isSelected();
        // The search URL is stored untrimmed and never becomes null, unlike the browser fields.
        s.searchUrl = scheduledField.getText();
        // Each numeric field reads its DigitsOnlyField document. The fallback passed here, such as
        // 100, 200 or 50, matches the initial value given to that document in buildUi.
        s.lsDomainAllCount = ((DigitsOnlyField) updateField1.getDocument()).getValueOr(100);

        s.lsDomainCompactCount = ((DigitsOnlyField) updateField2.getDocument()).getValueOr(200);

        s.lsDomainFilterEnabled = updateCheck.isSelected();
        s.lsDomainFilter = updateField3.getText();
        s.lsDomainHtml = updateOptionCheck.isSelected();
        // The directory count uses the same pattern, with a fallback of 50.
        s.lsDirCount = ((DigitsOnlyField) pathField.getDocument()).getValueOr(50);
        s.lsDirHtml = pathCheck.isSelected();

        // maxResults is the value held by the search-hit combo's IntComboModel.
        s.maxResults = ((IntComboModel) searchHitCombo.getModel()).getSelectedValue();
        value = styleField.getText().trim();
        // A trimmed empty style field falls back to a fixed highlight style, so highlightStyle is
        // never stored as empty.
        s.highlightStyle = value.length() > 0 ? value : "background-color:#ffff00;font-weight:normal;";
        
        // Start pane
        s.proxyHost = proxyHostField.getText().trim();
        // The port falls back to 8080 through the same getValueOr call.
        s.proxyPort = ((DigitsOnlyField) portField.getDocument()).getValueOr(8080);
        s.startAsIcon = startAsIconCheck.isSelected();
        // The selected auth radio index becomes notFoundMode; with none selected, selectedIndex
        // yields 0.
        s.notFoundMode = selectedIndex(authButtons);
       
        // Tunnel pane
        s.onlineLogging = cacheCheck.isSelected();
        // On the tunnel pane, cacheCheck maps to onlineLogging and tunnelCheck to offlineLogging,
        // the two options map to the form-history flags, and debugCheck maps to messageLogging.
        s.offlineLogging = tunnelCheck.isSelected();
        s.historyFormPost = tunnelOptionA.isSelected();
        s.historyFormGet = tunnelOptionB.isSelected();
        s.messageLogging = debugCheck.isSelected();

        // Address filter pane
        s.accessMode = selectedIndex(addressModeButtons);
        // Fresh arrays are assigned on every call, so the draft and the live settings never share
        // the same address arrays.
        s.accessIpFrom = new int[4];
        s.accessIpTo = new int[4];
        
        // Run through all address parts
        for (int j = 0; j < 4; j++) {
            // A part that comes back as the fallback -1 is stored as 0, and if mode 2 was selected
            // the mode drops to 0. Example: part 2 returning -1 in mode 2 stores accessIpFrom[2] =
            // 0 and accessMode 0, so the range mode is not stored with a missing part.
            s.accessIpFrom[j] = ((DigitsOnlyField) ipFields[j].getDocument()).getValueOr(-1);
            
            if (s.accessIpFrom[j] == -1) {
                s.accessIpFrom[j] = 0;
                
                if (s.accessMode == 2) 
                    s.accessMode = 0;
            }
            
            // The second address array follows the same rule: a -1 part becomes 0 and forces mode
            // 2 back to mode 0.
            s.accessIpTo[j] = ((DigitsOnlyField) maskFields[j].getDocument()).getValueOr(-1);
            
            if (s.accessIpTo[j] == -1) {
                s.accessIpTo[j] = 0;
                
                if (s.accessMode == 2) 
                    s.accessMode = 0;
            }
        }
   
        // Update file tab (the shared choice only when the settings themselves are set)
        if (s == settings) 
            AppState.updateHtmlArchive = (File) fileCombo.getSelectedItem();
        
        // Reconnect pane
        s.autoUpdate = reconnectCheck.isSelected();
        // The interval radio index is stored even while the reconnect checkbox is off.
        s.autoUpdateInterval = selectedIndex(reconnectButtons);

        // Dialog bounds
        Point location = getLocation();
        
        // The dialog's location and size are stored on every collect, including into the draft
        // used by updateState.
        s.windowX = location.x;
        s.windowY = location.y;
        Dimension size = getSize();
        
        s.windowWidth = size.width;
        s.windowHeight = size.height;
    }

    /**
     * Flag which radio button currently selected in general dialog.
     * 
     * @param buttons
     *            Buttons to search selected flags in
     * @return Index of selected button
     */
    private final int selectedIndex(AbstractButton[] buttons) {
        // Scans from the last button down and returns the index of a selected button. It returns 0
        // when none is selected, so an empty selection counts as the first option. Example: three
        // buttons with index 1 selected return 1.
        for (int j = buttons.length; j-- > 0;) 
            if (buttons[j].isSelected()) 
                return j;

        // Default is first button
        return 0;
    }

    /**
     * Installs the chosen update file in a background thread.
     */
    public final void startFirstProbe() {
        // A new thread is created and started on every call, so the install work runs off the
        // event thread; the empty string is simply passed to its constructor.
        new UpdateInstallThread(this, "").start();
    }

    /**
     * Downloads the update in a background thread.
     */
    public final void startSecondProbe() {
        // Also starts a new thread on every call, so the download does not block the event thread.
        new UpdateDownloadThread(this, "").start();
    }

    /**
     * Creates a mutual exclusion group of radio buttons with specified size.
     * 
     * @param size
     *            Number of buttons
     * @return Array of JRadioButton instances.
     */
    public final JRadioButton[] createRadioGroup(int size) {
        
        // Prepare
        JRadioButton buttons[] = new JRadioButton[size];
        
        // Create group
        ButtonGroup group = new ButtonGroup();
        
        // Create all radios
        for (int j = size; j-- > 0;) {
            // The array is filled from the last index down. Every button joins one ButtonGroup, so
            // at most one can be selected, and none is selected until one is set.
            JRadioButton r = new JRadioButton();
            // Non-opaque buttons let the gray panel background show through.
            r.setOpaque(false);
            group.add(r);
            buttons[j] = r;
        }

        // Conclude
        return buttons;
    }

    /**
     * Helper Method to ensure all code for setting up components and static parts of layout is
     * only in a single place.
     * 
     * @param left
     *            Horizontal position of the dialog
     */
    public final void buildUi(int left) {

        // General panel
        modePanel = new LabeledSeparatorPanel();
        // Components are only created here and placed later by layoutComponents, so every field
        // used there must be assigned before that call.
        modeButtons = createRadioGroup(2);
        modeButtons[0].addActionListener(changeListener);
        modeButtons[1].addActionListener(changeListener);

        hostPanel = new LabeledSeparatorPanel();
        browserStartCheck = new JCheckBox();
        // Checkboxes that enable or disable other widgets are routed to this dialog's
        // actionPerformed; plain value checkboxes are routed to changeListener instead.
        browserStartCheck.addActionListener(this);
        browserStartCheck.setOpaque(false);
        browserField = new JTextField(10);
        // The listener is attached to the field's current document; any field whose document is
        // replaced later gets its listener only after setDocument.
        browserField.getDocument().addDocumentListener(textListener);
        browserLabel = new JLabel();
        browserLabel.setForeground(Color.black);
        // Each caption label gets a FieldFocusListener built with the field it describes.
        browserLabel.addMouseListener(new FieldFocusListener(browserField));
        
        startPageField = new JTextField(10);
        startPageField.getDocument().addDocumentListener(textListener);
        startPageLabel = new JLabel();
        startPageLabel.setForeground(Color.black);
        startPageLabel.addMouseListener(new FieldFocusListener(startPageField));
        
        browseButton = new JButton();
        browseButton.addActionListener(this);
        browseButton.setOpaque(false);

        clientPanel = new LabeledSeparatorPanel();
        clientServerFrameCheck = new JCheckBox();
        clientServerFrameCheck.addActionListener(changeListener);
        clientServerFrameCheck.setOpaque(false);
        displayProtocolCheck = new JCheckBox();
        displayProtocolCheck.addActionListener(changeListener);
        displayProtocolCheck.setOpaque(false);
        displayStatisticCheck = new JCheckBox();
        displayStatisticCheck.addActionListener(changeListener);
        displayStatisticCheck.setOpaque(false);

        // Banner panel
        bannerPanel = new LabeledSeparatorPanel();
        bannerLabel = new JLabel();
        // The combo model is built from the fixed size options, with the current settings value as
        // its initial value.
        fontSizeCombo = new JComboBox(new IntComboModel(OptionsInterface.FONT_SIZE_OPTIONS, settings.fontSize));
        fontSizeCombo.addActionListener(changeListener);
        fontSizeCombo.setOpaque(false);
        fontSizeCombo.setBackground(mediumGray);
        bannerCheck = new JCheckBox();
        bannerCheck.addActionListener(changeListener);
        bannerCheck.setOpaque(false);
        
        // Start pane
        portLabel = new JLabel();
        portPanel = new LabeledSeparatorPanel();
        portCaptionLabel = new JLabel();
        portCaptionLabel.setForeground(Color.black);
        proxyHostField = new JTextField(15);
        portCaptionLabel.addMouseListener(new FieldFocusListener(proxyHostField));
        // The text is set before the listener is added, so this first fill is not reported through
        // textListener; loadSettings sets the text again later.
        proxyHostField.setText(settings.proxyHost);
        proxyHostField.getDocument().addDocumentListener(textListener);
        portHintLabel = new JLabel();
        portHintLabel.setForeground(Color.black);
        portField = new JTextField(5);
        portHintLabel.addMouseListener(new FieldFocusListener(portField));
        // The listener is added only after setDocument, because a listener on the replaced
        // document would not move to the new one.
        portField.setDocument(new DigitsOnlyField(settings.proxyPort));
        portField.getDocument().addDocumentListener(textListener);
        startAsIconCheck = new JCheckBox();
        startAsIconCheck.addActionListener(changeListener);
        startAsIconCheck.setOpaque(false);

        // Commands pane
        scheduledPanel = new LabeledSeparatorPanel();
        scheduledLabelOne = new JLabel();
        scheduledLabelTwo = new JLabel(); 
        scheduledCheck = new JCheckBox();
        scheduledCheck.addActionListener(this);
        scheduledCheck.setOpaque(false);
        scheduledField = new JTextField(10);
        scheduledField.getDocument().addDocumentListener(textListener);
        scheduledHintLabel = new JLabel();
        updatePanel = new LabeledSeparatorPanel();
        updateLabelA = new JLabel(); 
        updateLabelB = new JLabel(); 
        updateLabelC = new JLabel();
        updateField1 = new JTextField(10);
        // Numeric fields get a DigitsOnlyField whose initial value matches the fallback
        // collectSettings uses for that field.
        updateField1.setDocument(new DigitsOnlyField(100));
        updateField1.getDocument().addDocumentListener(textListener);
        updateCaptionA = new JLabel(); 
        updateCaptionB = new JLabel(); 
        updateCaptionC = new JLabel();
        
        updateField2 = new JTextField(10);
        updateField2.setDocument(new DigitsOnlyField(200));
        updateField2.getDocument().addDocumentListener(textListener);
        updateCheck = new JCheckBox();
        updateCheck.setOpaque(false);
        updateCheck.addActionListener(this);
        updateField3 = new JTextField(10);
        // The filter field uses a TextNormalizer document, again installed before its listener is
        // added.
        updateField3.setDocument(new TextNormalizer());
        updateField3.getDocument().addDocumentListener(textListener);
        updateOptionCheck = new JCheckBox();
        updateOptionCheck.setOpaque(false);
        updateOptionCheck.addActionListener(changeListener);
        pathPanel = new LabeledSeparatorPanel();
        pathLabel = new JLabel();
        pathField = new JTextField(10);
        // The directory count field starts its document at 50, the same fallback collectSettings
        // uses.
        pathField.setDocument(new DigitsOnlyField(50));
        pathField.getDocument().addDocumentListener(textListener);
        pathCheck = new JCheckBox();
        pathCheck.addActionListener(changeListener);
        pathCheck.setOpaque(false);

        // Search pane
        languagePanel = new LabeledSeparatorPanel();
        languageLabel = new JLabel();
        // The search-hit combo model is built from the fixed hit options, with the current
        // maxResults as its initial value.
        searchHitCombo = new JComboBox(new IntComboModel(OptionsInterface.SEARCH_HIT_OPTIONS, settings.maxResults));
        searchHitCombo.addActionListener(changeListener);
        titlePanel = new LabeledSeparatorPanel();
        titleLabel = new JLabel();
        styleField = new JTextField(20);
        styleField.getDocument().addDocumentListener(textListener);

        // Connection pane
        authPanel = new LabeledSeparatorPanel();

        // Three auth radios form one group; their index range 0 to 2 must hold the stored
        // notFoundMode.
        authButtons = createRadioGroup(3);
        authButtons[0].addActionListener(changeListener);
        authButtons[1].addActionListener(changeListener);
        authButtons[2].addActionListener(changeListener);

        // Tunnel pane
        tunnelPanel = new LabeledSeparatorPanel();
        cacheCheck = new JCheckBox();
        cacheCheck.addActionListener(changeListener);
        cacheCheck.setOpaque(false);
        tunnelCheck = new JCheckBox();
        // tunnelCheck goes to actionPerformed because it enables or disables the two tunnel
        // options.
        tunnelCheck.addActionListener(this);
        tunnelCheck.setOpaque(false);
        tunnelOptionA = new JCheckBox();
        tunnelOptionA.addActionListener(changeListener);
        tunnelOptionA.setOpaque(false);
        tunnelOptionB = new JCheckBox();
        tunnelOptionB.addActionListener(changeListener);
        tunnelOptionB.setOpaque(false);
        debugCheck = new JCheckBox();
        debugCheck.addActionListener(changeListener);
        debugCheck.setOpaque(false);
        
        onlineHistoryButton = new JButton();
        onlineHistoryButton.addActionListener(this);
        onlineHistoryButton.setOpaque(false);
        offlineHistoryButton = new JButton();
        offlineHistoryButton.addActionListener(this);
        offlineHistoryButton.setOpaque(false);
        messageHistoryButton = new JButton();
        messageHistoryButton.addActionListener(this);
        messageHistoryButton.setOpaque(false);

        // Filter pane
        addressPanel = new LabeledSeparatorPanel();
        // All three address radios go to actionPerformed so that each selection re-evaluates the
        // address fields.
        addressModeButtons = createRadioGroup(3);
        addressModeButtons[0].addActionListener(this);
        addressModeButtons[1].addActionListener(this);
        addressModeButtons[2].addActionListener(this);
        ipFields = new JTextField[4];
        maskFields = new JTextField[4];

        for (int j = 0; j < 4; j++) {
            // Each part gets its own DigitsOnlyField document through the JTextField constructor
            // that takes a document, initial text and a column count of 3.
            ipFields[j] = new JTextField(new DigitsOnlyField(), "", 3);
            ipFields[j].getDocument().addDocumentListener(textListener);
            maskFields[j] = new JTextField(new DigitsOnlyField(), "", 3);
            maskFields[j].getDocument().addDocumentListener(textListener);
        }

        ipCaptionLabel = new JLabel();
        ipDotLabel1 = new JLabel(".");
        ipDotLabel2 = new JLabel(".");
        ipDotLabel3 = new JLabel(".");
        
        maskCaptionLabel = new JLabel();
        maskDotLabel1 = new JLabel(".");
        maskDotLabel2 = new JLabel(".");
        maskDotLabel3 = new JLabel(".");

        // Update pane
        buttonPanel = new LabeledSeparatorPanel();
       
        newsButton = new JButton();
        newsButton.addActionListener(this);
        newsButton.setOpaque(false);
        supportButton = new JButton();
        supportButton.addActionListener(this);
        supportButton.setOpaque(false);
        updateNowButton = new JButton();
        updateNowButton.addActionListener(this);
        // The download button starts disabled; nothing in this class enables it again.
        updateNowButton.setEnabled(false);
        updateNowButton.setOpaque(false);
        installUpdateButton = new JButton();
        installUpdateButton.addActionListener(this);
        // The install button is enabled only if an update.zip file exists in the update directory
        // under the application directory when the dialog is built.
        installUpdateButton.setEnabled(new File(AppState.appDir, ConfigPaths.updateDir + "update.zip").isFile());
        installUpdateButton.setOpaque(false);
        statusView = new ProgressPanel();
        statusView.setOpaque(false);
        
        spacerLabel = new JLabel("     ");
        fileLabel = new JLabel();
        // The combo lists AppState.availableFiles. The loop below preselects the entry equal to
        // the current archive, and if none matches the combo keeps its default selection.
        fileCombo = new JComboBox(AppState.availableFiles);
        
        for (int j = AppState.availableFiles.length; j-- > 0;) 
            if (AppState.availableFiles[j].equals(AppState.updateHtmlArchive)) {
                fileCombo.setSelectedIndex(j);
                break;
            }

        // The listener is added after the preselection, so that initial choice is not reported to
        // changeListener.
        fileCombo.addActionListener(changeListener);
        fileCombo.setBackground(mediumGray);
        checkPanel = new LabeledSeparatorPanel();
        reconnectCheck = new JCheckBox();
        reconnectCheck.addActionListener(this);
        reconnectCheck.setOpaque(false);
        reconnectButtons = createRadioGroup(2);
        reconnectButtons[0].addActionListener(changeListener);
        reconnectButtons[1].addActionListener(changeListener);
        bottomPanel = new LabeledSeparatorPanel();
        // Filled by refreshStatus, which layoutComponents calls before adding this panel.
        statusPanel = new GridBagPanel();
        
        // Support buttons
        downloadButton = new JButton();
        downloadButton.addActionListener(this);
        downloadButton.setOpaque(false);
        homeButton = new JButton(); 
        homeButton.addActionListener(this);
        homeButton.setOpaque(false);
        mainMenuButton = new JButton(); 
        mainMenuButton.addActionListener(this);
        mainMenuButton.setOpaque(false); 
        emailButton = new JButton(); 
        emailButton.addActionListener(this);
        emailButton.setOpaque(false);

        // Setup dialog-buttons
        helpButton = new JButton();
        helpButton.addActionListener(this);
        helpButton.setOpaque(false);
        revertButton = new JButton();
        revertButton.addActionListener(this);
        revertButton.setOpaque(false);
        applyButton = new JButton();
        applyButton.addActionListener(this);
        applyButton.setOpaque(false);
        saveButton = new JButton();
        saveButton.addActionListener(this);
        saveButton.setOpaque(false);
        cancelButton = new JButton();
        cancelButton.addActionListener(this);
        cancelButton.setOpaque(false);
        okButton = new JButton();
        okButton.addActionListener(this);
        okButton.setOpaque(false);

        // Setup tabs
        tabs = new JTabbedPane();
        tabs.setOpaque(false);
        tabs.setBorder(BorderFactory.createEmptyBorder());
        
        // Exactly eight tabs are created here, before localizeTexts and layoutComponents, which
        // address them by index. Each tab is a GridBagPanel inside a JScrollPane, the structure
        // getTabPanel unwraps. The order after this loop matters: texts, then layout, then loading
        // settings, then resetting the modified state, then showing the dialog.
        for (int j = 0; j < 8; j++) {
            GridBagPanel panel = new GridBagPanel();
            panel.setWeights(1, 0);
            panel.setAnchor(GridBagConstraints.NORTHWEST);
            panel.setFill(GridBagConstraints.HORIZONTAL);
            panel.setPadding(20);
            JScrollPane scroll = new JScrollPane(panel);
            JViewport viewport = scroll.getViewport();
            viewport.setBackground(mediumGray);
            viewport.setBorder(null);
            scroll.setBorder(BorderFactory.createEmptyBorder());
            scroll.setBackground(mediumGray);
            // Tabs are added without titles; localizeTexts sets titles for tabs 0 to 6, and
            // layoutComponents sets tab 7.
            tabs.addTab(null, scroll);
            tabs.setBackgroundAt(j, mediumGray);
        }
        
        // Localize texts
        localizeTexts();
        
        // Adapt contents
        layoutComponents();
        
        // Load all settings again
        loadSettings(settings);
        
        // Reset the dialog mode
        setModified(false);

        // Make everything visible
        showCentered(left);
    }

    /**
     * Ensures the dialog is visible, vertically centered on screen and its size is limited to the
     * screen.
     * 
     * @param left
     *            Horizontal position of the dialog
     */
    private final void showCentered(int left) {
        
        // Align to desired size
        pack();
        
        // Get screen
        int displayWidth, displayHeight;
        
        // Fall back through several ways of determining the screen size
        try {
            // The screen size comes from the display mode of the dialog's device. If that throws
            // it comes from the toolkit's screen size, and if that also throws it defaults to 800
            // by 600.
            DisplayMode mode = getGraphicsConfiguration().getDevice().getDisplayMode();
            displayWidth = mode.getWidth();
            displayHeight = mode.getHeight();
        } catch (Throwable exc) {
            
            try {
                Dimension maxSize = getToolkit().getScreenSize();
                displayWidth = maxSize.width;
                displayHeight = maxSize.height;
            } catch (Throwable exc2) {
                displayWidth = 800;
                displayHeight = 600;
            }
        }

        // Compute maximum size
        int maxDialogWidth = (int) (displayWidth * 0.85);
        // The limit is 85 percent of each screen dimension, truncated; a 1024 by 768 screen gives
        // 870 by 652.
        int maxDialogHeight = (int) (displayHeight * 0.85);
        
        // Current size
        int dialogWidth = getWidth();
        int dialogHeight = getHeight();
        
        // Requires a bounds change?
        boolean update = false;

        // The dialog is only shrunk to fit, never enlarged, and setSize is called only when a
        // limit was hit.
        if (dialogWidth > maxDialogWidth) {
            dialogWidth = maxDialogWidth;
            update = true;
        }

        if (dialogHeight > maxDialogHeight) {
            dialogHeight = maxDialogHeight;
            update = true;
        }

        // Only set bounds where necessary
        if (update) 
            setSize(dialogWidth, dialogHeight);

        try {
            // x is the caller's left, and y centres the possibly clipped height by halving both
            // values with shifts. A 768-pixel screen with a 600-pixel dialog gives 384 minus 300,
            // which is 84. Any exception is ignored and the dialog keeps its packed position.
            setLocation(left, (displayHeight >> 1) - (dialogHeight >> 1));
        } catch (Throwable exc) {
            // ignore
        }

        // Show at last
        setVisible(true);
    }

    /**
     * Lays out the components of all tabs and the dialog buttons.
     */
    private final void layoutComponents() {
        // General tab
        modePanel.addComponent(modeButtons[0], 0, 0);
        // Each tab's panels are filled first and then placed on the tab panel returned by
        // getTabPanel.
        modePanel.addComponent(modeButtons[1], 0, 1);
        // Constraint setters such as insets, weights, fill, anchor and padding persist for every
        // later add call on the same panel. Each block therefore resets them before the next
        // component, and reordering lines changes the layout of the components that follow.
        hostPanel.setInsets(0, 5, 0, 0);
        hostPanel.setWeightX(0);
        hostPanel.addComponent(browserLabel, 0, 0);
        hostPanel.setWeights(1, 0);
        hostPanel.setFill(GridBagConstraints.HORIZONTAL);
        hostPanel.setPaddingXY(0, 10);
        // The browser field spans two columns so the browse button sits in column 3.
        hostPanel.addComponentSpan(browserField, 1, 0, 2, 1);
        hostPanel.setWeightX(0);
        hostPanel.setPadding(0);
        hostPanel.setFill(GridBagConstraints.NONE);
        hostPanel.addComponent(browseButton, 3, 0);
        hostPanel.setPaddingXY(5, 0);
        hostPanel.setFill(GridBagConstraints.HORIZONTAL);
        // The RELATIVE width lets the checkbox span the row up to the last column.
        hostPanel.addComponentSpan(browserStartCheck, 0, 1, GridBagConstraints.RELATIVE, 1);
        hostPanel.setInsets(0, 5, 0, 0);
        hostPanel.addComponentSpan(startPageLabel, 0, 2, 2, 1);
        hostPanel.setWeights(1, 0);
        hostPanel.setFill(GridBagConstraints.HORIZONTAL);
        hostPanel.addComponentSpan(startPageField, 2, 2, GridBagConstraints.RELATIVE, 1);
        clientPanel.addComponent(displayProtocolCheck, 0, 0);
        clientPanel.addComponent(displayStatisticCheck, 0, 1);
        clientPanel.addComponent(clientServerFrameCheck, 0, 2);
        // Tab 0 gets three stacked panels, and the weight is set to 1 only before the last one is
        // placed.
        GridBagPanel panel = getTabPanel(0);
        panel.placeAt(modePanel, 0, 0);
        panel.placeAt(hostPanel, 0, 1);
        panel.setWeight(1);
        panel.placeAt(clientPanel, 0, 2);
        
        // Start panel
        portPanel.setPadding(5);
        portPanel.setWeightX(0);
        portPanel.addComponent(portCaptionLabel, 0, 0);
        portPanel.addComponent(proxyHostField, 1, 0);
        portPanel.addComponent(portHintLabel, 2, 0);
        portPanel.addComponent(portField, 3, 0);
        portPanel.setWeights(1, 0);
        portPanel.setFill(GridBagConstraints.HORIZONTAL);
        portPanel.addComponent(Box.createGlue(), 4, 0);

        // The start pane is tab 6, matching the anchor order in openHelp.
        panel = getTabPanel(6);
        panel.placeAt(portLabel, 0, 0);
        panel.placeAt(startAsIconCheck, 0, 1);
        panel.setWeight(1);       
        panel.placeAt(portPanel, 0, 2);
        // panel now points at tab 1, but it is filled only after updatePanel and pathPanel have
        // been built below.
        panel = getTabPanel(1);

        // Command tab
        updatePanel.setFill(GridBagConstraints.NONE);
        updatePanel.setAnchor(GridBagConstraints.WEST);
        updatePanel.setInsets(5, 5, 0, 0);
        updatePanel.setWeightX(0);
        updatePanel.addComponent(updateLabelA, 0, 0);
        updatePanel.addComponent(updateLabelB, 1, 0);
        updatePanel.addComponent(updateField1, 2, 0);
        updatePanel.addComponentSpan(updateLabelC, 3, 0, GridBagConstraints.RELATIVE, 1);
        updatePanel.setInsets(0, 20, 0, 0);
        updatePanel.setWeights(1, 0);
        updatePanel.setFill(GridBagConstraints.HORIZONTAL);
        updatePanel.addComponentSpan(updateOptionCheck, 0, 1, GridBagConstraints.RELATIVE, 1);
        updatePanel.setWeightX(0);
        updatePanel.setFill(GridBagConstraints.NONE);
        updatePanel.setInsets(10, 5, 0, 0);
        updatePanel.addComponent(updateCaptionA, 0, 2);
        updatePanel.addComponent(updateCaptionB, 1, 2);
        updatePanel.addComponent(updateField2, 2, 2);
        updatePanel.addComponentSpan(updateCaptionC, 3, 2, GridBagConstraints.RELATIVE, 1);
        updatePanel.setInsets(20, 0, 0, 0);
        updatePanel.addComponent(updateCheck, 0, 3);
        updatePanel.setInsets(20, 5, 0, 0);
        updatePanel.addComponent(updateField3, 2, 3);
        
        // Path Panel
        pathPanel.setWeightX(0);
        pathPanel.setFill(GridBagConstraints.NONE);
        pathPanel.setAnchor(GridBagConstraints.WEST);
        pathPanel.setInsets(0, 5, 0, 0);
        pathPanel.addComponent(pathLabel, 0, 0);
        pathPanel.setInsets(0, 5, 0, 0);
        pathPanel.addComponent(pathField, 1, 0);
        pathPanel.setWeights(1, 0);
        pathPanel.setFill(GridBagConstraints.HORIZONTAL);
        pathPanel.setAnchor(GridBagConstraints.CENTER);
        pathPanel.setInsets(10, 0, 0, 0);
        pathPanel.addComponentSpan(pathCheck, 0, 1, GridBagConstraints.RELATIVE, 1);
        // The update and path panels go in rows 1 and 2 of tab 1, and the scheduled panel is added
        // in row 3 further down.
        panel.placeAt(updatePanel, 0, 1);
        panel.placeAt(pathPanel, 0, 2);

        // Scheduled panel
        scheduledPanel.setInsets(0, 5, 0, 0);
        scheduledLabelOne.setForeground(Color.black);
        scheduledPanel.addComponentSpan(scheduledLabelOne, 0, 0, GridBagConstraints.RELATIVE, 1);
        scheduledPanel.setInsets(20, 5, 0, 0);
        scheduledLabelTwo.setForeground(Color.black);
        scheduledPanel.addComponentSpan(scheduledLabelTwo, 0, 1, GridBagConstraints.RELATIVE, 1);
        scheduledPanel.setInsets(5, 0, 0, 0);
        scheduledPanel.setWeightX(0);
        scheduledPanel.setFill(GridBagConstraints.NONE);
        scheduledPanel.addComponent(scheduledCheck, 0, 2);
        scheduledPanel.setWeights(1, 0);
        scheduledPanel.setFill(GridBagConstraints.HORIZONTAL);
        scheduledPanel.addComponent(scheduledField, 1, 2);
        scheduledPanel.addComponentSpan(scheduledHintLabel, 1, 3, GridBagConstraints.RELATIVE, 1);
        panel.setWeight(1);
        panel.placeAt(scheduledPanel, 0, 3);

        // Search tab
        languagePanel.setInsets(0, 5, 0, 0);
        languagePanel.setWeightX(0);
        languagePanel.setFill(GridBagConstraints.NONE);
        languagePanel.setAnchor(GridBagConstraints.WEST);
        languageLabel.setForeground(Color.black);
        languagePanel.addComponent(languageLabel, 0, 0);
        languagePanel.setPaddingXY(0, 10);
        languagePanel.addComponent(searchHitCombo, 1, 0);
        languagePanel.setWeights(1, 0);
        languagePanel.setFill(GridBagConstraints.HORIZONTAL);
        languagePanel.addComponent(Box.createGlue(), 2, 0);
        titlePanel.setInsets(0, 5, 0, 0);
        titlePanel.setWeightX(0);
        titlePanel.setFill(GridBagConstraints.NONE);
        titlePanel.setAnchor(GridBagConstraints.WEST);
        titleLabel.setForeground(Color.black);
        titlePanel.addComponent(titleLabel, 0, 0);
        // The two fixed labels sit in columns 1 and 3, framing styleField in column 2, so the
        // entered style reads as the value of a style attribute.
        JLabel styleOpenLabel = new JLabel("<b style=' ");
        styleOpenLabel.setForeground(Color.black);
        titlePanel.addComponent(styleOpenLabel, 1, 0);
        JLabel styleCloseLabel = new JLabel(" '>");
        styleCloseLabel.setForeground(Color.black);
        titlePanel.addComponent(styleCloseLabel, 3, 0);
        titlePanel.setWeights(1, 0);
        titlePanel.setFill(GridBagConstraints.HORIZONTAL);
        titlePanel.addComponent(styleField, 2, 0);
        // The search tab is index 2.
        panel = getTabPanel(2);
        panel.placeAt(languagePanel, 0, 0);
        panel.setWeight(1);
        panel.placeAt(titlePanel, 0, 1);

        // Local tab
        authPanel.setPadding(0);
        authPanel.addComponent(authButtons[0], 0, 0);
        authPanel.addComponent(authButtons[1], 0, 1);
        authPanel.addComponent(authButtons[2], 0, 2);
        tunnelPanel.addComponent(cacheCheck, 0, 0);
        tunnelPanel.addComponent(onlineHistoryButton, 1, 0);
        tunnelPanel.addComponent(tunnelCheck, 0, 1);
        tunnelPanel.addComponent(offlineHistoryButton, 1, 1);
        // The larger left inset indents the two tunnel options under tunnelCheck; the inset is
        // reset to 0 afterwards for debugCheck.
        tunnelPanel.setInsets(0, 25, 0, 0);
        tunnelPanel.addComponent(tunnelOptionA, 0, 2);
        tunnelPanel.addComponent(tunnelOptionB, 0, 3);
        tunnelPanel.setInsets(0, 0, 0, 0);
        tunnelPanel.addComponent(debugCheck, 0, 4);
        tunnelPanel.addComponent(messageHistoryButton, 1, 4);
        bannerPanel.addComponentSpan(bannerCheck, 0, 0, GridBagConstraints.RELATIVE, 1);
        bannerPanel.setInsets(10, 5, 0, 0);
        bannerLabel.setForeground(Color.black);
        bannerPanel.setFill(GridBagConstraints.NONE);
        bannerPanel.setAnchor(GridBagConstraints.WEST);
        bannerPanel.setWeightX(0);
        bannerPanel.addComponent(bannerLabel, 0, 1);
        bannerPanel.addComponent(fontSizeCombo, 1, 1);
        // The local tab is index 3.
        panel = getTabPanel(3);
        panel.placeAt(authPanel, 0, 0);
        panel.placeAt(tunnelPanel, 0, 1);
        panel.setWeight(1);
        panel.placeAt(bannerPanel, 0, 2);

        // Client tab
        addressPanel.setFill(GridBagConstraints.HORIZONTAL);
        addressPanel.setAnchor(GridBagConstraints.WEST);
        addressPanel.setWeights(1, 0);
        addressPanel.addComponentSpan(addressModeButtons[0], 0, 0, GridBagConstraints.RELATIVE, 1);
        addressPanel.addComponentSpan(addressModeButtons[1], 0, 1, GridBagConstraints.RELATIVE, 1);
        addressPanel.addComponentSpan(addressModeButtons[2], 0, 2, GridBagConstraints.RELATIVE, 1);
        addressPanel.setWeightX(0);
        addressPanel.setFill(GridBagConstraints.NONE);
        // The caption gets a 50-pixel left inset. The parts and dots then alternate in columns 1
        // to 7, with a right inset only on the last part.
        addressPanel.setInsets(10, 50, 5, 10);
        addressPanel.addComponent(ipCaptionLabel, 0, 3);
        addressPanel.setPadding(0);
        addressPanel.addComponent(ipFields[0], 1, 3);
        addressPanel.addComponent(ipDotLabel1, 2, 3);
        addressPanel.addComponent(ipFields[1], 3, 3);
        addressPanel.addComponent(ipDotLabel2, 4, 3);
        addressPanel.addComponent(ipFields[2], 5, 3);
        addressPanel.addComponent(ipDotLabel3, 6, 3);
        addressPanel.setInsets(0, 0, 0, 10);
        addressPanel.addComponent(ipFields[3], 7, 3);
        addressPanel.setInsets(5, 50, 10, 10);
        addressPanel.addComponent(maskCaptionLabel, 0, 4);
        addressPanel.setPadding(0);
        addressPanel.addComponent(maskFields[0], 1, 4);
        addressPanel.addComponent(maskDotLabel1, 2, 4);
        addressPanel.addComponent(maskFields[1], 3, 4);
        addressPanel.addComponent(maskDotLabel2, 4, 4);
        addressPanel.addComponent(maskFields[2], 5, 4);
        addressPanel.addComponent(maskDotLabel3, 6, 4);
        addressPanel.setInsets(0, 0, 0, 10);
        addressPanel.addComponent(maskFields[3], 7, 4);
        // The client tab, index 4, holds only the address panel.
        panel = getTabPanel(4);
        panel.setWeight(1);
        panel.placeAt(addressPanel, 0, 0);

        // Update tab
        GridBagPanel filePanel = new GridBagPanel();
        filePanel.setInsets(10, 0, 5, 0);
        filePanel.setWeights(1, 0);
        filePanel.placeAt(fileLabel, 0, 0);
        filePanel.setInsets(0, 0, 5, 0);
        filePanel.placeAt(fileCombo, 0, 1);
        buttonPanel.setWeights(1, 0);
        buttonPanel.setInsets(5, 0, 5, 5);
        buttonPanel.addComponent(newsButton, 0, 0);
        buttonPanel.setPaddingXY(5, 5);
        buttonPanel.addComponent(supportButton, 1, 0);
        buttonPanel.addComponent(updateNowButton, 2, 0);
        buttonPanel.setInsets(5, 5, 5, 0);
        buttonPanel.addComponent(installUpdateButton, 3, 0);
        buttonPanel.setInsets(5, 0, 10, 0);
        buttonPanel.addComponentSpan(statusView, 0, 1, GridBagConstraints.RELATIVE, 1);
        buttonPanel.setWeightX(1);
        buttonPanel.addComponentSpan(spacerLabel, 0, 2, GridBagConstraints.RELATIVE, 1);
        buttonPanel.setPadding(0);
        buttonPanel.setWeights(1, 0);
        buttonPanel.addComponentSpan(filePanel, 0, 3, GridBagConstraints.RELATIVE, 1);
        checkPanel.setWeights(1, 0);
        checkPanel.addComponent(reconnectCheck, 0, 0);
        checkPanel.setPaddingXY(0, 20);
        checkPanel.addComponent(reconnectButtons[0], 0, 1);
        checkPanel.addComponent(reconnectButtons[1], 0, 2);
        // The update tab is index 5.
        panel = getTabPanel(5);
        panel.placeAt(buttonPanel, 0, 0);
        panel.setWeight(1);
        panel.placeAt(checkPanel, 0, 1);

        // WebAssistant tab
        bottomPanel.setPaddingXY(0, 10);
        // refreshStatus fills statusPanel before it is added to bottomPanel, since it clears and
        // rebuilds the panel's rows.
        refreshStatus();
        bottomPanel.setWeights(1, 0);
        bottomPanel.addComponent(statusPanel, 0, 0);
        bottomPanel.setWeightX(0);
        bottomPanel.addComponent(downloadButton, 1, 0);
        GridBagPanel linkPanel = new GridBagPanel();
        linkPanel.setWeights(1, 0);
        linkPanel.placeAt(homeButton, 0, 0);
        linkPanel.placeAt(mainMenuButton, 1, 0);
        linkPanel.placeAt(emailButton, 2, 0);
        panel = getTabPanel(7);
        panel.placeAt(bottomPanel, 0, 0);
        panel.setWeight(1);
        panel.placeAt(linkPanel, 0, 1);
        // Tab 7 gets its icon and a fixed title here rather than in localizeTexts.
        tabs.setIconAt(7, new ImageIcon(AppIcons.logo));
        tabs.setTitleAt(7, "WebAssistant Professional 2004/150");

        // Dialog buttons
        GridBagPanel actionPanel = new GridBagPanel();
        actionPanel.setPadding(0);
        actionPanel.setWeights(1, 0);
        actionPanel.setFill(GridBagConstraints.HORIZONTAL);
        actionPanel.setAnchor(GridBagConstraints.CENTER);
        actionPanel.placeSpanAt(new JSeparator(), 0, 0, 2, 1);
        actionPanel.setPadding(10);
        actionPanel.setFill(GridBagConstraints.NONE);
        actionPanel.setAnchor(GridBagConstraints.EAST);
        actionPanel.placeAt(okButton, 0, 1);
        actionPanel.setWeight(0);
        actionPanel.placeAt(cancelButton, 1, 1);
        // Help sits on the left and Save, Apply and Revert on the right, with the OK and Cancel
        // panel spanning the row below.
        DialogButtonPanel dialogPanel = new DialogButtonPanel();
        dialogPanel.setPadding(10);
        dialogPanel.setWeight(0);
        dialogPanel.setFill(GridBagConstraints.NONE);
        dialogPanel.setAnchor(GridBagConstraints.WEST);
        dialogPanel.placeAt(helpButton, 0, 0);
        dialogPanel.setPadding(10);
        dialogPanel.setWeights(1, 0);
        dialogPanel.setFill(GridBagConstraints.NONE);
        dialogPanel.setAnchor(GridBagConstraints.EAST);
        dialogPanel.placeAt(saveButton, 1, 0);
        dialogPanel.setWeight(0);
        dialogPanel.placeAt(applyButton, 2, 0);
        dialogPanel.placeAt(revertButton, 3, 0);
        dialogPanel.setPadding(0);
        dialogPanel.setWeights(1, 0);
        dialogPanel.setFill(GridBagConstraints.BOTH);
        dialogPanel.setAnchor(GridBagConstraints.EAST);
        dialogPanel.placeSpanAt(actionPanel, 0, 1, GridBagConstraints.RELATIVE, 1);
        // The tabs fill the centre of the content pane and the button panel sits at the bottom.
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(tabs, "Center");
        contentPane.add(dialogPanel, "South");
        contentPane.setBackground(mediumGray);
    }

    /**
     * Select a preset tab.
     * 
     * @param index
     *            Tab index
     */
    public final void selectTab(int index) {
        // The index must lie between 0 and 7, the tabs created in buildUi.
        tabs.setSelectedIndex(index);
    }

    /**
     * Updates revert and apply buttons according to current state of GUI by comparing current
     * settings with settings container of GUI.
     */
    public final void updateState() {
        
        // Gather current values of settings
        collectSettings(draft);
        
        // Set display modification state
        setModified(settings.isDifferentFrom(draft));
    }

    /**
     * Switches display modification state
     * 
     * @param modified
     *            New state for display
     */
    public final void setModified(boolean modified) {
        
        // Set
        setButtonEnabled(revertButton, modified);
        // Revert and apply follow the modified state directly. A true value also clears upToDate,
        // which only the save-button path sets back, so after apply the save button stays enabled.
        setButtonEnabled(applyButton, modified);
        
        // Track up-to-date state
        if (modified) 
            upToDate = false;
        
        // Set up-to-date state
        setButtonEnabled(saveButton, upToDate == false);
    }

    /**
     * Enables or disable button depending on state
     * 
     * @param button
     *            Instance of button to switch
     */
    private final void setButtonEnabled(JComponent button, boolean state) {
        // Focus is passed on before a focusable button is disabled, so keyboard focus does not
        // stay on a disabled component.
        if (state == false && button.isFocusable()) 
            button.transferFocus();
        
        button.setEnabled(state);
    }

    /**
     * Sets the localized texts and tooltips of all Swing components.
     */
    public final void localizeTexts() {
        
        // Every text and tooltip comes from a numbered message key. Running this again rewrites
        // all the texts it covers, but not tab 7's title and icon, which layoutComponents sets.
        setTitle(Messages.text(132));

        // Main tabs
        setTabText(0, 243, 253);

        // General tab
        modePanel.setLabelAndTipByKey(10, 57);
        setLocalizedText(modeButtons[0], 74);
        setLocalizedText(modeButtons[1], 175);
        hostPanel.setLabelAndTipByKey(519, 623);
        setLabelTextAndTip(browserLabel, 3, 623);
        browserField.setToolTipText(Messages.text(623));
        setLocalizedText(browseButton, 102);
        setLocalizedTextAndTip(browserStartCheck, 540, 606);
        setLabelTextAndTip(startPageLabel, 127, 606);
        startPageField.setToolTipText(Messages.text(606));
        clientPanel.setLabelAndTipByKey(273, 190);
        setLocalizedTextAndTip(clientServerFrameCheck, 390, 144);
        setLocalizedTextAndTip(displayStatisticCheck, 379, 183);
        setLocalizedTextAndTip(displayProtocolCheck, 178, 575);

        // Banner panel
        bannerPanel.setLabelAndTipByKey(487, 208);
        setLabelText(bannerLabel, 546);
        setLocalizedText(bannerCheck, 176);

        // Command pane
        setTabText(1, 93, 572);
        updatePanel.setLabelAndTipByKey(615, 153);
        setLabelTextAndTip(updateLabelA, 148, 550);
        setLabelTextAndTip(updateLabelB, 146, 550);
        setLabelTextAndTip(updateLabelC, 198, 550);
        setLocalizedTextAndTip(updateOptionCheck, 314, 419);
        setLabelTextAndTip(updateCaptionA, 439, 211);
        setLabelTextAndTip(updateCaptionB, 146, 211);
        setLabelTextAndTip(updateCaptionC, 198, 211);
        setLocalizedTextAndTip(updateCheck, 505, 356);

        // Path Panel
        pathPanel.setLabelAndTipByKey(622, 180);
        // The path label uses the same text-and-tooltip helper as the other labels.
        setLabelTextAndTip(pathLabel, 0, 8);
        setLocalizedTextAndTip(pathCheck, 314, 419);

        // Scheduled panel
        scheduledPanel.setLabelAndTipByKey(101, 26);
        setLabelText(scheduledLabelOne, 591);
        setLabelText(scheduledLabelTwo, 118);
        setLocalizedText(scheduledCheck, 269);
        setLabelText(scheduledHintLabel, 475);

        // Search pane
        setTabText(2, 449, 479);
        languagePanel.setLabelAndTipByKey(331, 295);
        setLabelText(languageLabel, 482);
        titlePanel.setLabelAndTipByKey(308, 2);
        setLabelText(titleLabel, 542);

        // Start pane
        setTabText(6, 373, 185);
        setLabelText(portLabel, 289);
        portPanel.setLabelAndTipByKey(565, 110);
        setLabelTextAndTip(portCaptionLabel, 355, 110);
        setLabelTextAndTip(portHintLabel, 285, 110);
        setLocalizedText(startAsIconCheck, 593);

        // Local pane
        setTabText(3, 584, 584);
        authPanel.setLabelAndTipByKey(366, 149);
        setLocalizedText(authButtons[0], 393);
        setLocalizedText(authButtons[1], 349);
        setLocalizedText(authButtons[2], 635);
        tunnelPanel.setLabelAndTipByKey(38, 233);
        setLocalizedText(cacheCheck, 470);
        setLocalizedText(tunnelCheck, 523);
        setLocalizedText(tunnelOptionA, 326);
        setLocalizedText(tunnelOptionB, 59);
        setLocalizedText(debugCheck, 172);
        setLocalizedText(onlineHistoryButton, 501);
        // The three history buttons share one text key.
        setLocalizedText(offlineHistoryButton, 501);
        setLocalizedText(messageHistoryButton, 501);

        // Client pane
        setTabText(4, 529, 563);
        addressPanel.setLabelAndTipByKey(130, 458);
        setLocalizedTextAndTip(addressModeButtons[0], 425, 187);
        setLocalizedTextAndTip(addressModeButtons[1], 193, 217);
        setLocalizedTextAndTip(addressModeButtons[2], 313, 637);
        setLabelText(ipCaptionLabel, 119);
        setLabelText(maskCaptionLabel, 369);

        // Update pane
        setTabText(5, 218, 244);
        buttonPanel.setLabelAndTipByKey(218, 242);
        setLocalizedText(newsButton, 430);
        // The news tooltip is built as HTML, with a line break before the page address from
        // pageUrl.
        newsButton.setToolTipText("<html>" + Messages.text(115) + "<br>" + AppState.pageUrl("news.html"));
        setLocalizedTextAndTip(supportButton, 617, 247);
        setLocalizedTextAndTip(updateNowButton, 65, 16);
        setLocalizedTextAndTip(installUpdateButton, 181, 611);
        setLabelText(fileLabel, 293);

        // Reconnect panel
        checkPanel.setLabelAndTipByKey(188, 39);
        setLocalizedText(reconnectCheck, 459);
        setLocalizedText(reconnectButtons[0], 152);
        setLocalizedText(reconnectButtons[1], 415);

        // WebAssistant pane
        bottomPanel.setLabelAndTipByKey(205, 189);
        setLocalizedTextAndTip(downloadButton, 536, 432);
        setLocalizedText(homeButton, 239); 
        // The home tooltip is assembled from AppState.domain rather than from pageUrl.
        homeButton.setToolTipText("http://www." + AppState.domain() + "/WebAssistant/professional/");
        setLocalizedText(mainMenuButton, 416);
        mainMenuButton.setToolTipText(AppState.pageUrl("mainMenu.html"));
        setLocalizedText(emailButton, 370); 
        // The email tooltip is built from a fixed name, the at sign and AppState.domain.
        emailButton.setToolTipText("WebAssistant" + '@' + AppState.domain()); 

        // Dialog buttons
        setLocalizedTextAndTip(helpButton, 553, 438);
        setLocalizedTextAndTip(cancelButton, 267, 117);
        setLocalizedTextAndTip(applyButton, 84, 100);
        setLocalizedTextAndTip(okButton, 394, 447);
        setLocalizedTextAndTip(saveButton, 541, 36);
        setLocalizedTextAndTip(revertButton, 532, 624);
    }

    /**
     * Simple reduce code helper.
     */
    private final void setLocalizedText(AbstractButton btn, int idx) {
        btn.setText(Messages.text(idx));
    }

    /**
     * Simple reduce code helper.
     */
    private final void setLocalizedTextAndTip(AbstractButton btn, int idx, int tipIdx) {
        // Both the text and the tooltip are looked up through Messages.text.
        btn.setText(Messages.text(idx));
        btn.setToolTipText(Messages.text(tipIdx));
    }

    /**
     * Simple reduce code helper.
     */
    private final void setLabelText(JLabel lA, int idx) {
        lA.setText(Messages.text(idx));
    }

    /**
     * Simple reduce code helper.
     */
    private final void setLabelTextAndTip(JLabel lA, int idx, int tipIdx) {
        lA.setText(Messages.text(idx));
        lA.setToolTipText(Messages.text(tipIdx));
    }

    /**
     * Loads all settings available into GUI.
     * 
     * @param s
     *            Settings instance to read from
     */
    public final void loadSettings(Settings s) {

        // Transfer values of current settings
        modeButtons[s.getMode()].setSelected(true);
        
        // The mode radio is selected by the stored index just before this, so the stored mode must
        // be 0 or 1.
        browserStartCheck.setSelected(s.browserStart);
        // A null browser program or start page shows as an empty field, mirroring the null storage
        // in collectSettings.
        browserField.setText(s.browserProgram != null ? s.browserProgram : "");
        startPageField.setText(s.startPage != null ? s.startPage : "");
        // Each toggle runs after the values it depends on are loaded, so the enabling matches the
        // loaded state.
        toggleStartPage();
        clientServerFrameCheck.setSelected(s.clientServerFrame);
        displayProtocolCheck.setSelected(s.displayProtocol);
        displayStatisticCheck.setSelected(s.displayStatistic);
        // The proxy host is set directly, with no null mapping unlike the browser fields.
        proxyHostField.setText(s.proxyHost);
        ((DigitsOnlyField) portField.getDocument()).setValue(s.proxyPort);
        startAsIconCheck.setSelected(s.startAsIcon);
        ((IntComboModel) fontSizeCombo.getModel()).setSelectedValue(s.fontSize);
        bannerCheck.setSelected(s.javaScript);
        scheduledCheck.setSelected(s.ieSidebar);
        scheduledField.setText(s.searchUrl != null ? s.searchUrl : "");
        toggleScheduled();
        ((DigitsOnlyField) updateField1.getDocument()).setValue(s.lsDomainAllCount);
        ((DigitsOnlyField) updateField2.getDocument()).setValue(s.lsDomainCompactCount);
        updateCheck.setSelected(s.lsDomainFilterEnabled);
        // The filter text is loaded before toggleUpdate decides whether the field is enabled.
        updateField3.setText(s.lsDomainFilter);
        toggleUpdate();
        updateOptionCheck.setSelected(s.lsDomainHtml);
        ((DigitsOnlyField) pathField.getDocument()).setValue(s.lsDirCount);
        pathCheck.setSelected(s.lsDirHtml);
        ((IntComboModel) searchHitCombo.getModel()).setSelectedValue(s.maxResults);
        styleField.setText(s.highlightStyle);
        // notFoundMode selects a radio by index, so it must be 0 to 2.
        authButtons[s.notFoundMode].setSelected(true);
        cacheCheck.setSelected(s.onlineLogging);
        tunnelCheck.setSelected(s.offlineLogging);
        tunnelOptionA.setSelected(s.historyFormPost);
        tunnelOptionB.setSelected(s.historyFormGet);
        debugCheck.setSelected(s.messageLogging);
        // toggleTunnel runs after tunnelCheck is loaded, so the two options are disabled while
        // tunnelCheck is checked.
        toggleTunnel();
       
        // accessMode is applied first, but an invalid part below can still force mode 0.
        addressModeButtons[s.accessMode].setSelected(true);
       
        // The address parts are loaded only when both arrays exist; otherwise the fields keep
        // whatever text they already had.
        if (s.accessIpFrom != null && s.accessIpTo != null) {
            
            // Process all address parts
            for (int j = 0; j < 4; j++) {
                
                // Process address part
                int value;

                // A part from 0 to 255 is shown as text. An out-of-range part clears the field,
                // turns it red and forces the first address mode. Example: accessIpFrom of 10, 0,
                // 300, 1 clears part 2 and selects mode 0, and toggleAddressFields then disables
                // the fields.
                if ((value = s.accessIpFrom[j]) >= 0 && value <= 255) {
                    ipFields[j].setText(Integer.toString(value));
                    maskFields[j].setBackground(Color.white);
                } else {
                    ipFields[j].setText("");
                    ipFields[j].setBackground(Color.red);
                    addressModeButtons[0].setSelected(true);
                }

                // Process mask part
                if ((value = s.accessIpTo[j]) >= 0 && value <= 255) {
                    // The second array follows the same range check, and an invalid value also
                    // forces mode 0.
                    maskFields[j].setText(Integer.toString(value));
                    maskFields[j].setBackground(Color.white);
                } else {
                    maskFields[j].setText("");
                    maskFields[j].setBackground(Color.red);
                    addressModeButtons[0].setSelected(true);
                }
            }
        }

        // Activate enabled/disabled mode
        toggleAddressFields();

        // Reconnect forced by license flag
        if (License.hasStatusFlag(4)) {
            // When license status flag 4 is set, autoUpdate is forced true in the passed settings
            // object itself, and the checkbox is locked so it cannot be cleared.
            s.autoUpdate = true;
            reconnectCheck.setEnabled(false);
        }

        // The checkbox reflects the stored or forced autoUpdate value.
        reconnectCheck.setSelected(s.autoUpdate);
        // autoUpdateInterval selects one of the two interval radios, so it must be 0 or 1.
        reconnectButtons[s.autoUpdateInterval].setSelected(true);
        // toggleReconnect runs after the checkbox is set, so the interval radios follow it.
        toggleReconnect();
        // Focus ends on the OK button after the settings are loaded.
        okButton.grabFocus();
    }

    /**
     * A simple shortcut for accessing tab panels directly.
     * 
     * @param i
     *            Tab index
     */
    public final GridBagPanel getTabPanel(int i) {
        // Unwraps the scroll pane, its viewport and its view, relying on the structure buildUi
        // creates; a tab holding any other component would raise a ClassCastException.
        return (GridBagPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getView();
    }

    /**
     * Sets the text of a tab by language key and also defines a key for tooltip.
     */
    private final void setTabText(int index, int textKey, int tipKey) {
        // The title and tooltip are both resolved through Messages.text.
        tabs.setTitleAt(index, Messages.text(textKey));
        tabs.setToolTipTextAt(index, Messages.text(tipKey));
    }

    /**
     * Starts a background thread.
     */
    public final void startThirdProbe() {
        // Starts a new DateCheckThread on each call, passing an empty string, so its work runs off
        // the event thread.
        new DateCheckThread(this, "").start();
    }

    /**
     * Converts the lines of a text into HTML separated by line breaks.
     */
    public final String toHtml(String source) {

        // Create buffer
        StringBuffer buf = new StringBuffer(source.length() + 100).append("<html>");
        
        // StringTokenizer skips empty tokens, so blank lines disappear. Each remaining line is
        // followed by a break tag and no closing tag is added. Example: a, a blank line, then b
        // gives the html prefix, a, a break, b and a break.
        StringTokenizer tokenizer = new StringTokenizer(source, "\n");

        while (tokenizer.hasMoreTokens()) 
            buf.append(tokenizer.nextToken()).append("<br>");

        // Conclude
        return buf.toString();
    }
}
