package unnamed;

/**
 *  An entry of a choice combo box: a value shown as a localised text.
 */
public class ChoiceItem {
    public int value;
    public int textKey;

    public ChoiceItem(int value, int textKey) {
        this.value = value;
        this.textKey = textKey;
    }

    public final int getValue() {
        return value;
    }

    public final String toString() {
        return Messages.text(textKey);
    }

    public final boolean equals(Object other) {
        return other instanceof ChoiceItem && ((ChoiceItem) other).value == value;
    }

    public final int hashCode() {
        return value;
    }
}
