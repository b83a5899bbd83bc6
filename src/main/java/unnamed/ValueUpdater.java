package unnamed;

/**
 * Queued by ProgressPanel; copies the panel's value when run, not when queued.
 */
public class ValueUpdater implements Runnable {
    
    public final ProgressPanel panel;
    
    public ValueUpdater(ProgressPanel panel) {
        this.panel = panel;
    }
    
    public final void run() {
        panel.bar.setValue(panel.value);
    }
    
}
