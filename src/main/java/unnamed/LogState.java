package unnamed;

/**
 * Counts the requests that ended in an error since the last reset. The
 * status button of the main window (ProtocolIcon) turns red while it is not 0.
 */
public class LogState {

    public int count = 0;

    public LogState() {
    }

    // one request ended in an error
    public final synchronized void increment() {
        // synchronized: count++ is a read-modify-write and would lose updates without the lock.
        count++;
    }

    public final synchronized int getCount() {
        return count;
    }

    public final synchronized void reset() {
        count = 0;
    }
}
