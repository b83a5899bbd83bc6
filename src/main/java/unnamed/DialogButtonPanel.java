package unnamed;

/**
 *  The button row of the options dialog.
 */
public class DialogButtonPanel extends GridPanel2 {
    public DialogButtonPanel() {
        super();
    }
}
