package unnamed;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The look of the set-up wizard: Metal with the program's own radio buttons.
 */
public class AppLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "MM3";
    }

    public String getID() {
        return "MM3";
    }

    public String getDescription() {
        return "MM3-WebAssistant";
    }

    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        table.put("RadioButtonUI", "de.mm3.plaf.jo.JoRadioButtonUI");
    }
}
