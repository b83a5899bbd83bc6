package unnamed;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * A page of the set-up wizard (WizardFrame). WizardFrame asks the page for its
 * texts and its buttons and tells it when it is shown and when the user goes
 * on: confirmStep(1) for "next", confirmStep(0) for "skip". confirmStep gives
 * -2 to stay on the page, -1 for the next page in the sequence, or the number
 * of the page to go to.
 */
public class BasePanel extends GridBagPanel {

    public final WizardFrame parent;

    public BasePanel(WizardFrame parent) {
        this.parent = parent;
        // A 10-pixel empty margin on every side.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /** a read-only HTML text pane, as the wizard's text pages show */
    public static final JEditorPane createTextPane() {
        JEditorPane editor = new JEditorPane();
        // Not opaque, so the page's background shows through the text.
        editor.setOpaque(false);
        editor.setContentType("text/html");
        editor.setBorder(BorderFactory.createEmptyBorder());
        editor.setEditable(false);
        return editor;
    }

    public boolean isScrollable() {
        return false;
    }

    public void onShown() {
    }

    // text of the "next" button
    public int getNextTextId() {
        // Id of a Messages text. Pages override it for their own label.
        return 700;
    }

    public boolean isToggleEnabled() {
        return true;
    }

    public void updateTexts() {
    }

    public boolean isSkipEnabled() {
        return true;
    }

    public boolean isNextEnabled() {
        return true;
    }

    /**
     * The default, -1, goes on to the next page for both "next" and "skip".
     */
    public int confirmStep(int direction) {
        return -1;
    }

    public final void setWeightX(double weightX) {
        this.weightX = weightX;
    }

    // gives a label, a button or a text component the text with this id
    public final void setComponentText(JComponent c, int id) {
        // The text is looked up even for component types that are then left unchanged.
        String text = Messages.text(id);
        if (c instanceof JLabel)
            ((JLabel) c).setText(text);
        else if (c instanceof AbstractButton)
            ((AbstractButton) c).setText(text);
        else if (c instanceof JTextComponent)
            ((JTextComponent) c).setText(text);
    }
}
