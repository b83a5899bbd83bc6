/*
 * Backs a Swing list with a replaceable java.util.List and tells registered ListDataListeners
 * about each change. Each mutator changes the list first and then calls the matching fire method
 * with the affected index range, so listeners see the new contents when they are told. A null list
 * reads as empty in the size and lookup methods.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class AbstractItemListModel implements ListModel {

  //utility
  public transient ArrayList listeners = new ArrayList();
  public List items;

  public AbstractItemListModel( ) {
  }

  public AbstractItemListModel( int ignored ) {
    this( );
  }

  public final void addListDataListener( ListDataListener l ) {
    listeners.add( l );
  }

  public final void removeListDataListener( ListDataListener l ) {
    listeners.remove( l );
  }

  public final void fireContentsChanged( int index0, int index1 ) {
    int size;
    if( ( size = listeners.size() ) > 0 ) {
      ListDataEvent event = new ListDataEvent( this, ListDataEvent.CONTENTS_CHANGED, index0, index1 );
      for( int i = 0; i < size; i++ ) {
        ( ( ListDataListener ) listeners.get( i ) ).contentsChanged( event );
      }
    }
  }

  public final void fireIntervalAdded( int index0, int index1 ) {
    int size;
    if( ( size = listeners.size() ) > 0 ) {
      ListDataEvent event = new ListDataEvent( this, ListDataEvent.INTERVAL_ADDED, index0, index1 );
      for( int i = 0; i < size; i++ ) {
        ( ( ListDataListener ) listeners.get( i ) ).intervalAdded( event );
      }
    }
  }

  public final void fireIntervalRemoved( int index0, int index1 ) {
    int size;
    if( ( size = listeners.size() ) > 0 ) {
      ListDataEvent event = new ListDataEvent( this, ListDataEvent.INTERVAL_REMOVED, index0, index1 );
      for( int i = 0; i < size; i++ ) {
        ( ( ListDataListener ) listeners.get( i ) ).intervalRemoved( event );
      }
    }
  }

  public final void fireItemChanged( int index ) {
    fireContentsChanged( index, index );
  }

  public final List getItems() {
    return items;
  }

  /**
   * Passing the list already held does nothing. Otherwise the previous list is emptied in place
   * and its removal is announced. The new list is then announced as one added interval: a
   * five-item list gives 0 to 4, and an empty or null list fires nothing.
   */
  public final void setItems( List items ) {
    if( items == this.items ) {
      return;
    }

    clearItems();
    this.items = items;

    int size;
    if( ( size = ( this.items == null ? 0 : this.items.size() ) ) > 0 ) {
      fireIntervalAdded( 0, size - 1 );
    }
  }

  public final void clearItems() {
    int size;
    if( ( size = ( items == null ? 0 : items.size() ) ) > 0 ) {
      items.clear();
      fireIntervalRemoved( 0, size - 1 );
    }
  }

  /**
   * Returns false only when no list is set. An index outside the list raises the list's exception
   * before any event fires.
   */
  public final boolean removeItemAt( int index ) {
    if( items != null ) {
      items.remove( index );
      fireIntervalRemoved( index, index );
      return true;
    }

    return false;
  }

  public final int indexOfItem( Object item ) {
    return items != null ? items.indexOf( item ) : -1;
  }

  public final Object getElementAt( int index ) {
    return items != null && index >= 0 && index < items.size() ? items.get( index ) : null;
  }

  public final int getSize() {
    return ( items == null ? 0 : items.size() );
  }
}
