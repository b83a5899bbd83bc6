/*
 * Keeps list items in comparator order and inserts each new item at its binary-search position. It
 * skips any item the comparator finds equal to one already present.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

public class SortedListModel extends AbstractItemListModel {

  //fields
  public Comparator comparator;

  public SortedListModel( List items, Comparator comparator ) {
    super( 0 );
    this.comparator = comparator;
    super.setItems( items );
  }

  /**
   * The list must be non-null and already sorted. Returns the insertion index, or -1 for a
   * duplicate. For items 2, 5 and 9, adding 6 gives a search result of -3 and an index of 2.
   */
  public final int addSorted( Object item ) {
    int index;
    if( ( index = binarySearch( item ) ) < 0 ) {
      index = -( index ) - 1;
      items.add( index, item );
      super.fireIntervalAdded( index, index );
      return index;
    }

    return -1;
  }

  private int binarySearch( Object item ) {
    int lo = 0;
    int hi = items.size( ) - 1;

    while( lo <= hi ) {
      int mid = ( lo + hi ) >> 1;
      Object midVal = items.get( mid );
      int result = comparator.compare( midVal, item );
      if( result < 0 ) {
        lo = mid + 1;
      }
      else if( result > 0 ) {
        hi = mid - 1;
      }
      else {
        return mid;
      }
    }

    return -( lo + 1 );
  }
}
