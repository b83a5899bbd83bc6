package unnamed;

public class UpdateRunnable implements Runnable {

  public final StartListener listener;

  public UpdateRunnable(StartListener l) {
    this.listener = l;
  }

  public final void run() {
    listener.frame.startIndex();
  }
}
