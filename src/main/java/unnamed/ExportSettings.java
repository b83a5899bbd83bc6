/*
 * Edits a list of settings entries in a dialog. The constructor builds the list, name field, tabs
 * and buttons, lays them out and sets their texts, and only then runs the abstract
 * layoutComponents for the subclass part. Selecting an entry goes through showEntry, which loads
 * it with loadSettings. Input events reach inputChanged; while eventsEnabled is true,
 * updateButtons asks checkSettings whether the form differs from the entry. New, Delete and Save
 * re-sort or shrink the shared SurfSetComboModel, and listenerEnabled is cleared around every
 * selection change the dialog makes itself.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentListener;

/**
 *  A dialog that edits a list of named settings (the surf sets): the list of
 *  entries on the left, the name and the tabs of the shown entry on the right,
 *  New (a copy of the shown entry), Delete, Save, OK, Cancel and Help below.
 *  The subclass creates and lays out the tab contents and moves the values
 *  between an entry and the form (populateForm, buildSettings, saveSettings, ...).
 */
public abstract class ExportSettings extends JDialog implements ActionListener {
    /**
     * paleGray is the background of every tab panel made by setPanelCount; mediumGray is the
     * content pane behind them.
     */
    public static final Color paleGray = new Color(240, 240, 240);
    public static final Color mediumGray = new Color(204, 204, 204);

    /**
     * Told of saved entries and of a new active set after a delete; every use below checks it for
     * null first.
     */
    public MainWindow listener;
    public ListModel surfSetModel;
    public JList entryList;
    /**
     * Index of the shown entry in surfSetModel, -1 until showEntry first runs; currentEntry
     * returns null while it is negative.
     */
    public int currentIndex = -1;
    /**
     * Cleared around each selection change made by the dialog's own code (setModelIndex,
     * saveCurrent, newEntry, removeEntry) and set again right after.
     */
    public boolean listenerEnabled = true;
    /**
     * Starts false, so inputChanged ignores events until it is set; loadSettingsBase clears it
     * while the form is filled and then restores the previous value.
     */
    public boolean eventsEnabled = false;
    /**
     * Result of the latest checkSettings call made by updateButtons; it matches the enabled state
     * of the Save button.
     */
    public boolean modified = false;

    /**
     * These handlers are made by field initialisers, which run before the constructor body, so
     * createComponents can already attach them to the list and the name field.
     */
    public ActionListener changeListener = new ActionHandler(this);
    public DocumentListener documentListener = new DocumentChangeHandler(this);
    public ListSelectionHandler selectionListener = new ListSelectionHandler(this);

    public JLabel nameLabel;
    public JTextField nameField;
    public JTabbedPane tabs;
    public JButton newButton, deleteButton, saveButton, okButton, cancelButton, helpButton;

    /**
     * The order of the calls matters: layoutPanels, layoutTexts and the subclass' layoutComponents
     * all use the components that createComponents makes.
     */
    public ExportSettings(MainWindow owner, String title, SurfSetComboModel model, MainWindow listener) {
        super(owner, title);
        this.listener = listener;
        this.surfSetModel = model;
        getContentPane().setBackground(mediumGray);
        createComponents();
        layoutPanels();
        layoutTexts();
        layoutComponents();
        // The window's close box acts like Cancel: close(false) disposes the dialog without asking
        // about unsaved changes.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                close(false);
            }
        });
        // Without this, the JDialog default would also hide the window on its own, besides the
        // listener's dispose.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    // the subclass' part ======================================================
    public abstract void populateForm(Object entry);

    /**
     * Called by showEntry for each non-null entry; an implementation can use loadSettingsBase so
     * that filling the form raises no change events.
     */
    public abstract void loadSettings(Object entry);

    /**
     * Used by New: newEntry selects and shows the index that SurfSetComboModel.indexOfItem reports
     * for the returned object.
     */
    public abstract Object buildSettings();

    /**
     * Called by saveCurrent before the list is re-sorted, so a changed name already counts for the
     * new order.
     */
    public abstract void saveSettings(Object entry);

    public abstract void removeSettings(Object entry);

    /**
     * A true answer counts as unsaved changes: updateButtons then enables Save, and applyChanges
     * asks the save question.
     */
    public abstract boolean checkSettings(Object entry);

    public abstract void showHelp();

    /**
     * Runs last in the constructor, once every component from createComponents and the frame from
     * layoutPanels exist.
     */
    public abstract void layoutComponents();

    // createComponents ========================================================
    public void createComponents() {
        // The list shows the model itself, so sorting or removing items in SurfSetComboModel
        // appears here once the model fires its change events.
        entryList = new JList(surfSetModel);
        entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        entryList.addListSelectionListener(selectionListener);
        nameLabel = new JLabel();
        nameField = new JTextField(20);
        // Edits of the name go to documentListener; a click on nameLabel moves the focus into
        // nameField.
        nameField.getDocument().addDocumentListener(documentListener);
        nameLabel.addMouseListener(new FieldFocusListener(nameField));
        tabs = new JTabbedPane();
        // Each of these buttons reports to this dialog's actionPerformed, which tells them apart
        // by the event source.
        newButton = createButton();
        deleteButton = createButton();
        saveButton = createButton();
        okButton = createButton();
        cancelButton = createButton();
        helpButton = createButton();
    }

    private final JButton createButton() {
        JButton button = new JButton();
        button.addActionListener(this);
        return button;
    }

    /** Creates the tabs, each a scrollable GridBagPanel. */
    public final void setPanelCount(int count) {
        // Old tabs are removed first, so a second call replaces the tabs rather than adding more;
        // titles stay empty until placeRow sets them.
        tabs.removeAll();
        for (int i = 0; i < count; i++) {
            GridBagPanel panel = new GridBagPanel();
            panel.setBackground(paleGray);
            JScrollPane scroll = new JScrollPane(panel);
            scroll.setBorder(null);
            tabs.addTab("", scroll);
        }
    }

    public final GridBagPanel getTabPanel(int index) {
        // Unwraps tab, scroll pane and viewport to reach the panel that setPanelCount put there; a
        // tab built any other way makes the casts fail.
        return (GridBagPanel) ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView();
    }

    // layoutPanels ============================================================
    public void layoutPanels() {
        GridBagPanel listPanel = new GridBagPanel();
        listPanel.setInsets(5, 5, 5, 5);
        listPanel.setFill(GridBagConstraints.BOTH);
        // The list's scroll pane takes all spare space; it spans two columns so New and Delete sit
        // side by side under it and only widen.
        listPanel.setWeight(1.0, 1.0);
        JScrollPane listScroll = new JScrollPane(entryList);
        listScroll.setPreferredSize(new Dimension(150, 200));
        listPanel.placeAt(listScroll, 0, 0, 2, 1);
        listPanel.setWeight(1.0, 0.0);
        listPanel.setFill(GridBagConstraints.HORIZONTAL);
        listPanel.placeAt(newButton, 0, 1);
        listPanel.placeAt(deleteButton, 1, 1);

        GridBagPanel namePanel = new GridBagPanel();
        namePanel.setInsets(5, 5, 5, 5);
        namePanel.setFill(GridBagConstraints.NONE);
        namePanel.setAnchor(GridBagConstraints.WEST);
        namePanel.setWeight(0.0, 0.0);
        namePanel.placeAt(nameLabel, 0, 0);
        namePanel.setFill(GridBagConstraints.HORIZONTAL);
        namePanel.setWeight(1.0, 0.0);
        namePanel.placeAt(nameField, 1, 0);

        GridBagPanel editPanel = new GridBagPanel();
        editPanel.setInsets(0);
        editPanel.setFill(GridBagConstraints.BOTH);
        // The name row keeps its height, while the tabs below get weight 1.0 and take all spare
        // vertical space.
        editPanel.setWeight(1.0, 0.0);
        editPanel.placeAt(namePanel, 0, 0);
        editPanel.setWeight(1.0, 1.0);
        editPanel.placeAt(tabs, 0, 1);

        GridBagPanel buttonPanel = new GridBagPanel();
        buttonPanel.setInsets(5, 5, 5, 5);
        buttonPanel.setFill(GridBagConstraints.HORIZONTAL);
        buttonPanel.setWeight(1.0, 0.0);
        // The separator spans five columns so it runs over the whole button row.
        buttonPanel.placeAt(new JSeparator(), 0, 0, 5, 1);
        buttonPanel.setFill(GridBagConstraints.NONE);
        buttonPanel.setAnchor(GridBagConstraints.WEST);
        buttonPanel.placeAt(helpButton, 0, 1);
        // Help stays at the left; Save takes the spare width and sits at its right edge, and OK
        // and Cancel, with zero weight, are packed after it.
        buttonPanel.setAnchor(GridBagConstraints.EAST);
        buttonPanel.placeAt(saveButton, 1, 1);
        buttonPanel.setWeight(0.0, 0.0);
        buttonPanel.placeAt(okButton, 2, 1);
        buttonPanel.placeAt(cancelButton, 3, 1);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(listPanel, BorderLayout.WEST);
        content.add(editPanel, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);
    }

    /** The texts of the dialog's own controls. */
    public final void layoutTexts() {
        // Each number is a key for Messages.text; in the pairs the first key gives the text and
        // the second the tooltip.
        placeComponent(nameLabel, 386);
        placeComponentWithTip(newButton, 650, 651);
        placeComponentWithTip(deleteButton, 399, 652);
        placeComponentWithTip(saveButton, 541, 653);
        placeComponentWithTip(okButton, 394, 656);
        placeComponentWithTip(cancelButton, 267, 117);
        placeComponent(helpButton, 553);
    }

    // texts ===================================================================
    /** Sets the title and tooltip of a tab. */
    public final void placeRow(int tab, int titleKey, int tipKey) {
        tabs.setTitleAt(tab, Messages.text(titleKey));
        tabs.setToolTipTextAt(tab, Messages.text(tipKey));
    }

    /** Sets the text of a label or button. */
    public final void placeComponent(JComponent component, int key) {
        // Only buttons and labels get text; any other component is left as it is.
        if (component instanceof AbstractButton) ((AbstractButton) component).setText(Messages.text(key));
        else if (component instanceof JLabel) ((JLabel) component).setText(Messages.text(key));
    }

    public final void placeComponentWithTip(JComponent component, int key, int tipKey) {
        placeComponent(component, key);
        component.setToolTipText(Messages.text(tipKey));
    }

    /** A tab shows its section's icon while the section is switched on. */
    public final void setSectionEnabled(int tab, int iconId, boolean enabled) {
        // A null icon removes the icon, so switching a section off clears its tab's icon.
        tabs.setIconAt(tab, enabled ? AppIcons.icon(iconId) : null);
    }

    // radio groups ============================================================
    public final JRadioButton[] createButtonGroup(int size) {
        JRadioButton[] buttons = new JRadioButton[size];
        ButtonGroup group = new ButtonGroup();
        // Counts down from size-1 to 0 and fills every slot; the ButtonGroup makes selecting one
        // button deselect the others, and non-opaque buttons let the pale panel show through.
        for (int i = size; i-- > 0;) {
            JRadioButton button = new JRadioButton();
            button.setOpaque(false);
            group.add(button);
            buttons[i] = button;
        }
        return buttons;
    }

    public final int selectedIndex(AbstractButton[] buttons) {
        // Scans from the last button down and returns the first selected index it meets. With none
        // selected it returns 0, so the first choice is the fallback; with three buttons and the
        // third selected it returns 2 at the first step.
        for (int i = buttons.length; i-- > 0;)
            if (buttons[i].isSelected()) return i;
        return 0;
    }

    // entries =================================================================
    /** Selects and shows an entry of the list. */
    public final void setModelIndex(int index) {
        // An out-of-range index, including -1, falls back to the first entry.
        if (index < 0 || index >= surfSetModel.getSize()) index = 0;
        // The selection is set with listenerEnabled cleared, and then showEntry loads the entry
        // directly.
        listenerEnabled = false;
        entryList.setSelectedIndex(index);
        listenerEnabled = true;
        showEntry(index);
    }

    /** Shows the dialog at the given left edge, vertically centred. */
    public final void setPanelIndex(int left) {
        // pack first gives the preferred size, which is then capped at 85% of the screen. On a
        // 1920x1080 screen the caps are 1632 and 918; a height of 700 puts the top at (1080 - 700)
        // >> 1 = 190.
        pack();
        Dimension screen = getToolkit().getScreenSize();
        int width = Math.min(getWidth(), (int) (screen.width * 0.85));
        int height = Math.min(getHeight(), (int) (screen.height * 0.85));
        setSize(width, height);
        setLocation(left, (screen.height - height) >> 1);
        setVisible(true);
    }

    public final Object currentEntry() {
        return currentIndex >= 0 ? surfSetModel.getElementAt(currentIndex) : null;
    }

    /** Fills the form with the entry at the index. */
    public final void showEntry(int index) {
        // currentIndex is set before loading, so currentEntry and the checkSettings call in
        // updateButtons see the new entry.
        currentIndex = index;
        Object entry = currentEntry();
        if (entry != null) loadSettings(entry);
        entryList.ensureIndexIsVisible(index);
        updateButtons();
    }

    /** Fills the form from the entry, without change events. */
    public final void loadSettingsBase(Object entry) {
        // Restores the earlier flag instead of forcing it to true, so a call made while events are
        // already off leaves them off.
        boolean enabled = eventsEnabled;
        eventsEnabled = false;
        populateForm(entry);
        eventsEnabled = enabled;
    }

    /** Called by the controls whenever an input changed. */
    public final void inputChanged() {
        // While events are off, as during loadSettingsBase, changes to the controls leave the
        // buttons untouched.
        if (eventsEnabled) updateButtons();
    }

    /**
     * Both of these entry points for other controls go through the eventsEnabled check of
     * inputChanged.
     */
    public final void fileSelectionChanged() {
        inputChanged();
    }

    public final void update() {
        inputChanged();
    }

    public final void updateButtons() {
        Object entry = currentEntry();
        // Save is enabled only for an existing entry with changes; Delete is enabled only while
        // more than one entry exists, the same limit deleteEntry keeps.
        modified = entry != null && checkSettings(entry);
        saveButton.setEnabled(modified);
        deleteButton.setEnabled(surfSetModel.getSize() > 1);
    }

    /**
     *  Before the shown entry is left: asks whether changes are to be saved.
     *  Returns false if the user cancelled (the entry stays shown).
     */
    public final boolean applyChanges(boolean closing) {
        Object entry = currentEntry();
        // With no entry, or no changes, the entry can be left without a question.
        if (entry == null || !checkSettings(entry)) return true;
        // Yes saves and returns true, and No returns true while dropping the form's changes.
        // Cancel, or closing the question box, which yields CLOSED_OPTION, returns false.
        int answer = JOptionPane.showConfirmDialog(this, Messages.format(654, entry.toString()), getTitle(),
            JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            saveCurrent();
            return true;
        }
        return answer == JOptionPane.NO_OPTION;
    }

    /** Saves the form into the shown entry and its file, keeping the list sorted. */
    public final void saveCurrent() {
        Object entry = currentEntry();
        if (entry == null) return;
        // The subclass writes the form into the entry first, so the sort below sees the entry's
        // new values.
        saveSettings(entry);
        if (surfSetModel instanceof SurfSetComboModel) {
            // a new name may move the entry: sort in place, the active set stays selected
            SurfSetComboModel model = (SurfSetComboModel) surfSetModel;
            // The active set is kept as an object and looked up again after the sort, because its
            // index may change.
            Object active = model.getSelectedItem();
            listenerEnabled = false;
            java.util.Collections.sort(model.items);
            model.selectedIndex = model.items.indexOf(active);
            currentIndex = model.items.indexOf(entry);
            // The whole range is reported as changed, since any item may have moved in the sort.
            model.fireContentsChanged(0, model.getSize() - 1);
            entryList.setSelectedIndex(currentIndex);
            listenerEnabled = true;
        }
        entryList.repaint();
        // The main window is told about the saved entry after the list is back in order.
        if (listener != null) listener.onSessionChanged(entry);
        updateButtons();
    }

    /** New: a copy of the form under a new name, saved at once. */
    public final void newEntry() {
        // If the user cancels the save question, no new entry is made.
        if (!applyChanges(false)) return;
        Object entry = buildSettings();
        int index = ((SurfSetComboModel) surfSetModel).indexOfItem(entry);
        // The new entry is selected without listener handling and shown, so the form holds its
        // values before saveCurrent writes them and sorts it into place.
        listenerEnabled = false;
        entryList.setSelectedIndex(index);
        listenerEnabled = true;
        showEntry(index);
        saveCurrent();
    }

    /** Delete: removes the shown entry and its file; the last entry stays. */
    public final void deleteEntry() {
        Object entry = currentEntry();
        // Nothing is deleted while one entry or none is left, and only a Yes answer goes on to
        // removeEntry.
        if (entry == null || surfSetModel.getSize() <= 1) return;
        if (JOptionPane.showConfirmDialog(this, Messages.format(655, entry.toString()), getTitle(),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
        removeEntry();
    }

    /** Removes the shown entry and its file. */
    public final void removeEntry() {
        Object entry = currentEntry();
        // The subclass removes the entry's settings before the entry leaves the model.
        removeSettings(entry);
        SurfSetComboModel model = (SurfSetComboModel) surfSetModel;
        Object active = model.getSelectedItem();
        boolean wasActive = active == entry;
        // the deleted set was the active one: the first other set takes its place
        if (wasActive) active = model.getElementAt(currentIndex == 0 ? 1 : 0);
        listenerEnabled = false;
        model.items.remove(currentIndex);
        // selectedIndex is looked up after the removal, so it fits the shorter list.
        model.selectedIndex = model.items.indexOf(active);
        model.fireIntervalRemoved(currentIndex, currentIndex);
        if (wasActive) {
            // A new active set is handed to the main window and saved through SurfSetConfig.
            if (listener != null) listener.setSession((ServerConfig) active);
            new SurfSetConfig().saveSurfSet((ServerConfig) active);
        }
        // Removing the last of four items (index 3) leaves three, so index 2 is shown; removing
        // index 1 shows index 1, which is now the old third item.
        int index = Math.min(currentIndex, model.getSize() - 1);
        entryList.setSelectedIndex(index);
        listenerEnabled = true;
        showEntry(index);
        if (listener != null) listener.surfSetCombo.repaint();
    }

    public final void close(boolean save) {
        // OK asks about unsaved changes and keeps the dialog open on Cancel; close(false) disposes
        // it without asking.
        if (save && !applyChanges(true)) return;
        dispose();
    }

    // actionPerformed =========================================================
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Any source other than the six buttons counts as an input change.
        if (source == newButton) newEntry();
        else if (source == deleteButton) deleteEntry();
        else if (source == saveButton) saveCurrent();
        else if (source == okButton) close(true);
        else if (source == cancelButton) close(false);
        else if (source == helpButton) showHelp();
        else inputChanged();
    }
}
