/*
 * Shows an int array in a combo box as decimal strings and keeps the selection as a plain int.
 * setSelectedItem parses the text that comes back from the box. setSelectedValue notifies
 * listeners with the index of the matching element. The stored selection does not have to be one
 * of the elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *  A combo box model over a fixed array of int values.
 */

public class IntComboModel implements ComboBoxModel {

    public int[] elements;

    public int selected;

    /**
     * Listeners are notified in the order they registered.
     */
    public transient List listeners = new ArrayList();

    public IntComboModel(int[] elements, int selected) {
        this.elements = elements;
        this.selected = selected;
    }

    public final void addListDataListener(ListDataListener listener) {
        this.listeners.add(listener);
    }

    public final void removeListDataListener(ListDataListener listener) {
        this.listeners.remove(listener);
    }

    public final void fireContentsChanged(int index0) {
        int size = this.listeners.size();
        if (size > 0) {
            ListDataEvent event = new ListDataEvent(this,
                    ListDataEvent.CONTENTS_CHANGED, index0, index0);
            for (int i = 0; i < size; i++) {
                ((ListDataListener) this.listeners.get(i))
                        .contentsChanged(event);
            }
        }
    }

    public final Object getElementAt(int index) {
        // Items are strings, so the box compares and shows text; getSelectedValue gives the raw
        // int.
        return Integer.toString(this.elements[index]);
    }

    public final Object getSelectedItem() {
        return Integer.toString(this.selected);
    }

    public final int getSelectedValue() {
        return this.selected;
    }

    public final int getSize() {
        return this.elements.length;
    }

    public final void setSelectedItem(Object value) {
        int v;
        try {
            // Non-numeric text, or a null value that makes toString throw, falls back to the first
            // element; an empty array would then throw.
            v = Integer.parseInt(value.toString());
        } catch (Exception e) {
            v = this.elements[0];
        }
        setSelectedValue(v);
    }

    public final void setSelectedValue(int value) {
        this.selected = value;
        // Scans from the end, so with duplicate values the last matching index is reported. If no
        // element matches, the value is still stored but no event fires.
        for (int i = this.elements.length; i-- > 0;) {
            if (this.elements[i] == value) {
                fireContentsChanged(i);
                break;
            }
        }
    }
}
