package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;

/**
 * The page of the set-up wizard that imports the key file: the button runs
 * StartupTask, which shows page 8 when the key file has been accepted.
 */
public class KeyImportPanel extends BasePanel implements ActionListener {

    public JEditorPane editor;
    public JButton importButton;

    public KeyImportPanel(Wizard parent) {
        super(parent);
        editor = createTextPane();

        importButton = new JButton("");
        importButton.addActionListener(this);

        setWeight(1.0, 0.0);
        setFill(0);
        setAnchor(18);
        placeAt(editor, 0, 0);
        setWeight(1.0, 1.0);
        setInsets(15, 0, 0, 0);
        placeAt(importButton, 0, 1);
    }

    public final void actionPerformed(ActionEvent e) {
        new StartupTask((Wizard) parent).run();
    }

    public final void updateTexts() {
        editor.setText(Messages.text(709));
        setComponentText(importButton, 536);
        parent.showStatus(708);
    }

    public final void onShown() {
        importButton.grabFocus();
    }
}
