/*
 * Presents a list of TableFileItem rows as a two-column Swing table: an editable Write checkbox
 * that marks the primary row, and a read-only path string. Edits, row replacement and removal
 * change the list and then send TableModelEvents to listeners in the order they registered.
 * Checking a row clears the previous primary flag and calls update on the settings object.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model for a list of file paths.
 */
public class PathTableModel implements TableModel {
  //utility
  public transient ArrayList listeners = new ArrayList( );

  //fields
  public List rows;
  /**
   * Read only when a row is checked, so it must be set through the two-argument constructor before
   * such an edit.
   */
  public ExportSettings config;

  //class loading
  public static Class
    booleanClass,
    stringClass;

  //ctor
  public PathTableModel( List items ) {
    rows = items;
  }

  public PathTableModel( List items, ExportSettings config ) {
    this( items );
    this.config = config;
  }

  /**
   * The old rows are announced as a DELETE over their full range before the list is swapped, then
   * the new rows as an INSERT. An empty or null list on either side sends no event for that side.
   */
  public final void setRows( List rows ) {
    if( this.rows != null && this.rows.size( ) > 0 ) {
      fireRowsUpdated( 0, this.rows.size( ) - 1 );//remove rows
    }

    this.rows = rows;

    if( this.rows != null && this.rows.size( ) > 0 ) {
      fireRowsInserted( 0, this.rows.size( ) - 1 );//add rows
    }
  }

  public final Object getRow( int row ) {
    return rows.get( row );
  }

  //=== table model iface methods ===
  public final int getRowCount( ) {
    if( rows == null ) {
      return 0;
    }

    return rows.size( );
  }

  public final void addTableModelListener( TableModelListener aListener ) {
    listeners.add( aListener );
  }

  public final void fireCellChanged( int changedRow, int changedCol ) {
    fireEvent( new TableModelEvent( this, changedRow, changedRow, changedCol ) );
  }

  private final void fireEvent( TableModelEvent event ) {
    int numListeners;
    if( ( numListeners = listeners.size( ) ) > 0 ) {
      for( int i = 0; i < numListeners; i++ ) {
        ( ( TableModelListener ) listeners.get( i ) ).tableChanged( event );
      }
    }
  }

  /**
   * Sends a DELETE event for the range across all columns; removeRow and setRows use it to report
   * removed rows.
   */
  public final void fireRowsUpdated( int fromRow, int toRow ) {
    fireEvent( new TableModelEvent( this, fromRow, toRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE ) );
  }

  public final void fireRowsInserted( int fromRow, int toRow ) {
    fireEvent( new TableModelEvent( this, fromRow, toRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT ) );
  }

  public final void removeTableModelListener( TableModelListener aListener ) {
    listeners.remove( aListener );
  }

  public static Class loadClass( String className ) {
    try {
      return Class.forName( className );
    }
    catch( ClassNotFoundException cnfe ) {
      throw new NoClassDefFoundError( cnfe.getMessage( ) );
    }
  }

  public final void removeRow( int index ) {
    rows.remove( index );
    fireRowsUpdated( index, index );
  }

  /**
   * A row index outside the list appends aValue as a new row instead of editing. For a three-row
   * list, index 3 adds row 3 and fires an INSERT for 3 to 3.
   */
  public final void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
    if( rowIndex < 0 || rowIndex >= rows.size( ) ) {
      rows.add( aValue );
      fireRowsInserted( rows.size( ) - 1, rows.size( ) - 1 );
      return;
    }

    TableFileItem item = ( TableFileItem ) rows.get( rowIndex );
    if( columnIndex == 0 ) {
      // Unchecking a box changes no flag; only setting it true moves the primary mark to this row.
      if( ( ( Boolean ) aValue ).booleanValue( ) ) {

        //remove prim flag for other primary item, if it exists
        int i = rows.size( );
        TableFileItem primItem;
        while( --i >= 0 ) {
          if( ( primItem = ( TableFileItem ) rows.get( i ) ).primary ) {
            primItem.primary = false;
            fireCellChanged( i, 0 );
            break;
          }
        }

        //set this row as primary row
        item.primary = true;
        config.update( );
      }

    }
    else {
      item.file = ( File ) aValue;
    }

    fireCellChanged( rowIndex, columnIndex );
  }

  public final boolean isCellEditable( int row, int column ) {
    if( column == 0 ) {
      return true;
    }
    else {
      return false;
    }
  }

  public final Object getValueAt( int rowIndex, int columnIndex ) {

    if( rows == null || rowIndex < 0 || rowIndex >= rows.size( ) ) {
      return ( String ) null;
    }

    TableFileItem item = ( TableFileItem ) rows.get( rowIndex );
    if( columnIndex == 0 ) {
      return new Boolean( item.primary );
    }

    return item.toString( );
  }

  public final String getColumnName( int column ) {
    if( column == 0 ) {
      return "Write";
    }

    return "Path";
  }

  public final int getColumnCount( ) {
    return 2;
  }

  /**
   * Each Class object is looked up once and cached in a static field. A missing class surfaces as
   * NoClassDefFoundError.
   */
  public final Class getColumnClass( int columnIndex ) {
    if( columnIndex == 0 ) {
      return booleanClass != null ? booleanClass : ( booleanClass = loadClass( "java.lang.Boolean" ) );
    }

    return stringClass != null ? stringClass : ( stringClass = loadClass( "java.lang.String" ) );
  }
}
