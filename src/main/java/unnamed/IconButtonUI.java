package unnamed;

/**
 * The button UI the main window puts on its icon toggles and its online check box.
 */
public class IconButtonUI extends IconCheckBoxUI {

    public IconButtonUI() {
    }
}
