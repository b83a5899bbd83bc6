/*
 * Wraps a single progress bar. Value and maximum are stored in fields on the calling thread and
 * pushed to the bar later on the Swing event thread by ValueUpdater and MaximumUpdater. The
 * updaters read the fields when they run, so quick successive updates may show only the latest
 * value.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressPanel extends JPanel {
    
    public JProgressBar bar;
    public int value = 0;
    public int maximum = 0;
    
    public ProgressPanel() {
        this(false);
    }
    
    public ProgressPanel(boolean indeterminate) {
        bar = new JProgressBar();
        bar.setIndeterminate(indeterminate);
        
        setLayout(new BorderLayout());
        add(bar, BorderLayout.CENTER);
    }
    
    public final void setProgress(int value) {
        this.value = value;
        SwingUtilities.invokeLater(new ValueUpdater(this));
    }
    
    public final void increment() {
        setProgress(value + 1);
    }
    
    public final void setMaximum(int maximum) {
        // The stored value is reset, but no ValueUpdater is queued, so the bar keeps its old value
        // until the next setProgress.
        value = 0;
        this.maximum = maximum;
        SwingUtilities.invokeLater(new MaximumUpdater(this));
    }
    
    public final void step() {
        increment();
    }
    
    public final void setProgressMax(int maximum) {
        setMaximum(maximum);
    }
    
}
