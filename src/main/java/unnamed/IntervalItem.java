/*
 * Holds a reload interval in milliseconds, shown as the text of its key; items with equal
 * milliseconds are equal, whatever their key.
 */
package unnamed;

/**
 *  An entry of the reload-interval combo boxes: milliseconds shown as a localised text.
 */
public class IntervalItem {
    public long millis;
    public int textKey;

    public IntervalItem(long millis, int textKey) {
        this.millis = millis;
        this.textKey = textKey;
    }

    public final long getMillis() {
        return millis;
    }

    public final long getValue() {
        return millis;
    }

    public final long getInterval() {
        return millis;
    }

    public final String toString() {
        return Messages.text(textKey);
    }

    public final boolean equals(Object other) {
        return other instanceof IntervalItem && ((IntervalItem) other).millis == millis;
    }

    public final int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does.
        return (int) (millis ^ (millis >>> 32));
    }
}
