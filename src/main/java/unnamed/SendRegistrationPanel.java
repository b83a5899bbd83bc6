package unnamed;

import java.awt.Cursor;
import java.awt.GridBagConstraints;

import javax.swing.JEditorPane;

/**
 * The page of the set-up wizard that sends the evaluation registration to the
 * vendor (License.sendRegistrationMail). It shows the data that will be sent;
 * "Send" sends them. On success the wizard goes on to page 4; on failure the
 * HTTP code or the error text goes into the wizard's registrationResult and the
 * registration options page (2) shows it.
 */
public class SendRegistrationPanel extends BasePanel {

    public JEditorPane editor;

    public SendRegistrationPanel(WizardFrame parent) {
        super(parent);
        editor = createTextPane();

        setFill(GridBagConstraints.NONE);
        setAnchor(GridBagConstraints.NORTHWEST);
        placeAt(editor, 0, 0);
    }

    public final void updateTexts() {
        RegistrationData info = License.info;
        StringBuffer sb = new StringBuffer(200);
        // Empty company and last-name lines are left out; the e-mail is always shown.
        if (info.getCompany().length() > 0)
            sb.append(info.getCompany()).append("<br>");
        if (info.getLastName().length() > 0)
            sb.append(Messages.text(info.isMr() ? 497 : 336)).append(' ')
              .append(info.getFullName()).append("<br>");
        sb.append(info.getEmail());
        editor.setText(Messages.format(705, sb.toString()));
        parent.showStatus(704);
    }

    public final int getNextTextId() {
        return 702;
    }

    public final int confirmStep(int direction) {
        // Direction 0, as sent by the skip button, sends nothing and returns -1.
        if (direction == 0)
            return -1;
        Object response;
        // The send blocks this thread, so a wait cursor is shown meanwhile.
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            response = new Integer(AppState.license.sendRegistrationMail(AppState.proxySettings));
        }
        catch (Exception e) {
            // A failure is stored as text: the exception message, or its toString() when the
            // message is null.
            response = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        // Restored on both paths, since the catch swallows the exception.
        parent.setCursor(Cursor.getDefaultCursor());
        // Holds either the HTTP code as an Integer or the error text; page 2 shows it.
        parent.registrationResult = response;
        // Only HTTP 200 counts as success; any other code or an error goes back to page 2.
        if (response instanceof Integer && ((Integer) response).intValue() == 200)
            return 4;
        return 2;
    }
}
