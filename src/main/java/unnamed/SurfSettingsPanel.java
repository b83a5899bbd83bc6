/*
 * A nine-tab settings form that copies every option of a ServerConfig into Swing controls and
 * reads them back. createComponents builds and wires the controls, layoutPanels places them in the
 * tab panels, and layoutComponents sets their message texts and tooltips; every other method
 * dereferences the fields these assign. populateForm fills the controls from a ServerConfig and
 * collectSettings writes them back, and both use the same token format for the text lists, so
 * values survive a round trip. actionPerformed sends each gating toggle to an update method that
 * enables, grays and focuses the dependent controls and switches tab sections on or off.
 * buildSettings, saveSettings, removeSettings, loadSettings and checkSettings create, write,
 * delete, reload and compare sets; saveSettings and loadSettings clear eventsEnabled while they
 * change controls in code.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * One tab index scheme is shared by placeRow, getTabPanel, setSectionEnabled and showHelp: 0 mode
 * and poll, 1 history and cacheDirs, 2 link marking and spans, 3 depth and URL filter, 4 filter
 * lists, 5 custom list, 6 HTTP, 7 HTTPS, 8 FTP.
 */
public class SurfSettingsPanel extends ExportSettings implements ActionListener, DefaultValues {

/**
 * Scratch ServerConfig created in createComponents. buildSettings and checkSettings both collect
 * the form into this same instance and overwrite whatever it held before.
 */
public ServerConfig settings;

public LabeledSeparatorPanel modePanel;
/**
 * Two buttons. In both collectSettings and populateForm, index 1 selected means enabled is true
 * and index 0 means false.
 */
public JRadioButton[] modeButtons;
public JLabel modeLabel;
public JLabel refreshLabel, timeoutLabel;
/**
 * Both combos are built on the same IntervalItem array and store their choice as milliseconds, in
 * htmlExpiry and otherExpiry.
 */
public TooltipComboBox refreshCombo, timeoutCombo;

public LabeledSeparatorPanel pollPanel;
public JCheckBox pollCheck;

public LabeledSeparatorPanel httpPanel, optionsPanel, authPanel, bypassPanel;
public JCheckBox httpCheck;
public JLabel httpPortLabel;
public JTextField httpHostField;
/**
 * The HTTP, HTTPS, FTP and listen port fields carry a DigitsOnlyField document. collectSettings
 * and populateForm cast getDocument to that type, so the document must stay of that kind.
 */
public JTextField httpPortField;

public JLabel firstLabel, secondLabel;
/**
 * Three buttons whose selected index becomes userAgentMode. Only index 2 enables authCheck and
 * authField.
 */
public JRadioButton[] authButtons;
/**
 * The selected index is stored directly as httpVersion and refererMode, so reordering the items
 * changes what the stored numbers mean.
 */
public JComboBox firstCombo, secondCombo;
public JCheckBox authCheck;

public JTextField authField;

public JCheckBox bypassLocalCheck, bypassDomainCheck;

public LabeledSeparatorPanel httpsPanel, sslOptionsPanel;
public JCheckBox sslDisableCheck;

public JLabel sslLabel;
public JCheckBox sslCheck;
public JLabel sslHintLabel;

public JCheckBox sslAltCheck;
public JLabel sslPortLabel;
public JTextField sslPortField;

public JCheckBox httpsCheck;
public JLabel httpsPortLabel;
public JTextField httpsHostField;
public JTextField httpsPortField;

public LabeledSeparatorPanel ftpPanel, ftpFieldsPanel;
public JCheckBox ftpCheck;
public JTextField ftpHostField;
public JLabel ftpPortLabel;
public JTextField ftpPortField;

/**
 * The selected index becomes ftpPasswordMode. Only index 2 enables sessionField for a typed value.
 */
public JRadioButton[] sessionButtons;
public JTextField sessionField;
public JLabel sessionLabel;

public JLabel markerLabel;
/**
 * Its model is an IntComboModel. The selected value, not the index, is read as frettDepth, and a
 * value above zero turns on tab 3.
 */
public ChoiceComboBox markerCombo;

public LabeledSeparatorPanel markerPanel, frettPanel, urlFilterPanel;
/**
 * Four buttons whose selected index is stored as frettFollow.
 */
public JRadioButton[] frettButtons;
public JCheckBox urlFilterCheck, urlFilterBlockCheck, urlFilterAllowCheck, urlFilterOtherCheck;

public LabeledSeparatorPanel cacheOuterPanel, cacheInnerPanel;
public JCheckBox cacheOnCheck, cacheDiskCheck;
/**
 * The selected index becomes linkStyleMode. cacheSizeField holds the markStyle text, which is
 * shown between the style=" and " labels.
 */
public JRadioButton[] cacheButtons;
public JTextField cacheSizeField;
public JLabel cacheStyleLabel, cacheStyleLabel2, cacheSuffixLabel;

public LabeledSeparatorPanel sessionOuterPanel, sessionInnerPanel;
public JCheckBox sessionCheck;
public JRadioButton[] sessionModeButtons;
public JTextField sessionTimeField;
public JLabel sessionTimeLabel, sessionTimeLabel2, sessionTimeLabel3;

public JCheckBox historyCheck, historyDetailCheck;
public FilePanel historyOptions;

public JCheckBox listEnabledCheck;

public LabeledSeparatorPanel listPanel;
public JRadioButton[] listButtons;
/**
 * Four areas whose indices line up with cacheOptions.filterLists and with listBorders.
 */
public JTextArea[] listAreas;
/**
 * Kept in this field so that layoutComponents can retitle the borders already attached to the
 * scroll panes.
 */
public TitledBorder[] listBorders;
public JCheckBox customListCheck;
public JTextArea customListArea;


/**
 * Passes the MainWindow as both the first and the last superclass argument, with the title from
 * message 494. The model index starts at the combo model's current selection, and $c sets the
 * panel index.
 */
public SurfSettingsPanel(MainWindow $a, SurfSetComboModel $b, int $c) {
super(
	$a,
	Messages.text(494),
	$b,
	$a
);
super.setModelIndex(
	$b.getSelectedIndex()
);
super.setPanelIndex($c);
}


/**
 * Writes every control into $a and overwrites each field it covers. Port fields are read through
 * getValueOr with the defaults 80, 8888, 443 and 21, the same numbers their DigitsOnlyField
 * documents were built with. Each compute or normalize call comes after the fields it follows have
 * been assigned.
 */
private final void collectSettings(ServerConfig $a) {
$a.setName(
	nameField.getText().trim()
);
$a.enabled = modeButtons[1].isSelected();
$a.htmlExpiry = ((IntervalItem)
	refreshCombo.getSelectedItem()
).getMillis();
$a.otherExpiry = ((IntervalItem)
	timeoutCombo.getSelectedItem()
).getMillis();
$a.refreshEnabled = pollCheck.isSelected();
$a.useProxy = httpCheck.isSelected();
$a.proxyHost = httpHostField.getText();
$a.proxyPort =
	((DigitsOnlyField)
	httpPortField.getDocument()
	).getValueOr(80);
$a.httpVersion = firstCombo.getSelectedIndex();
$a.refererMode = secondCombo.getSelectedIndex();
$a.userAgentMode = super.selectedIndex(authButtons);
$a.userAgentSuffixEnabled = authCheck.isSelected();
// A leading space is always added, and populateForm trims it off again. An empty field therefore
// stores a single space.
$a.userAgentSuffix = " " + authField.getText().trim();

$a.cookiesFromServer = bypassLocalCheck.isSelected();
$a.cookiesToServer = bypassDomainCheck.isSelected();
$a.httpsOff = sslDisableCheck.isSelected();

$a.sslServerEnabled = sslAltCheck.isSelected();
$a.listenPort =
	((DigitsOnlyField)
	sslPortField.getDocument()
	).getValueOr(8888);
$a.httpsTransform = sslCheck.isSelected();
$a.useHttpsProxy = httpsCheck.isSelected();
$a.httpsProxyHost = httpsHostField.getText();
$a.httpsProxyPort =
	((DigitsOnlyField)
	httpsPortField.getDocument()
	).getValueOr(443);
$a.useFtpProxy = ftpCheck.isSelected();

$a.ftpHost = ftpHostField.getText();
$a.ftpPort =
	((DigitsOnlyField)
	ftpPortField.getDocument()
	).getValueOr(21);
$a.ftpPasswordMode = super.selectedIndex(sessionButtons);
$a.ftpPassword = sessionField.getText();

// Reads the combo model's selected value rather than its index.
$a.frettDepth =
	((IntComboModel)
	markerCombo.getModel()
	).getSelectedValue();
$a.frettFollow = super.selectedIndex(frettButtons);
$a.allowAll = urlFilterCheck.isSelected();
$a.allowImages = urlFilterBlockCheck.isSelected();
$a.allowPdf = urlFilterAllowCheck.isSelected();
$a.allowArchives =
	urlFilterOtherCheck.isSelected();
$a.markWhenDisabled = cacheOnCheck.isSelected();
$a.markWhenEnabled = cacheDiskCheck.isSelected();
$a.linkStyleMode =
	super.selectedIndex(cacheButtons);
$a.markStyle = cacheSizeField.getText();
// computeFlags and computeLinkStyle are called only after both marking checks, linkStyleMode and
// markStyle have been assigned.
$a.computeFlags();
$a.computeLinkStyle();

$a.spanEnabled = sessionCheck.isSelected();
$a.spanStyleMode = super.selectedIndex(sessionModeButtons);
$a.spanStyle = sessionTimeField.getText();
// computeMarkStyle likewise comes after the three span fields are set.
$a.computeMarkStyle();

$a.cacheEnabled = historyCheck.isSelected();
$a.compressText = historyDetailCheck.isSelected();
$a.cacheDirs = historyOptions.getFilesOrdered();
// normalizeDirs runs on the ordered list just taken from historyOptions.
$a.normalizeDirs();

// $x aliases $a.cacheOptions, so writes through either name reach the same object.
CacheOptions $x;
($x = $a.cacheOptions).filterEnabled = listEnabledCheck.isSelected();
$a.filterMode = super.selectedIndex(listButtons);
// each list area: distinct lower-case words, sorted
for (int $b = $x.filterLists.length; $b-- > 0; ) {
		List $q = new ArrayList();
		StringTokenizer $r =
			new StringTokenizer(
				listAreas[$b].getText(),
				" ,\t\n\r",
				false
			);
		while ($r.hasMoreTokens()) {
			String $y;
			// The duplicate test runs after lower-casing, so words that differ only in case
			// collapse into one. contains scans the list built so far.
			if (($y = $r.nextToken().trim().toLowerCase()).length() > 0 && !$q.contains($y)) {
				$q.add($y);
			}
		}
	String[] $s = new String[$q.size()];
	$q.toArray($s);
	// Sorts by String natural order, so the stored list does not depend on typing order.
	Arrays.sort($s);
	$x.filterLists[$b] = $s;
}
$a.cacheOptions.sessionEnabled = customListCheck.isSelected();
// one entry per line, kept only with at least two words
List $q = new ArrayList();
// Splits on CR and LF without returning the delimiters. StringTokenizer skips empty tokens, so
// blank lines and CRLF pairs produce no empty lines.
StringTokenizer $r = new StringTokenizer(customListArea.getText(), "\n\r", false);
while ($r.hasMoreTokens()) {
	List $z = new ArrayList();
	// Splits words on space, comma and tab and lower-cases them, but unlike the filter lists it
	// neither deduplicates nor sorts. Example: "A, b a\nC" yields {a, b, a}, and the one-word line
	// C is dropped.
	StringTokenizer $w = new StringTokenizer($r.nextToken(), " ,\t", false);
	while ($w.hasMoreTokens()) {
		String $y;
		if (($y = $w.nextToken().trim()).length() > 0) {
			$z.add($y.toLowerCase());
		}
	}
	if ($z.size() >= 2) {
		$q.add($z);
	}
}
// The arrays are rebuilt on every call, so older entries never remain. Text with no qualifying
// line gives a zero-length array. Filling from the last index down keeps the typed order, because
// each entry goes to its own index.
$x.customListEntries = new String[$q.size()][];
for (int $b = $q.size(); $b-- > 0; ) {
	List $z = (List)$q.get($b);
	$x.customListEntries[$b] = new String[$z.size()];
	$z.toArray($x.customListEntries[$b]);
}
}


/**
 * Casts $h to ServerConfig, so any other type throws ClassCastException. Each group of controls is
 * set first and its update method runs after it, so enabling and focus match the new values.
 * Button arrays are indexed by the stored mode numbers, so a number outside an array's range
 * throws ArrayIndexOutOfBoundsException.
 */
public final void populateForm(Object $h) {
ServerConfig $i = (ServerConfig)$h;
nameField.setText($i.toString());
modeButtons[$i.enabled ? 1 : 0].setSelected(true);

// Selects the entry by building a probe IntervalItem from the stored milliseconds and asking the
// model for its index.
refreshCombo.setSelectedIndex(
	((IntervalModel)
	refreshCombo.getModel()
	).indexOf(
	new IntervalItem($i.htmlExpiry, 0)
	)
);
timeoutCombo.setSelectedIndex(
	((IntervalModel)
	timeoutCombo.getModel()
	).indexOf(
	new IntervalItem($i.otherExpiry, 0)
	)
);
// Runs once after both combos are set, so mode-dependent enabling and the tab 0 icon follow
// modeButtons.
updateModeState();

pollCheck.setSelected($i.refreshEnabled);
httpCheck.setSelected($i.useProxy);
httpHostField.setText($i.proxyHost);
((DigitsOnlyField)
	httpPortField.getDocument()
).setValue($i.proxyPort);
updateHttpState();
firstCombo.setSelectedIndex($i.httpVersion);
secondCombo.setSelectedIndex($i.refererMode);

// userAgentMode must be 0 to 2, the range of authButtons.
authButtons[$i.userAgentMode].setSelected(true);
authCheck.setSelected($i.userAgentSuffixEnabled);
// Trims the space that collectSettings prepends.
authField.setText($i.userAgentSuffix.trim());
updateAuthState();
bypassLocalCheck.setSelected($i.cookiesFromServer);
bypassDomainCheck.setSelected($i.cookiesToServer);
sslDisableCheck.setSelected($i.httpsOff);

sslAltCheck.setSelected($i.sslServerEnabled);
((DigitsOnlyField)
	sslPortField.getDocument()
).setValue($i.listenPort);
sslCheck.setSelected($i.httpsTransform);
httpsCheck.setSelected($i.useHttpsProxy);
httpsHostField.setText($i.httpsProxyHost);
((DigitsOnlyField)
	httpsPortField.getDocument()
).setValue($i.httpsProxyPort);
updateHttpsState();

ftpCheck.setSelected($i.useFtpProxy);
ftpHostField.setText($i.ftpHost);
((DigitsOnlyField)
	ftpPortField.getDocument()
).setValue($i.ftpPort);
updateFtpState();
sessionButtons[$i.ftpPasswordMode].setSelected(true);
sessionField.setText($i.ftpPassword);
updateSessionFieldState();

markerCombo.setSelectedIndex($i.frettDepth);
// updateFrettState runs before the URL filter checks are set. updateUrlFilterState is therefore
// called again below, once those checks hold their stored values.
updateFrettState();

frettButtons[$i.frettFollow].setSelected(true);
urlFilterCheck.setSelected($i.allowAll);
urlFilterBlockCheck.setSelected($i.allowImages);
urlFilterAllowCheck.setSelected($i.allowPdf);
urlFilterOtherCheck.setSelected($i.allowArchives);
updateUrlFilterState();

cacheOnCheck.setSelected($i.markWhenDisabled);
cacheDiskCheck.setSelected($i.markWhenEnabled);
cacheButtons[$i.linkStyleMode].setSelected(true);
cacheSizeField.setText($i.markStyle);
updateCacheState();

sessionCheck.setSelected($i.spanEnabled);
sessionModeButtons[$i.spanStyleMode].setSelected(true);
sessionTimeField.setText($i.spanStyle);
updateSessionCheckState();
historyCheck.setSelected($i.cacheEnabled);
historyDetailCheck.setSelected($i.compressText);
historyOptions.setFiles($i.cacheDirs);
updateHistoryState();

CacheOptions $x = $i.cacheOptions;
listEnabledCheck.setSelected($x.filterEnabled);
listButtons[$i.filterMode].setSelected(true);
// The loop count 4 matches the number of listAreas. Each filter list is written one word per line,
// and collectSettings splits the lines apart again.
for (int $b = 4; $b-- > 0; ) {
	StringBuffer $s = new StringBuffer(500);
	String[] $q = $x.filterLists[$b];
	for (int $r = 0; $r < $q.length; $r++) {
		$s.append($q[$r]).append('\n');
	}
	JTextComponent $c = listAreas[$b];
	$c.setText($s.toString());
	// Moves the caret back to 0 so that each area shows its first line after setText.
	$c.setCaretPosition(0);
}
updateListState();
customListCheck.setSelected($i.cacheOptions.sessionEnabled);
StringBuffer $s = new StringBuffer(500);
// Writes each entry's words with a space after each word, one entry per line. collectSettings
// splits on the same separators and ignores the trailing space, so the entries come back
// unchanged. Example: {{a,b},{c,d,e}} becomes "a b \nc d e \n".
for (int $b = 0; $b < $x.customListEntries.length; $b++) {
	for (int $r = 0; $r < $x.customListEntries[$b].length; $r++) {
		$s.append($x.customListEntries[$b][$r]).append(' ');
	}
	$s.append("\n");
}
customListArea.setText($s.toString());
updateCustomListState();
}


/**
 * Sets texts and tooltips on controls that createComponents already built; the only new objects
 * here are formatted strings. The integer arguments go to Messages, setLabelAndTipByKey and the
 * inherited place helpers.
 */
public final void layoutComponents() {
// placeRow's first argument is the tab index that layoutPanels passes to getTabPanel for the same
// tab.
super.placeRow(0, 94, 556);

modePanel.setLabelAndTipByKey(94, 357);
super.placeComponentWithTip(modeButtons[0], 587, 226);
super.placeComponentWithTip(modeButtons[1], 161, 613);
refreshLabel.setToolTipText(
	Messages.text(473)
);
timeoutLabel.setToolTipText(
	Messages.text(348)
);
modeLabel.setText(
	Messages.text(364) + ":"
);
pollPanel.setLabelAndTipByKey(571, 134);
super.placeComponent(pollCheck, 474);
super.placeRow(6, 207, 154);

// Message 281 is formatted with the protocol name, and the result is reused as the tooltip for the
// HTTP panel, check box and port label. The HTTPS and FTP blocks below follow the same pattern.
String $a = Messages.format(281, "HTTP");
httpPanel.setLabelAndTip(Messages.text(192), $a);
super.placeComponent(httpCheck, 586);
httpCheck.setToolTipText($a);
super.placeComponent(httpPortLabel, 561);
httpPortLabel.setToolTipText($a);

optionsPanel.setLabelAndTipByKey(104, 241);
// Appends a colon to the message text for the labels in front of the two option combos.
firstLabel.setText(Messages.text(579) + ":");
firstLabel.setToolTipText(Messages.text(462));
secondLabel.setText(Messages.text(397) + ":");
secondLabel.setToolTipText(Messages.text(352));
authPanel.setLabelAndTipByKey(156, 513);
super.placeComponent(authButtons[0], 236);
super.placeComponent(authButtons[1], 628);
super.placeComponent(authButtons[2], 334);
super.placeComponentWithTip(authCheck, 539, 344);

bypassPanel.setLabelAndTipByKey(533, 186);
super.placeComponent(bypassLocalCheck, 410);
super.placeComponent(bypassDomainCheck, 592);

super.placeRow(7, 122, 559);
sslOptionsPanel.setLabelAndTipByKey(234, 231);
super.placeComponent(sslDisableCheck, 372);
super.placeComponent(sslLabel, 488);
super.placeComponentWithTip(sslCheck, 1, 367);
super.placeComponentWithTip(sslHintLabel, 350, 367);
super.placeComponentWithTip(sslAltCheck, 627, 261);
super.placeComponentWithTip(sslPortLabel, 437, 261);

String $b = Messages.format(281, "HTTPS");
httpsPanel.setLabelAndTip(Messages.text(192), $b);
super.placeComponent(httpsCheck, 586);
super.placeComponent(httpsPortLabel, 561);
httpsCheck.setToolTipText($b);
httpsPortLabel.setToolTipText($b);

super.placeRow(8, 512, 411);
String $c = Messages.format(281, "FTP");
ftpPanel.setLabelAndTip(Messages.text(192), $c);
super.placeComponent(ftpCheck, 586);
super.placeComponent(ftpPortLabel, 561);
ftpCheck.setToolTipText($c);
ftpPortLabel.setToolTipText($c);
ftpFieldsPanel.setLabelAndTipByKey(601, 60);
super.placeComponent(sessionButtons[0], 343);
super.placeComponent(sessionButtons[1], 37);
super.placeComponent(sessionButtons[2], 554);
super.placeComponent(sessionLabel, 96);

super.placeRow(3, 45, 52);
markerLabel.setText(
	Messages.text(435) + ":"
);
markerPanel.setLabelAndTipByKey(491, 567);
frettPanel.setLabelAndTipByKey(339, 87);
super.placeComponent(frettButtons[0], 256);
super.placeComponent(frettButtons[1], 291);
super.placeComponent(frettButtons[2], 73);
super.placeComponent(frettButtons[3], 227);
urlFilterPanel.setLabelAndTipByKey(5, 476);
super.placeComponent(urlFilterCheck, 164);
super.placeComponent(urlFilterBlockCheck, 420);
super.placeComponent(urlFilterAllowCheck, 24);
super.placeComponent(urlFilterOtherCheck, 309);

super.placeRow(2, 95, 287);
cacheOuterPanel.setLabelAndTipByKey(12, 158);
super.placeComponent(cacheOnCheck, 453);
super.placeComponent(cacheDiskCheck, 514);
cacheInnerPanel.setLabelAndTipByKey(17, 68);
super.placeComponentWithTip(cacheButtons[0], 515, 359);
super.placeComponentWithTip(cacheButtons[1], 103, 214);
sessionOuterPanel.setLabelAndTipByKey(279, 276);
super.placeComponentWithTip(sessionCheck, 315, 276);
sessionInnerPanel.setLabelAndTipByKey(14, 522);
super.placeComponentWithTip(sessionModeButtons[0], 28, 511);
super.placeComponentWithTip(sessionModeButtons[1], 538, 346);

super.placeRow(1, 298, 20);
super.placeComponentWithTip(historyCheck, 433, 577);
super.placeComponentWithTip(historyDetailCheck, 466, 167);
historyOptions.updateTexts();

super.placeRow(4, 33, 290);
super.placeComponentWithTip(listEnabledCheck, 446, 629);
listPanel.setLabelAndTipByKey(381, 596);
super.placeComponent(listButtons[0], 318);
super.placeComponent(listButtons[1], 13);
// Retitles the borders created in createListControls with the same messages, so calling this
// method again updates them in place.
listBorders[0].setTitle(
	Messages.text(418)
);
listBorders[1].setTitle(
	Messages.text(486)
);
listBorders[2].setTitle(
	Messages.text(78)
);
listBorders[3].setTitle(
	Messages.text(490)
);

super.placeRow(5, 632, 129);
super.placeComponentWithTip(customListCheck, 174, 560);

}


/**
 * The superclass components come first, then a fresh scratch ServerConfig, and the panel count is
 * set to nine before any per-tab controls exist. Each create helper assigns the fields for its
 * tabs, which layoutPanels, layoutComponents, populateForm and actionPerformed dereference.
 */
public final void createComponents() {
super.createComponents();
settings = new ServerConfig();
super.setPanelCount(9);
createModeControls();
createHttpControls();
createSslControls();
createFtpControls();
createMarkerControls();
createCacheControls();
createHistoryControls();
createListControls();
createCustomListControls();
}


/**
 * customListCheck reports to this class so that actionPerformed can update tab 5. Edits to the
 * area go to the inherited documentListener.
 */
private final void createCustomListControls() {
customListCheck = new JCheckBox();
customListCheck.addActionListener(this);
customListCheck.setVerticalTextPosition(1);
customListArea = new JTextArea(1 ,1);
customListArea.getDocument().addDocumentListener(documentListener);
}


/**
 * Each area's document is replaced before the listener is attached, because setDocument swaps in a
 * new document and a listener added earlier would stay on the old one. Areas 0 and 1 use
 * AsciiNameFilter, area 2 BackslashNormalizer and area 3 UrlSegmentCleaner; the last two are given
 * this panel.
 */
private final void createListControls() {
listEnabledCheck = new JCheckBox();
listEnabledCheck.addActionListener(this);
listPanel = new LabeledSeparatorPanel();
listButtons = super.createButtonGroup(2);
listButtons[0].addActionListener(changeListener);
listButtons[1].addActionListener(changeListener);
listAreas = new JTextArea[4];
listAreas[0] = new JTextArea(1, 1);
listAreas[0].setDocument(new AsciiNameFilter());
listAreas[0].getDocument().addDocumentListener(documentListener);
listAreas[1] = new JTextArea(1, 1);
listAreas[1].setDocument(new AsciiNameFilter());
listAreas[1].getDocument().addDocumentListener(documentListener);
listAreas[2] = new JTextArea(1, 1);
listAreas[2].setDocument(new BackslashNormalizer(this));
listAreas[2].getDocument().addDocumentListener(documentListener);
listAreas[3] = new JTextArea(1, 1);
listAreas[3].setDocument(new UrlSegmentCleaner(this));
listAreas[3].getDocument().addDocumentListener(documentListener);
// The titled borders use the same message keys that layoutComponents applies again later.
listBorders = new TitledBorder[4];
listBorders[0] = BorderFactory.createTitledBorder(
	Messages.text(418));
listBorders[1] = BorderFactory.createTitledBorder(
	Messages.text(486));
listBorders[2] = BorderFactory.createTitledBorder(
	Messages.text(78));
listBorders[3] = BorderFactory.createTitledBorder(
	Messages.text(490));
}


/**
 * Only historyCheck reports to this class, because it gates historyDetailCheck and tab 1.
 * historyOptions is constructed with this panel.
 */
private final void createHistoryControls() {
historyCheck = new JCheckBox();
historyCheck.addActionListener(this);
historyDetailCheck = new JCheckBox();
historyDetailCheck.addActionListener(changeListener);
historyOptions = new FilePanel(this);
}


/**
 * Builds tab 2's link marking and span controls. In both groups a fixed label shows a preset style
 * attribute for the first option, and for the second option the editable field sits between labels
 * reading style=" and ".
 */
private final void createCacheControls() {
cacheInnerPanel = new LabeledSeparatorPanel();
cacheStyleLabel = new JLabel(
	"style=\"cursor:crosshair;color:#1fb53b;text-decoration:underline;\""
);
cacheStyleLabel2 = new JLabel(
	"style=\""
);
cacheSuffixLabel = new JLabel(
	"\""
);
sessionInnerPanel = new LabeledSeparatorPanel();
sessionTimeLabel = new JLabel("style=\"background-color:#99ccee;\"");
sessionTimeLabel2 = new JLabel(
	"style=\""
);
sessionTimeLabel3 = new JLabel(
	"\""
);
cacheOuterPanel = new LabeledSeparatorPanel();
cacheOnCheck = new JCheckBox();
// Both marking checks and sessionCheck report to actionPerformed, since their state gates the
// style controls and the tab section.
cacheOnCheck.addActionListener(this);
cacheDiskCheck = new JCheckBox();
cacheDiskCheck.addActionListener(this);
sessionOuterPanel = new LabeledSeparatorPanel();
cacheButtons = super.createButtonGroup(2);
cacheButtons[0].addActionListener(changeListener);
cacheButtons[1].addActionListener(changeListener);
cacheSizeField = new JTextField(10);
cacheSizeField.getDocument().addDocumentListener(documentListener);
sessionCheck = new JCheckBox();
sessionCheck.addActionListener(this);
sessionModeButtons = super.createButtonGroup(2);
sessionModeButtons[0].addActionListener(changeListener);
sessionModeButtons[1].addActionListener(changeListener);
sessionTimeField = new JTextField(10);
sessionTimeField.getDocument().addDocumentListener(documentListener);
}


/**
 * The depth combo and urlFilterCheck report to this class because both gate other controls. The
 * follow buttons and the three filter sub-checks report only to the inherited changeListener.
 */
private final void createMarkerControls() {
markerLabel = new JLabel();
markerCombo = new ChoiceComboBox(
	Constants.FRETT_DEPTH_OPTIONS, 0);
markerCombo.addActionListener(this);
markerPanel = new LabeledSeparatorPanel();
frettPanel = new LabeledSeparatorPanel();
frettButtons = super.createButtonGroup(4);
frettButtons[0].addActionListener(changeListener);
frettButtons[1].addActionListener(changeListener);
frettButtons[2].addActionListener(changeListener);
frettButtons[3].addActionListener(changeListener);
urlFilterPanel = new LabeledSeparatorPanel();
urlFilterCheck = new JCheckBox();
urlFilterCheck.addActionListener(this);
urlFilterBlockCheck = new JCheckBox();
urlFilterBlockCheck.addActionListener(changeListener);
urlFilterAllowCheck = new JCheckBox();
urlFilterAllowCheck.addActionListener(changeListener);
urlFilterOtherCheck = new JCheckBox();
urlFilterOtherCheck.addActionListener(changeListener);
}


private final void createFtpControls() {
ftpPanel = new LabeledSeparatorPanel();
ftpCheck = new JCheckBox();
ftpCheck.addActionListener(this);
ftpHostField = new JTextField(10);
ftpHostField.getDocument().addDocumentListener(documentListener);
ftpPortField = new JTextField(5);
// The DigitsOnlyField is installed before the listener is added, so the listener lands on the
// document that collectSettings casts back. Its 21 matches getValueOr(21).
ftpPortField.setDocument(
	new DigitsOnlyField(21)
);
ftpPortField.getDocument().addDocumentListener(documentListener);
ftpPortLabel = new JLabel();
ftpPortLabel.setForeground(Color.black);
ftpPortLabel.addMouseListener(
	new FieldFocusListener(ftpPortField)
);
ftpFieldsPanel = new LabeledSeparatorPanel();
sessionButtons = super.createButtonGroup(3);
// All three FTP password buttons report to this class, so updateSessionFieldState can enable
// sessionField for the third.
for (int $a = 3; $a-- > 0; ) {
	sessionButtons[$a].addActionListener(this);
}
sessionField = new JTextField(10);
sessionField.getDocument().addDocumentListener(documentListener);
sessionLabel = new JLabel();
}


private final void createSslControls() {
sslDisableCheck = new JCheckBox();
sslDisableCheck.addActionListener(this);
sslOptionsPanel = new LabeledSeparatorPanel();
sslLabel = new JLabel();
sslCheck = new JCheckBox();
sslCheck.addActionListener(this);
sslCheck.setVerticalTextPosition(1);
sslHintLabel = new JLabel();
sslAltCheck = new JCheckBox();
sslAltCheck.addActionListener(this);
sslPortLabel = new JLabel();
sslPortField = new JTextField(5);
// Built with 8888, the same default that collectSettings passes to getValueOr for listenPort.
sslPortField.setDocument(
	new DigitsOnlyField(8888));
sslPortField.getDocument().addDocumentListener(
	documentListener);
sslPortLabel.addMouseListener(
	new FieldFocusListener(sslPortField));
httpsPanel = new LabeledSeparatorPanel();
httpsCheck = new JCheckBox();
httpsCheck.addActionListener(this);
httpsHostField = new JTextField(10);
httpsHostField.setText("");
httpsHostField.getDocument().addDocumentListener(documentListener);
httpsPortField = new JTextField(5);
// Built with 443, the default that collectSettings uses for httpsProxyPort.
httpsPortField.setDocument(
	new DigitsOnlyField(443));
httpsPortField.getDocument().addDocumentListener(documentListener);
httpsPortLabel = new JLabel();
httpsPortLabel.setForeground(Color.black);
httpsPortLabel.addMouseListener(new FieldFocusListener(httpsPortField));
}


/**
 * firstCombo and secondCombo report to this class, but actionPerformed has no branch for them, so
 * their events only reach the superclass handler.
 */
private final void createHttpControls() {
httpPanel = new LabeledSeparatorPanel();
httpCheck = new JCheckBox(null, null);
httpCheck.addActionListener(this);
httpHostField = new JTextField(10);
httpHostField.getDocument().addDocumentListener(documentListener);
httpPortField = new JTextField(5);
httpPortField.setDocument(new DigitsOnlyField(80));
httpPortField.getDocument().addDocumentListener(documentListener);
httpPortLabel = new JLabel();
httpPortLabel.setForeground(Color.black);
httpPortLabel.addMouseListener(new FieldFocusListener(httpPortField));
optionsPanel = new LabeledSeparatorPanel();
firstLabel = new JLabel();
// The items carry the values 0 and 1, while collectSettings and populateForm use the combo index.
// Because the items are listed in value order, the two agree.
firstCombo = new JComboBox(
	new IntervalModel(
		0,
		new ChoiceItem[]
			{
			new ChoiceItem(0, 630),
			new ChoiceItem(1, 168)
			}
		)
	);
// The row count equals the item count, so the popup lists every choice without a scrollbar.
firstCombo.setMaximumRowCount(2);
firstCombo.addActionListener(this);
secondLabel = new JLabel();
secondCombo = new JComboBox(
	new IntervalModel(
		0,
		new ChoiceItem[]
			{
			new ChoiceItem(0, 506),
			new ChoiceItem(1, 380),
			new ChoiceItem(2, 467)
			}
	)
);
secondCombo.setMaximumRowCount(3);
secondCombo.addActionListener(this);
authPanel = new LabeledSeparatorPanel();
authButtons = super.createButtonGroup(3);
authButtons[0].addActionListener(this);
authButtons[1].addActionListener(this);
authButtons[2].addActionListener(this);
authCheck = new JCheckBox(null, null);
authCheck.addActionListener(changeListener);
authField = new JTextField(10);
authField.getDocument().addDocumentListener(documentListener);
bypassPanel = new LabeledSeparatorPanel();
bypassLocalCheck = new JCheckBox(null, null);
bypassLocalCheck.addActionListener(changeListener);
bypassDomainCheck = new JCheckBox(null, null);
bypassDomainCheck.addActionListener(changeListener);
}


private final void createModeControls() {
modePanel = new LabeledSeparatorPanel();
modeButtons = super.createButtonGroup(2);
// Counts down from 1 to 0. A vertical text position of 1 is SwingConstants.TOP.
for (int $a = 2; $a-- > 0; ) {
	modeButtons[$a].addActionListener(this);
	modeButtons[$a].setVerticalTextPosition(
		1
);
}
modeLabel = new JLabel();
refreshLabel = new JLabel(
	AppIcons.icon(16));
timeoutLabel = new JLabel(
	AppIcons.icon(35));
// One shared array for both expiry combos, in milliseconds: 0, then 1, 5, 10 and 30 minutes, 1, 6
// and 12 hours, 1 day, 7 days, 28 days, and 3360 days (290304000000 / 86400000). The L suffix is
// required, because 2419200000 and 290304000000 exceed the int range. The two null slots are
// passed to the model as they are.
IntervalItem[] $v =
	{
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
refreshCombo = new TooltipComboBox(
	new IntervalModel(
		0,
		$v
	),
	473
);
// The row count is the array length, 14, with the null slots included.
refreshCombo.setMaximumRowCount($v.length);
refreshCombo.addActionListener(this);
timeoutCombo = new TooltipComboBox(
	new IntervalModel(
		0,
		$v
	),
	348
);
timeoutCombo.setMaximumRowCount($v.length);
timeoutCombo.addActionListener(this);
pollPanel = new LabeledSeparatorPanel();
pollCheck = new JCheckBox();
pollCheck.addActionListener(changeListener);
pollCheck.setVerticalTextPosition(1);
}


/**
 * Fills the tab panels from getTabPanel and the nested panels. Insets, weight, fill, anchor and
 * padding are set once before a run of add calls, so reordering setters and adds changes the
 * constraints those components get.
 */
public final void layoutPanels() {
super.layoutPanels();

modePanel.setInsets(0, 5, 0, 5);
modePanel.addComponentSpan(modeButtons[0], 0, 0, -1, 1);
modePanel.addComponentSpan(modeButtons[1], 0, 1, -1, 1);
modePanel.setInsets(10, 30, 10, 0);
modePanel.addComponentSpan(modeLabel, 0, 2, -1, 1);
modePanel.setWeight(0.0);
modePanel.setFill(0);
modePanel.setAnchor(17);
modePanel.setInsets(10, 30, 5, 0);
modePanel.addComponent(refreshLabel, 0, 3);
modePanel.setInsets(10, 0, 5, 0);
modePanel.addComponent(refreshCombo, 1, 3);
modePanel.setInsets(10, 40, 5, 0);
modePanel.addComponent(timeoutLabel, 2, 3);
modePanel.setInsets(10, 0, 5, 0);
modePanel.addComponent(timeoutCombo, 3, 3);
pollPanel.addComponent(pollCheck, 0, 3);
// Tab 0 holds the mode panel and, below it with weight 1.0, the poll panel.
GridBagPanel $p = super.getTabPanel(0);
$p.addComponent(modePanel, 0, 0);
$p.setWeight(1.0);
$p.addComponent(pollPanel, 0, 1);

httpPanel.setInsets(2, 5, 5, 5);
httpPanel.setWeight(0.0);
httpPanel.addComponent(httpCheck, 0, 0);
httpPanel.setWeight(1.0);
httpPanel.addComponent(httpHostField, 1, 0);
httpPanel.setWeight(0.0);
httpPanel.addComponent(httpPortLabel, 2, 0);
httpPanel.addComponent(httpPortField, 3, 0);
authPanel.setInsets(0, 4, 2, 5);
authPanel.setWeight(0.0);
authPanel.addComponentSpan(authButtons[0], 0, 0, -1, 1);
authPanel.addComponentSpan(authButtons[1], 0, 1, -1, 1);
authPanel.setInsets(0, 4, 2, 0);
authPanel.addComponent(authButtons[2], 0, 2);
authPanel.setInsets(2, 0, 2, 0);
authPanel.setWeights(1.0, 0.0);
authPanel.addComponent(authField, 1, 2);
authPanel.setPaddingXY(2, 25);
authPanel.addComponentSpan(authCheck, 0, 3, -1, 1);
bypassPanel.setInsets(0, 5, 2, 5);
bypassPanel.addComponent(bypassLocalCheck, 0, 0);
bypassPanel.addComponent(bypassDomainCheck, 0, 1);
optionsPanel.setWeight(0.0);
optionsPanel.setAnchor(17);
optionsPanel.setFill(0);
optionsPanel.setInsets(5, 0, 5, 5);
optionsPanel.addComponent(firstLabel, 0, 0);
optionsPanel.setPaddingXY(5, 0);
optionsPanel.addComponentSpan(firstCombo, 1, 0, -1, 1);
optionsPanel.setInsets(5, 0, 5, 5);
optionsPanel.addComponent(secondLabel, 0, 1);
optionsPanel.setPaddingXY(5, 0);
optionsPanel.addComponentSpan(secondCombo, 1, 1, -1, 1);
optionsPanel.setWeights(1.0, 0.0);
optionsPanel.setAnchor(10);
optionsPanel.setFill(2);
optionsPanel.addComponentSpan(authPanel, 0, 2, -1, 1);
optionsPanel.addComponentSpan(bypassPanel, 0, 3, -1, 1);
// Tab 6 holds the HTTP proxy row above the options panel, which nests authPanel and bypassPanel.
$p = super.getTabPanel(6);
$p.addComponent(httpPanel, 0, 0);
$p.setWeight(1.0);
$p.addComponent(optionsPanel, 0, 1);

httpsPanel.setInsets(2, 5, 5, 5);
httpsPanel.setWeight(0.0);
httpsPanel.addComponent(httpsCheck, 0, 0);
httpsPanel.setWeight(1.0);
httpsPanel.addComponent(httpsHostField, 1, 0);
httpsPanel.setWeight(0.0);
httpsPanel.addComponent(httpsPortLabel, 2, 0);
httpsPanel.addComponent(httpsPortField, 3, 0);
sslOptionsPanel.setPadding(10);
sslOptionsPanel.addComponentSpan(sslDisableCheck, 0, 0, -1, 1);
sslOptionsPanel.addComponentSpan(sslLabel, 0, 1, -1, 1);
sslOptionsPanel.setWeights(1.0, 0.0);
sslOptionsPanel.setInsets(0, 20, 2, 5);
sslOptionsPanel.addComponentSpan(sslCheck, 0, 2, -1, 1);
sslOptionsPanel.setInsets(0, 40, 2, 5);
sslOptionsPanel.addComponentSpan(sslHintLabel, 0, 3, -1, 1);
sslOptionsPanel.setInsets(0, 20, 2, 5);
sslOptionsPanel.setWeights(1.0, 0.0);
sslOptionsPanel.addComponent(sslAltCheck, 0, 4);
sslOptionsPanel.setWeight(0.0);
sslOptionsPanel.addComponent(sslPortLabel, 1, 4);
sslOptionsPanel.addComponent(sslPortField, 2, 4);
sslOptionsPanel.setInsets(10, 20, 10, 10);
// The HTTPS proxy panel is nested in sslOptionsPanel, so it sits in tab 7 below the listen port
// row.
sslOptionsPanel.addComponentSpan(httpsPanel, 0, 5, -1, 1);
$p = super.getTabPanel(7);
$p.setWeight(1.0);
$p.addComponent(sslOptionsPanel, 0, 0);

ftpPanel.setPadding(5);
ftpPanel.setWeight(0.0);
ftpPanel.addComponent(ftpCheck, 0, 0);
ftpPanel.setWeight(1.0);
ftpPanel.addComponent(ftpHostField, 1, 0);
ftpPanel.setWeight(0.0);
ftpPanel.addComponent(ftpPortLabel, 2, 0);
ftpPanel.addComponent(ftpPortField, 3, 0);
ftpFieldsPanel.setPadding(5);
ftpFieldsPanel.setWeight(0.0);
ftpFieldsPanel.addComponent(sessionButtons[0], 0, 0);
// Fixed text and the License email sit beside the first two password buttons; the third is paired
// with the editable sessionField.
ftpFieldsPanel.addComponentSpan(
	new JLabel("MM3-WebAssistant@"), 1, 0, -1, 1
);
ftpFieldsPanel.addComponent(sessionButtons[1], 0, 1);
ftpFieldsPanel.addComponentSpan(
	new JLabel(License.info.getEmail()), 1, 1, -1, 1);
ftpFieldsPanel.addComponent(sessionButtons[2], 0, 2);
ftpFieldsPanel.setWeight(1.0);
ftpFieldsPanel.addComponent(sessionField, 1, 2);
ftpFieldsPanel.setWeight(0.0);
ftpFieldsPanel.addComponent(sessionLabel, 2, 2);
$p = super.getTabPanel(8);
$p.addComponent(ftpPanel, 0, 0);
$p.setWeight(1.0);
$p.addComponent(ftpFieldsPanel, 0, 1);

frettPanel.setPaddingXY(0, 5);
frettPanel.addComponentSpan(
	frettButtons[0], 0, 0, -1, 1);
frettPanel.addComponentSpan(
	frettButtons[1], 0, 1, -1, 1);
frettPanel.addComponentSpan(
	frettButtons[2], 0, 2, -1, 1);
frettPanel.addComponentSpan(
	frettButtons[3], 0, 3, -1, 1);
urlFilterPanel.setPaddingXY(0, 5);
urlFilterPanel.addComponentSpan(
	urlFilterCheck, 0, 0, -1, 1);
urlFilterPanel.setInsets(0, 20, 0, 5);
urlFilterPanel.addComponentSpan(
	urlFilterAllowCheck, 0, 1, -1, 1);
urlFilterPanel.addComponentSpan(
	urlFilterBlockCheck, 0, 2, -1, 1);
urlFilterPanel.addComponentSpan(
	urlFilterOtherCheck, 0, 3, -1, 1);
markerPanel.setPadding(10);
markerPanel.setWeight(0.0);
markerPanel.setAnchor(17);
markerPanel.setFill(0);
markerPanel.addComponent(markerLabel, 0, 0);
markerPanel.addComponent(markerCombo, 1, 0);
markerPanel.setWeights(1.0, 0.0);
markerPanel.setAnchor(17);
markerPanel.setFill(2);
markerPanel.addComponentSpan(frettPanel, 0, 1, -1, 1);
markerPanel.addComponentSpan(urlFilterPanel, 0, 2, -1, 1);
$p = super.getTabPanel(3);
$p.setWeight(1.0);
// markerPanel spans two columns in row 2 of tab 3, and it nests the follow and URL filter panels.
$p.addComponentSpan(markerPanel, 0, 2, 2, 1);

cacheInnerPanel.setPaddingXY(0, 10);
cacheInnerPanel.setWeight(0.0);
cacheInnerPanel.addComponent(cacheButtons[0], 0, 0);
cacheInnerPanel.setWeights(1.0, 0.0);
cacheInnerPanel.setPaddingXY(0, 2);
cacheInnerPanel.addComponentSpan(
	cacheStyleLabel, 1, 0, -1, 1);
cacheInnerPanel.setPaddingXY(0, 10);
cacheInnerPanel.setWeight(0.0);
cacheInnerPanel.addComponent(cacheButtons[1], 0, 1);
cacheInnerPanel.setPaddingXY(0, 2);
cacheInnerPanel.addComponent(cacheStyleLabel2, 1, 1);
cacheInnerPanel.setWeight(1.0);
cacheInnerPanel.addComponent(cacheSizeField, 2, 1);
cacheInnerPanel.setWeight(0.0);
cacheInnerPanel.addComponent(cacheSuffixLabel, 3, 1);
cacheOuterPanel.setPaddingXY(0, 10);
cacheOuterPanel.addComponentSpan(cacheOnCheck, 0, 0, -1, 1);
cacheOuterPanel.addComponentSpan(cacheDiskCheck, 0, 1, -1, 1);
cacheOuterPanel.setInsets(10, 10, 0, 0);
cacheOuterPanel.addComponentSpan(cacheInnerPanel, 0, 3, -1, 1);
sessionInnerPanel.setPaddingXY(0, 10);
sessionInnerPanel.setWeight(0.0);
sessionInnerPanel.addComponent(sessionModeButtons[0], 0, 0);
sessionInnerPanel.setWeights(1.0, 0.0);
sessionInnerPanel.setPaddingXY(0, 2);
sessionInnerPanel.addComponentSpan(
	sessionTimeLabel, 1, 0, -1, 1);
sessionInnerPanel.setPaddingXY(0, 10);
sessionInnerPanel.setWeight(0.0);
sessionInnerPanel.addComponent(sessionModeButtons[1], 0, 1);
sessionInnerPanel.setPaddingXY(0, 2);
sessionInnerPanel.addComponent(sessionTimeLabel2, 1, 1);
sessionInnerPanel.setWeights(1.0, 0.0);
sessionInnerPanel.addComponent(sessionTimeField, 2, 1);
sessionInnerPanel.setWeight(0.0);
sessionInnerPanel.addComponent(sessionTimeLabel3, 3, 1);
sessionOuterPanel.setPaddingXY(0, 10);
sessionOuterPanel.addComponentSpan(sessionCheck, 0, 0, -1, 1);
sessionOuterPanel.setInsets(10, 10, 0, 0);
sessionOuterPanel.addComponentSpan(sessionInnerPanel, 0, 2, -1, 1);
$p = super.getTabPanel(2);
$p.addComponent(cacheOuterPanel, 0, 0);
$p.setWeight(1.0);
$p.addComponent(sessionOuterPanel, 0, 1);

// Tab 1 shows a heading label, historyCheck, the indented detail check, and then the history panel
// filling the remaining space.
$p = super.getTabPanel(1);
$p.setWeight(0.0);
$p.setAnchor(18);
$p.setFill(2);
$p.setInsets(10, 10, 0, 10);
$p.addComponent(new JLabel(Messages.text(464)), 0, 0);
$p.addComponent(historyCheck, 0, 1);
$p.setInsets(0, 30, 20, 0);
$p.addComponent(historyDetailCheck, 0, 2);
$p.setWeight(1.0);
$p.setInsets(0, 20, 20, 20);
$p.setFill(1);
$p.setAnchor(10);
$p.addComponent(historyOptions.getPanel(), 0, 3);

listPanel.setWeights(1.0, 0.0);
listPanel.setFill(2);
listPanel.setAnchor(17);
listPanel.setPaddingXY(0, 5);
listPanel.addComponent(listButtons[0], 0, 0);
listPanel.addComponent(listButtons[1], 0, 1);
// A nested GridBagPanel holds the enable check, the mode buttons and a 2 by 2 grid of scroll
// panes. Each pane carries a border from listBorders, and those are the borders layoutComponents
// retitles.
$p = new GridBagPanel();
$p.setWeights(1.0, 0.0);
$p.setFill(2);
$p.setAnchor(17);
$p.addComponentSpan(listEnabledCheck, 0, 0, -1, 1);
$p.addComponentSpan(listPanel, 0, 1, -1, 1);
$p.setWeight(1.0);
$p.setFill(1);
$p.setAnchor(10);
JComponent $q;
($q = new JScrollPane(listAreas[0])).setBorder(listBorders[0]);
$q.setToolTipText(Messages.text(431));
$p.addComponent($q, 0, 2);
($q = new JScrollPane(listAreas[1])).setBorder(listBorders[1]);
$q.setToolTipText(
	Messages.text(594)
);
$p.addComponent($q, 1, 2);
($q = new JScrollPane(listAreas[2])).setBorder(listBorders[2]);
$q.setToolTipText(Messages.text(274)
);
$p.addComponent($q, 0, 3);
($q = new JScrollPane(listAreas[3])).setBorder(listBorders[3]);
$q.setToolTipText(
	Messages.text(7)
);
$p.addComponent($q, 1, 3);
GridBagPanel $t = super.getTabPanel(4);
$t.setWeight(1.0);
$t.setFill(1);
$t.addComponent($p, 0, 0);
// Tab 5 shows a heading, the enable check, a placed label and the scrolling custom list area.
$p = new GridBagPanel();
$p.setWeights(1.0, 0.0);
$p.addComponentSpan(new JLabel(Messages.text(280)), 0, 0, -1, 1);
$p.setPaddingXY(10, 0);
$p.addComponentSpan(customListCheck, 0, 1, -1, 1);
$p.setPadding(0);
JLabel $g = new JLabel();
super.placeComponentWithTip($g, 481, 81);
$p.addComponent($g, 0, 2);
$p.setWeight(1.0);
$p.setFill(1);
$p.setAnchor(10);
$p.addComponent(
	new JScrollPane(customListArea),
	0, 3
);
$t = super.getTabPanel(5);
$t.setWeight(1.0);
$t.setFill(1);
$t.addComponent($p, 0, 0);
}


/**
 * While eventsEnabled is false, the method returns before any update or the superclass handler
 * runs. Otherwise it matches the source by identity against the gating controls and runs the
 * update method for that group. It then always passes the event to super.actionPerformed,
 * including for sources with no branch, such as the expiry and HTTP option combos.
 */
public final void actionPerformed(ActionEvent $a) {
if (!this.eventsEnabled) {
	return;
}
Object $y = $a.getSource();
if (modeButtons[0] == $y || modeButtons[1] == $y) {
	updateModeState();
} else if (httpCheck == $y) {
	updateHttpState();
} else if (authButtons[0] == $y
	|| authButtons[1] == $y
	|| authButtons[2] == $y) {
	updateAuthState();
} else if (sslDisableCheck == $y
	|| sslAltCheck == $y
	|| sslCheck == $y
	|| httpsCheck == $y) {
	// Any of the four HTTPS-related checks recomputes the whole HTTPS section, because its
	// enabling depends on all four together.
	updateHttpsState();
} else if (ftpCheck == $y) {
	updateFtpState();
} else if (sessionButtons[0] == $y
	|| sessionButtons[1] == $y
	|| sessionButtons[2] == $y) {
	updateSessionFieldState();
} else if (markerCombo == $y) {
	updateFrettState();
} else if (urlFilterCheck == $y) {
	updateUrlFilterState();
} else if (cacheOnCheck == $y
	|| cacheDiskCheck == $y) {
	updateCacheState();
} else if (sessionCheck == $y) {
	updateSessionCheckState();
} else if (historyCheck == $y) {
	updateHistoryState();
} else if (listEnabledCheck == $y) {
	updateListState();
} else if (customListCheck == $y) {
	updateCustomListState();
}
super.actionPerformed($a);
}


/**
 * Enables the host and port fields only while httpCheck is selected, and grays disabled fields
 * with paleGray. When enabled, focus moves to the host field, and this also happens when
 * populateForm calls the method.
 */
private final void updateHttpState() {
boolean $a = httpCheck.isSelected();
httpHostField.setEnabled($a);
httpHostField.setBackground($a ? Color.white : paleGray);
httpPortLabel.setEnabled($a);
httpPortField.setEnabled($a);
httpPortField.setBackground(
	$a ? Color.white : paleGray);
if ($a) {
	httpHostField.grabFocus();
}
}


/**
 * Follows the same pattern as updateHttpState, for the FTP proxy host and port.
 */
private final void updateFtpState() {
boolean $a = ftpCheck.isSelected();
ftpHostField.setEnabled($a);
ftpHostField.setBackground($a ? Color.white : paleGray);
ftpPortLabel.setEnabled($a);
ftpPortField.setEnabled($a);
ftpPortField.setBackground(
	$a ? Color.white : paleGray);
if ($a) {
	ftpHostField.grabFocus();
}
}


/**
 * sessionField is editable and takes focus only while the third password button is selected.
 */
private final void updateSessionFieldState() {
boolean $a = sessionButtons[2].isSelected();
sessionField.setEnabled($a);
sessionField.setBackground($a ? Color.white : paleGray);
if ($a) {
	sessionField.grabFocus();
}
}


/**
 * Uses sslDisableCheck d, sslAltCheck a, sslCheck t and httpsCheck h. sslCheck, sslHintLabel and
 * sslAltCheck need not d. The listen port needs not d and a. Tab 7's section, httpsCheck and
 * httpsPanel need not d and a-or-t, and the proxy host and port also need h. Example: d off, a
 * off, t on and h off leave the section and httpsCheck enabled, but the proxy fields gray.
 */
private final void updateHttpsState() {
boolean $a;
$a = !sslDisableCheck.isSelected();
sslCheck.setEnabled($a);
sslHintLabel.setEnabled($a);
sslAltCheck.setEnabled($a);
$a = !sslDisableCheck.isSelected() && sslAltCheck.isSelected();
sslPortLabel.setEnabled($a);
sslPortField.setEnabled($a);
sslPortField.setBackground($a ? Color.white : paleGray);
if ($a) {
	sslPortField.grabFocus();
}
$a = !sslDisableCheck.isSelected();
if ($a) {
	$a = sslAltCheck.isSelected() || sslCheck.isSelected();
}
super.setSectionEnabled(7, 56, $a);
$a = !sslDisableCheck.isSelected();
if ($a) {
	$a = sslAltCheck.isSelected() || sslCheck.isSelected();
}
httpsCheck.setEnabled($a);
// $b keeps the section condition, because $a is narrowed by httpsCheck next while httpsPanel
// follows the wider condition.
boolean $b = $a;
if ($a) {
	$a = httpsCheck.isSelected();
}
httpsHostField.setEnabled($a);
httpsHostField.setBackground($a ? Color.white : paleGray);
httpsPortLabel.setEnabled($a);
httpsPortField.setEnabled($a);
httpsPortField.setBackground($a ? Color.white : paleGray);
if ($a) {
	httpsHostField.grabFocus();
}
httpsPanel.setEnabled($b);
}


/**
 * The style controls depend only on the two marking checks. The tab section also counts
 * sessionCheck, through updateAnyCacheState.
 */
private final void updateCacheState() {
boolean $a = cacheOnCheck.isSelected() ||
	cacheDiskCheck.isSelected();
cacheButtons[0].setEnabled($a);
cacheButtons[1].setEnabled($a);
cacheSizeField.setEnabled($a);
cacheSizeField.setBackground(
	$a ? Color.white : paleGray
	);
cacheStyleLabel.setEnabled($a);
cacheStyleLabel2.setEnabled($a);
cacheSuffixLabel.setEnabled($a);
cacheInnerPanel.setEnabled($a);
updateAnyCacheState();
}


/**
 * Shared by updateCacheState and updateSessionCheckState, so tab 2's section stays enabled while
 * any of its three checks is on, whichever group changed.
 */
private final void updateAnyCacheState() {
boolean $a = cacheOnCheck.isSelected() ||
	cacheDiskCheck.isSelected() ||
	sessionCheck.isSelected();
super.setSectionEnabled(2, 41, $a);
}


/**
 * Both mode buttons, all four list areas and tab 4's section follow listEnabledCheck.
 */
private final void updateListState() {
boolean $a = listEnabledCheck.isSelected();
listPanel.setEnabled($a);
listButtons[0].setEnabled($a);
listButtons[1].setEnabled($a);
listAreas[0].setEnabled($a);
listAreas[0].setBackground($a ? Color.white : paleGray);
listAreas[1].setEnabled($a);
listAreas[1].setBackground($a ? Color.white : paleGray);
listAreas[2].setEnabled($a);
listAreas[2].setBackground($a ? Color.white : paleGray);
listAreas[3].setEnabled($a);
listAreas[3].setBackground($a ? Color.white : paleGray);
super.setSectionEnabled(4, 54, $a);
}


/**
 * The custom list area and tab 5's section follow customListCheck.
 */
private final void updateCustomListState() {
boolean $a = customListCheck.isSelected();
customListArea.setEnabled($a);
customListArea.setBackground(
	$a ? Color.white : paleGray
);
super.setSectionEnabled(5, 55, $a);
}


/**
 * historyDetailCheck and tab 1's section follow historyCheck; historyOptions is not touched
 * directly here.
 */
private final void updateHistoryState() {
boolean $a = historyCheck.isSelected();
historyDetailCheck.setEnabled($a);
super.setSectionEnabled(1, 40, $a);
}


/**
 * The span mode buttons, the field and its three labels follow sessionCheck, and then the shared
 * tab 2 state is recomputed.
 */
private final void updateSessionCheckState() {
boolean $a = sessionCheck.isSelected();
sessionModeButtons[0].setEnabled($a);
sessionModeButtons[1].setEnabled($a);
sessionTimeField.setEnabled($a);
sessionTimeField.setBackground($a ? Color.white : paleGray);
sessionTimeLabel.setEnabled($a);
sessionTimeLabel2.setEnabled($a);
sessionTimeLabel3.setEnabled($a);
sessionInnerPanel.setEnabled($a);
updateAnyCacheState();
}


/**
 * The sub-checks need a depth above zero and urlFilterCheck cleared. Example: depth 0 disables
 * them regardless of the check, depth 2 with urlFilterCheck selected disables them, and depth 2
 * with it clear enables them.
 */
private final void updateUrlFilterState() {
boolean $a = ((IntComboModel)
	markerCombo.getModel())
	.getSelectedValue() > 0 &&
	!urlFilterCheck.isSelected();
urlFilterBlockCheck.setEnabled($a);
urlFilterAllowCheck.setEnabled($a);
urlFilterOtherCheck.setEnabled($a);
}


/**
 * A depth above zero enables tab 3's section, the follow buttons and urlFilterCheck. The
 * sub-checks are left to updateUrlFilterState, because they also depend on urlFilterCheck.
 */
private final void updateFrettState() {
boolean $a = ((IntComboModel)
	markerCombo.getModel())
	.getSelectedValue() > 0;
super.setSectionEnabled(3, 46, $a);
frettButtons[0].setEnabled($a);
frettButtons[1].setEnabled($a);
frettButtons[2].setEnabled($a);
frettButtons[3].setEnabled($a);
frettPanel.setEnabled($a);
urlFilterCheck.setEnabled($a);
updateUrlFilterState();
urlFilterPanel.setEnabled($a);
}


/**
 * The expiry labels and combos are usable only in the enabled mode, and tab 0's icon switches
 * between AppIcons 58 and 59 to match.
 */
private final void updateModeState() {
boolean $a = modeButtons[1].isSelected();
refreshLabel.setEnabled($a);
refreshCombo.setEnabled($a);
timeoutLabel.setEnabled($a);
timeoutCombo.setEnabled($a);
tabs.setIconAt(0,
	AppIcons.icon(
		$a ? 58 : 59
	)
);
}


/**
 * The user agent suffix check and field are usable and focused only for the third auth button.
 */
private final void updateAuthState() {
boolean $a = authButtons[2].isSelected();
authCheck.setEnabled($a);
authField.setEnabled($a);
authField.setBackground($a ? Color.white : paleGray);
if ($a) {
	authField.grabFocus();
}
}


/**
 * Builds the help anchor from the selected tab, in the same 0 to 8 order as the tab panels. Any
 * other index leaves the bare page name with a trailing # and no anchor.
 */
public final void showHelp() {
String $a = "surfSet.html#";
switch(tabs.getSelectedIndex()) {
	case 0 : $a += "surfMode"; break;
	case 1 : $a += "cache"; break;
	case 2 : $a += "marker"; break;
	case 3 : $a += "frett"; break;
	case 4 : $a += "urlFilter"; break;
	case 5 : $a += "session"; break;
	case 6 : $a += "http"; break;
	case 7 : $a += "https"; break;
	case 8 : $a += "ftp"; break;
}
WebAssistant.openUrl(
	AppState.pageUrl($a)
);
}


/**
 * Collects the form into the scratch settings object, snapshots it, and returns what the combo
 * model's addSurfSet returns. checkSettings later collects into this same instance.
 */
public final Object buildSettings() {
collectSettings(settings);
settings.saveSnapshot();
return ((SurfSetComboModel)
	super.surfSetModel
	).addSurfSet(settings);
}


public final void saveSettings(Object $s) {
ServerConfig $a = (ServerConfig) $s;
// The delete uses $a.name before collectSettings calls setName with the edited name field, so the
// file removed is the one for the name the object held on entry.
deleteSettingsFile($a.name);
collectSettings($a);
$a.saveSnapshot();
// at least one of these https options must stay selected
if (!$a.httpsOff
	&& !$a.httpsTransform
	&& !$a.sslServerEnabled) {
	// When none of the three options is set, httpsOff is forced on in both the object and the
	// check box, with eventsEnabled cleared around the change. updateHttpsState then grays the
	// dependent controls.
	this.eventsEnabled = false;
	$a.httpsOff = true;
	sslDisableCheck.setSelected(true);
	updateHttpsState();
	this.eventsEnabled = true;
}
// The object is written only after that correction. AppState.knownFiles then takes historyOptions'
// list files, and AppState.refresh runs.
new SurfSetWriter().write($a);
AppState.knownFiles =
	historyOptions.getListFiles();
AppState.refresh();
}


public final void removeSettings(Object $h) {
deleteSettingsFile(
	((ServerConfig) $h).name
);
}


/**
 * The path is AppState.appDir joined with surfSetDir, the name and .surfSet. The boolean returned
 * by File.delete is ignored, so a missing file raises no error.
 */
private final void deleteSettingsFile(String $s) {
new File(
	AppState.appDir,
	ConfigPaths.surfSetDir
		+ $s
		+ ".surfSet"
	).delete();
}


/**
 * After the inherited base load, restores the saved mode, poll, custom list and list flags with
 * eventsEnabled cleared. It then refreshes only the mode and list enabling.
 */
public final void loadSettings(Object $s) {
ServerConfig $a = (ServerConfig) $s;
super.loadSettingsBase($a);
this.eventsEnabled = false;
modeButtons[$a.savedEnabled ? 1 : 0].setSelected(true);
pollCheck.setSelected($a.savedRefreshEnabled);
customListCheck.setSelected(
	$a.cacheOptions.customListFlag
);
listEnabledCheck.setSelected($a.cacheOptions.listFlag);
updateModeState();
updateListState();
this.eventsEnabled = true;
}


/**
 * Overwrites the scratch settings with the form's values. It returns true if equalsSettings finds
 * $s equal to them, or if arraysDiffer reports that historyOptions.selectedFiles differs from its
 * list files; either one is enough.
 */
public final boolean checkSettings(Object $s) {
ServerConfig $a = (ServerConfig) $s;
collectSettings(settings);
return $a.equalsSettings(settings)
	|| new ValueComparator().arraysDiffer(
		historyOptions.selectedFiles,
		historyOptions.getListFiles()
	);
}


}
