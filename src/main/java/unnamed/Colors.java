package unnamed;

import java.awt.Color;

/**
 * The colours of the icon buttons and toggles of the main window (Metal grey).
 */
public class Colors {

    public static final Color background = new Color(204, 204, 204);

    public static final Color defaultBackground = new Color(204, 204, 204);

    public static final Color rolloverBackground = new Color(220, 220, 220);

    public static final Color selectedBackground = new Color(184, 184, 184);

    public static final Color selectedRolloverBackground = new Color(196, 196, 196);
}
