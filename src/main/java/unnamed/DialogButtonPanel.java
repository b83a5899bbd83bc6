package unnamed;

/**
 *  The button row of the options dialog.
 */
public class DialogButtonPanel extends GridBagPanel {
    /**
     * Adds no components itself.
     */
    public DialogButtonPanel() {
        super();
    }
}
