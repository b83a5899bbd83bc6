/*
 * Relays every kind of document change (insertion, removal and attribute change) to the owner's
 * inputChanged method, so each edit gets the same response.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentChangeHandler implements DocumentListener {
  public final ExportSettings owner;

  
  public DocumentChangeHandler( final ExportSettings owner ) {
  	this.owner = owner;
  }

  
  public final void insertUpdate( final DocumentEvent e ) {
  	owner.inputChanged();
  }


  public final void removeUpdate( final DocumentEvent e ) {
  	owner.inputChanged();
  }


  public final void changedUpdate( final DocumentEvent e ) {
  	owner.inputChanged();
  }
  
}
