package unnamed;

/**
 * Queued by ProgressPanel; copies the panel's maximum when run, not when queued.
 */
public class MaximumUpdater implements Runnable {
    
    public final ProgressPanel panel;
    
    public MaximumUpdater(ProgressPanel panel) {
        this.panel = panel;
    }
    
    public final void run() {
        panel.bar.setMaximum(panel.maximum);
    }
    
}
