/*
 * Relays each action event to the shared ExportSettings owner by calling its inputChanged method,
 * with no other handling.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionHandler implements ActionListener {
  public final ExportSettings owner;

  
  public ActionHandler( final ExportSettings owner ) {
  	this.owner = owner;
  }

  
	public final void actionPerformed( final ActionEvent e ) {
		owner.inputChanged();
  }
  
}
