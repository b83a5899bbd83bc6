/*
 * Start-button handler that defers the start of indexing to a later turn of the Swing event queue
 * through StartIndexTask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class StartListener implements ActionListener {

  public final IndexerFrame frame;

  public StartListener(IndexerFrame frame) {
    this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
    SwingUtilities.invokeLater(new StartIndexTask(this));
  }
}
