/*
 * On a button click, reloads the word lists for the selected level and prints their short-word
 * list under a heading in the cleared log.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StatsReportListener implements ActionListener {

  public final IndexerFrame frame;

  public StatsReportListener(IndexerFrame frame) {
    this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
    Log.clear();
    frame.applyLevel();
    Log.heading(Messages.text(120));
    Log.print(frame.wordLists.getShortWordList());
    Log.flush();
  }
}
