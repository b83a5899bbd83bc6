package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;

public class SurfSetComboModel extends AbstractItemListModel implements ComboBoxModel {

  //fields
  public int selectedIndex;

  public SurfSetComboModel( ) {
    this( new ArrayList( ), 0 );
  }

  public SurfSetComboModel( List sets ) {
    // This constructor leaves selectedIndex at 0.
    super( 0 );
    super.setItems( sets );
  }

  public SurfSetComboModel( List sets, int index ) {
    this( sets );
    selectedIndex = index;
  }

  public final void insertItemAt( int index, Object aItem ) {
    items.add( index, aItem );
    //the selected set keeps its selection
    if( index <= selectedIndex && items.size( ) > 1 ) {
      selectedIndex++;
    }
    super.fireIntervalAdded( index, index );
  }

  public final int getSelectedIndex( ) {
    return selectedIndex;
  }

  public void setSelectedItem( Object item ) {
    int index;
    if( ( index = super.indexOfItem( item ) ) >= 0 ) {
      selectedIndex = index;
      // The -1,-1 range follows the Swing combo box convention for a selection change. An item not
      // in the list is ignored.
      super.fireContentsChanged( -1, -1 );
    }
  }

  public Object getSelectedItem( ) {
    // An out-of-range selectedIndex gives null.
    return super.getElementAt( selectedIndex );
  }

  /**
   * Appends or increments a "(n)" suffix until the name is free. If "Set" is taken you get "Set
   * (1)". If "Set (2)" is taken you get "Set (3)". "Set (x)" becomes "Set (x) (1)". A name
   * starting with "(" is never parsed.
   */
  private String uniqueName( String name ) {
    //name already in use?
    if( indexOfName( name ) != -1 ) {

      //try to discern number "(n)" from name unless there is none
      int loff = name.endsWith( ")" ) ? name.lastIndexOf( '(' ) : -1, count = 0;
      if( loff > 0 ) {
        String number = name.substring( loff + 1, name.length( ) - 1 );
        try {

          //...try to parse number and strip number to get base name
          count = Integer.parseInt( number );
          name = name.substring( 0, loff ).trim( );
        }
        catch( Exception e ) {
          //assume failure to parse number means no number present
        }
      }

      //increment the available label until there are no more matches
      String tmp;
      do {
        tmp = name + " (" + ++count + ")";
      }while( indexOfName( tmp ) != -1 );
      name = tmp;
    }

    return name;
  }

  public final ServerConfig addSurfSet( ServerConfig proxy ) {
    String unique;
    ServerConfig model;
    if( proxy != null ) {
      unique = uniqueName( proxy.toString( ) );
      // The copy is renamed so the given config keeps its own name.
      model = ( ServerConfig ) proxy.clone( );
      model.setName( unique );
    }
    else {
      unique = uniqueName( "Surf Set" );
      model = new ServerConfig( unique );
    }

    // When compareTo finds an equal entry, nothing is inserted, yet the new config is still
    // returned.
    insertSorted( model );
    return model;
  }

  //linear search for item with same name
  public final int indexOfName( Object item ) {
    if( items == null || item == null ) {
      return -1;
    }

    String name = item.toString( );
    int i = items.size( );
    while( --i >= 0 ) {

      //check for item with same name (case sensitive match)
      if( name.equals( items.get( i ).toString( ) ) ) {
        return i;
      }

    }

    //search exhausted
    return -1;
  }

  /**
   * Items must all be ServerConfig and kept sorted by compareTo. An equal entry stops the insert.
   */
  public final void insertSorted( Object item ) {
    ServerConfig proxy = ( ServerConfig ) item;

    int lo = 0;
    int hi = super.getSize( ) - 1;

    //binary search for the insertion point
    while( lo <= hi ) {
      int mid = ( lo + hi ) >> 1;
      int result = ( ( ServerConfig ) super.getElementAt( mid ) ).compareTo( proxy );
      if( result < 0 ) {
        lo = mid + 1;
      }
      else if( result > 0 ) {
        hi = mid - 1;
      }
      else {
        return;//same match found
      }
    }

    //insert item into exact lo point
    insertItemAt( lo, item );
  }
}
