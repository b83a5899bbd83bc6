package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.JEditorPane;

/**
 * A page of the set-up wizard that only shows a text: the registration has
 * been sent, the licence has been imported, the set-up is complete, or the
 * licence agreement was declined.
 */
public class InfoPanel extends BasePanel {

    public JEditorPane editor;
    public int statusId, textId, nextTextId, target;
    public boolean skip;
    public String[] args;

    public InfoPanel(WizardFrame parent, int statusId, int textId, String[] args,
                     int nextTextId, int target, boolean skip) {
        super(parent);
        this.statusId = statusId;
        this.textId = textId;
        this.args = args;
        this.nextTextId = nextTextId;
        this.target = target;
        this.skip = skip;

        editor = createTextPane();

        // The text keeps its preferred size in the top-left corner. This is set before placeAt
        // because the constraints are read when the component is added.
        setFill(GridBagConstraints.NONE);
        setAnchor(GridBagConstraints.NORTHWEST);
        placeAt(editor, 0, 0);
    }

    public final void updateTexts() {
        // With args the text is formatted with them, otherwise it is used as is.
        editor.setText(args != null ? Messages.format(textId, args) : Messages.text(textId));
        parent.showStatus(statusId);
    }

    public final int getNextTextId() {
        return nextTextId;
    }

    public final boolean isSkipEnabled() {
        return skip;
    }

    public final int confirmStep(int direction) {
        // Direction 0 gives -1; any other direction gives target.
        return direction == 0 ? -1 : target;
    }
}
