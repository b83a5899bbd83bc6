/*
 * Sets the enabled state of the frame's five input controls together; it is handed to invokeLater,
 * so the indexing thread can toggle them on the Swing event thread.
 */
package unnamed;

public class ButtonEnabler implements Runnable {

  public final boolean enabled;
  public final IndexerFrame frame;

  public ButtonEnabler(IndexerFrame frame, boolean enabled) {
    this.frame = frame;
    this.enabled = enabled;
  }

  public final void run() {
    frame.folderBox.setEnabled(enabled);
    frame.levelBox.setEnabled(enabled);
    frame.reportButton.setEnabled(enabled);
    frame.statsButton.setEnabled(enabled);
    frame.startButton.setEnabled(enabled);
  }
}
