/*
 * On a button click, reloads the word lists for the selected level and prints their stop-word list
 * under a heading in the cleared log.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DetailReportListener implements ActionListener {

  public final IndexerFrame frame;

  public DetailReportListener(IndexerFrame frame) {
    this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
    Log.clear();
    frame.applyLevel();
    Log.heading(Messages.text(137));
    Log.print(frame.wordLists.getStopWordList());
    Log.flush();
  }
}
