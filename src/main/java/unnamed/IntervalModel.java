package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ComboBoxModel;

/**
 *  A combo box model over a fixed array of items; null entries are separators and cannot be selected.
 */
public class IntervalModel extends AbstractItemListModel implements ComboBoxModel {
    public Object selected;

    public IntervalModel(int selectedIndex, Object[] elements) {
        super();
        items = new ArrayList(Arrays.asList(elements));
        selected = getElementAt(selectedIndex);
    }

    public final Object getSelectedItem() {
        return selected;
    }

    public final void setSelectedItem(Object item) {
        if (item == null) return;
        selected = item;
        fireContentsChanged(-1, -1);
    }

    public final int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) != null && items.get(i).equals(item)) return i;
        return -1;
    }
}
