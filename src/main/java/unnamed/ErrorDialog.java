/*
 * Builds and shows a Swing error dialog with three rows: a homepage button, a scrollable red
 * message area and a language toggle button. The private constructor stores the message source and
 * builds the layout, then calls refreshContent, which fills every text, logs the message and shows
 * the dialog centered. The toggle button flips the language in AppState and calls refreshContent
 * again, so every text follows the new language. Closing the window reaches closeDialog through
 * DialogCloseListener; it either ends the process or only disposes the dialog, depending on
 * exitOnClose.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 *  The error dialog: a message in red with the homepage button and a button that switches the language.
 */
public class ErrorDialog implements ActionListener {

	// instance variables
	public JDialog dialog;
	public JButton homepageButton;
	public JEditorPane messageArea;
	public JButton toggleButton;
	/**
	 * A value of -1 takes the text from messages, indexed by AppState.settings.mode; any other
	 * value is a key passed to Messages.
	 */
	public int messageIndex;
	/**
	 * Format arguments for messageIndex; null means the unformatted text for that key is shown.
	 */
	public String[] messageArgs;
	public String[] messages;
	public String homepageUrl;
	/**
	 * Also used as the modal flag, so a dialog that exits on close blocks its caller while it is
	 * visible.
	 */
	public boolean exitOnClose;

	private ErrorDialog(Window parent, boolean exitOnClose, String[] messages, int messageIndex, String[] messageArgs) {
		// save options and messages
		this.exitOnClose = exitOnClose;
		this.messages = messages;
		this.messageIndex = messageIndex;
		this.messageArgs = messageArgs;
		// create dialog
		if (parent == null) {
			// Without a parent a frame is created, so the JDialog always has an owner.
			parent = WebAssistant.createFrame();
		}
		// JDialog has separate constructors for Frame and Dialog owners, hence the type test.
		if (parent instanceof Frame) {
			dialog = new JDialog((Frame) parent, "MM3-WebAssistant Professional", exitOnClose);
		} else {
			dialog = new JDialog((Dialog) parent, "MM3-WebAssistant Professional", exitOnClose);
		}
		// Routes a window-close request to closeDialog, so the title-bar close button follows the
		// same exit rule as the rest of the class.
		dialog.addWindowListener(new DialogCloseListener(this));
		// create homepage button
		homepageButton = new JButton();
		homepageButton.setFont(new Font("Dialog", Font.BOLD, 16));
		homepageButton.addActionListener(this);
		// create message area
		messageArea = new JEditorPane();
		messageArea.setFont(new Font("Dialog", Font.PLAIN, 14));
		messageArea.setForeground(Color.red);
		messageArea.setEditable(false);
		messageArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 0));
		// create language button
		toggleButton = new JButton();
		toggleButton.setFont(new Font("Dialog", Font.BOLD, 14));
		toggleButton.addActionListener(this);
		// create panel
		GridBagPanel panel = new GridBagPanel();
		// row 0: homepage button
 		panel.setInsets(10, 10, 0, 10);
		// Row 0 keeps its preferred size and is centered horizontally.
		panel.setWeight(0.0);
		panel.setFill(GridBagConstraints.NONE);
		panel.setAnchor(GridBagConstraints.CENTER);
		panel.placeAt(homepageButton, 0, 0);
		// row 1: scrolled message area
		JComponent component = new JScrollPane(messageArea);
		component.setBorder(BorderFactory.createEmptyBorder());
		// The read-only pane and its scroll pane take the panel background, so the message blends
		// into the dialog.
		messageArea.setBackground(panel.getBackground());
		component.setBackground(panel.getBackground());
		panel.setInsets(0, 10, 0, 0);
		panel.setFill(GridBagConstraints.BOTH);
		// Weight 1.0 with BOTH fill gives the message row all of the extra space when the dialog
		// grows.
		panel.setWeight(1.0);
		panel.placeAt(component, 0, 1);
		// row 2: language button
		panel.setInsets(0, 10, 10, 10);
		panel.setFill(GridBagConstraints.NONE);
		// Row 2 gets weight 0.0 again, so only row 1 stretches.
		panel.setWeight(0.0);
		panel.placeAt(toggleButton, 0, 2);
		// setup dialog
		Container container = dialog.getContentPane();
		container.setLayout(new BorderLayout());
		container.add(BorderLayout.CENTER, panel);
		// fill in texts and show dialog
		refreshContent();
	}

	/**
	 *  Construct dialog.
	 */
	public ErrorDialog(Window parent, int identifier, String[] args, boolean exit) {
		// Passes null for messages, so identifier is a Messages key and args, if not null, are its
		// format arguments.
		this(parent, exit, null, identifier, args);
	}

	/**
	 *  Create message to display and show it.
	 */
	private final void refreshContent() {
		// store url of homepage
		homepageUrl = new StringBuffer().append("http://www.").append(AppState.domain()).append("/WebAssistant/").toString();
		// update homepage button
		homepageButton.setText(new StringBuffer("Homepage ").append(homepageUrl).toString());
		// choose language
		String value;
		if (messageIndex == -1) {
			value = messages[AppState.settings.mode];
		} else {
			if (messageArgs == null) {
				value = Messages.text(messageIndex);
			} else {
				value = Messages.format(messageIndex, messageArgs);
			}
		}
		// Trimming lets the "<html>" check match even when the text starts with whitespace.
		value = value.trim();
		// enable content type if available
		try {
			// The content type is chosen before setText, because setContentType replaces the
			// document that setText then fills.
			messageArea.setContentType(value.startsWith("<html>") ? "text/html" : "text/plain");
		} catch (Exception ignored) {
		}
		// The red foreground is applied again after the content-type change and before the text is
		// inserted.
		messageArea.setForeground(Color.red);
		messageArea.setText(value);
		// update language button
		toggleButton.setText(Messages.text(AppState.isGerman() ? 74 : 175));
		// scroll up the message area and log message
		messageArea.setCaretPosition(0);
		// The URL is logged first, followed by the message text.
		Messages.logText(new StringBuffer(homepageUrl).append("\r\n").toString());
		// For HTML content the document text is logged, which holds the rendered characters and
		// not the raw markup.
		if (messageArea.getDocument() instanceof HTMLDocument) {
			HTMLDocument htmlDocument = (HTMLDocument) messageArea.getDocument();
			try {
				Messages.logText(htmlDocument.getText(0, htmlDocument.getLength()));
			} catch (BadLocationException ignored) {
			}
		} else {
			Messages.logText(value);
		}
		// show message
		showCentered();
	}

	/**
	 *  handle url button presses or change language.
	 */
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (toggleButton == source) {
			// German switches to index 0 and any other language to 1, and then refreshContent
			// redraws all texts.
			AppState.setLanguage(AppState.isGerman() ? 0 : 1);
			refreshContent();
		} else if (homepageButton == source) {
			WebAssistant.openUrl(homepageUrl);
		}
	}

	/**
	 *  Closes dialog.
	 */
	public final void closeDialog() {
		// With exitOnClose the process ends with status 130 before dispose is reached; otherwise
		// only the dialog is disposed.
		if (exitOnClose) {
			System.exit(130);
		}
		dialog.dispose();
	}

	/**
	 *  Show Dialog.
	 */
	private final void showCentered() {
		dialog.pack();
		final int MAX_HEIGHT = 520;
		Dimension size = dialog.getSize();
		// Caps the packed height at 520 pixels and keeps the width; for example, a packed height
		// of 700 becomes 520, and the scroll pane lets the longer message scroll.
		if (size.height > MAX_HEIGHT) {
			dialog.setSize(size.width, MAX_HEIGHT);
			size = dialog.getSize();
		}
		// center message
		Dimension dimension = dialog.getToolkit().getScreenSize();
		// Shifting right by one halves each size: on a 1920x1080 screen a 600x520 dialog gets x =
		// 960 - 300 = 660 and y = 540 - 260 = 280.
		int x = (dimension.width >> 1) - (size.width >> 1);
		int y = (dimension.height >> 1) - (size.height >> 1);
		dialog.setLocation(x, y);
		dialog.setVisible(true);
	}
}
