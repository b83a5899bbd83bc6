/*
 * Shows a read-only text window filled by describe(): the time, heap use, the request, byte and
 * error counters when AppState holds them, and the live threads. The constructor starts a
 * low-priority daemon thread running run(), which rebuilds the text every 2 seconds on the Swing
 * event thread until closed becomes true.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The debug window of the main window: shows what the program is doing (its
 * threads, the traffic counters and the memory) and refreshes itself every
 * 2 seconds until it is closed.
 */
public class DebugFrame extends JFrame implements Runnable {

    public NoWrapTextPane textPane;

    /**
     * Written outside the feeder thread and read by its loop, so volatile makes the change visible
     * there; once it is true the refreshing stops.
     */
    public volatile boolean closed = false;

    public DebugFrame() {
        super("MM3-WebAssistant Debug");
        setIconImage(AppIcons.frameIcon);
        addWindowListener(new DebugFrameCloser(this));
        textPane = new NoWrapTextPane(this);
        textPane.setEditable(false);
        JScrollPane scroll = new JScrollPane(textPane);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, scroll);
        textPane.setText(describe());
        setSize(500, 400);
        setVisible(true);
        Thread feeder = new Thread(this, "DebugFrame");
        // A daemon thread does not keep the JVM alive after the other threads end.
        feeder.setDaemon(true);
        feeder.setPriority(Thread.MIN_PRIORITY);
        feeder.start();
    }

    public final void run() {
        while (!closed) {
            try {
                // An interrupt only cuts the sleep short; the loop goes on until closed is set.
                Thread.sleep(2000L);
            }
            catch (InterruptedException e) { }
            // Checked again after the sleep so a closed window gets no further update; setText
            // goes through invokeLater because Swing components are changed on the event thread.
            if (!closed)
                SwingUtilities.invokeLater(new Runnable() {public void run() {textPane.setText(describe());}});
        }
    }

    public final String describe() {
        StringBuffer sb = new StringBuffer(1000);
        Runtime rt = Runtime.getRuntime();
        sb.append("Time: ").append(new java.util.Date()).append('\n');
        sb.append("Memory: ").append((rt.totalMemory() - rt.freeMemory()) / 1024L)
          .append(" K used of ").append(rt.totalMemory() / 1024L).append(" K\n");
        if (AppState.protocolState != null)
            sb.append("Requests: ").append(AppState.protocolState.getCount())
              .append(", Bytes: ").append(AppState.protocolState.getByteCount()).append('\n');
        if (AppState.logState != null)
            sb.append("Errors: ").append(AppState.logState.getCount()).append('\n');
        // Ten spare slots because Thread.enumerate silently drops threads that do not fit, and
        // threads may start between the two calls; n is the count actually stored.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int n = Thread.enumerate(threads);
        sb.append("\nThreads: ").append(n).append('\n');
        for (int i = 0; i < n; i++) {
            sb.append("  ").append(threads[i].getName())
              .append(threads[i].isDaemon() ? " (daemon)" : "")
              .append(" priority ").append(threads[i].getPriority()).append('\n');
        }
        return sb.toString();
    }
}
