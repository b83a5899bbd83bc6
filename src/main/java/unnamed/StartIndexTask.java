/*
 * Runnable that starts indexing on the listener's frame.
 */
package unnamed;

public class StartIndexTask implements Runnable {

  public final StartListener listener;

  public StartIndexTask(StartListener l) {
    this.listener = l;
  }

  public final void run() {
    listener.frame.startIndex();
  }
}
