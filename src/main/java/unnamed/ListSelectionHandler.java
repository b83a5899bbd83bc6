/*
 * Guards list navigation: a finished selection change shows the new entry only if the owner
 * accepts pending edits, otherwise the selection at currentIndex is put back.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectionHandler implements ListSelectionListener {
  public final ExportSettings owner;

  
  public ListSelectionHandler( final ExportSettings owner ) {
  	this.owner = owner;
  }

  
	public final void valueChanged( final ListSelectionEvent e ) {
		if( owner.listenerEnabled && ! e.getValueIsAdjusting() ) {
  		if( owner.applyChanges( false ) ) {
  			owner.showEntry( owner.entryList.getSelectedIndex() );
  		} else {
	  		// Detached while restoring so the programmatic setSelectedIndex does not re-enter this
	  		// handler.
	  		owner.entryList.removeListSelectionListener( this );
	  		owner.entryList.setSelectedIndex( owner.currentIndex ); // alte Selektion wiederherstellen
	  		owner.entryList.addListSelectionListener( this );
  		}
  	}
  }
  
}
