/*
 * Shows a modal AWT dialog with a homepage button, one of two messages in a read-only text area,
 * and a language button. Index 0 of messages is English and index 1 is German; the starting index
 * comes from the user.language property. The language button flips the index, rebuilds the texts
 * and shows the dialog again. Closing the window ends the process with exitCode through
 * DialogExitListener.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  LocalizedDialog is a modal dialog that allows language toggling.
 */
public class LocalizedDialog extends Dialog implements ActionListener {
	// instance variables
	public int languageIndex = 0;
	public int exitCode;
	public Button homepageButton;
	public TextArea messageArea;
	public Button languageButton;
	public String homepageUrl;
	public String[] messages;

	/**
	 *  Create modal LocalizedDialog.
	 */
	public LocalizedDialog(int exitCode, String[] messages) {
		// A new hidden Frame serves as the owner, because the dialog is created without a parent
		// window.
		super(new Frame(), "MM3-WebAssistant Professional", true);
		this.exitCode = exitCode;
		this.messages = messages;
		// select German if it is the user's language
		try {
			// Only "de" selects German (1); a failing property read leaves English (0).
			languageIndex = "de".equals(System.getProperty("user.language")) ? 1 : 0;
		} catch (Exception ignored) {
		}
		addWindowListener(new DialogExitListener(this));
		homepageButton = new Button();
		homepageButton.setFont(new Font("Dialog", Font.BOLD, 14));
		homepageButton.addActionListener(this);
		// The area is sized at 22 rows by 62 columns, which gives pack its preferred size.
		messageArea = new TextArea(22, 62);
		messageArea.setFont(new Font("Dialog", Font.PLAIN, 12));
		messageArea.setBackground(Color.white);
		messageArea.setForeground(Color.red);
		messageArea.setEditable(false);
		languageButton = new Button();
		languageButton.setFont(new Font("Dialog", Font.BOLD, 14));
		languageButton.addActionListener(this);
		setLayout(new BorderLayout());
		add(BorderLayout.NORTH, homepageButton);
		add(BorderLayout.CENTER, messageArea);
		add(BorderLayout.SOUTH, languageButton);
		// Because the dialog is modal, the showCentered call that follows blocks the constructor
		// until the dialog is hidden or the process exits.
		refreshContent();
		showCentered();
	}

	/**
	 *  Create message to display - multilanguage.
	 */
	private final void refreshContent() {
		// store url according to selected language
		homepageUrl = new StringBuffer().append("http://www.toolvendor-").append(languageIndex == 1 ? "de" : "com").append(".example/WebAssistant/").toString();
		// update homepage button
		homepageButton.setLabel(new StringBuffer("Homepage ").append(homepageUrl).toString());
		// messages must hold at least two entries, one for each language index.
		messageArea.setText(messages[languageIndex]);
		// The label names the other language, the one the button switches to.
		languageButton.setLabel(languageIndex == 1 ? "Englisch (English)" : "German (Deutsch)");
		Messages.logText(new StringBuffer().append(homepageUrl).append("\r\n").append(messages[languageIndex]).toString());
	}

	/**
	 *  Displays homepage or changes language.
	 */
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (languageButton == source) {
			// Flips between 0 and 1.
			languageIndex = languageIndex == 1 ? 0 : 1;
			refreshContent();
			// The dialog is packed and centered again, because the new text can change its size.
			showCentered();
		} else if (homepageButton == source) {
			ExecBridge.execute(null, homepageUrl);
		}
	}

	/**
	 *  Show Dialog.
	 */
	private final void showCentered() {
		pack();
		Dimension dimension = getSize();
		Dimension dimension2 = getToolkit().getScreenSize();
		// Centers the dialog: on a 1280x1024 screen a 500x400 dialog gets x = 640 - 250 = 390 and
		// y = 512 - 200 = 312.
		int x = (dimension2.width >> 1) - (dimension.width >> 1);
		int y = (dimension2.height >> 1) - (dimension.height >> 1);
		setLocation(x, y);
		setVisible(true);
	}

}
