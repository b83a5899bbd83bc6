package unnamed;

/**
 * The traffic counters of the main window's statistics: the requests the
 * proxy has answered and the bytes it has sent to the browser. The session
 * code counts; the statistics panel reads them every 5 seconds.
 */
public class ProtocolState {

    /**
     * Both counters are guarded by this object's lock, so other threads should read them through
     * the synchronized getters.
     */
    public int count = 0;

    public int byteCount = 0;

    public ProtocolState() {
    }

    // one request answered
    public final synchronized void increment() {
        count++;
    }

    // bytes sent to the browser
    public final synchronized void addBytes(int bytes) {
        byteCount += bytes;
    }

    public final synchronized int getCount() {
        return count;
    }

    public final synchronized int getByteCount() {
        return byteCount;
    }

    /**
     * Clears only the byte counter; the request count keeps running until reset().
     */
    public final synchronized void resetByteCount() {
        byteCount = 0;
    }

    public final synchronized void reset() {
        count = 0;
        byteCount = 0;
    }
}
