/*
 * A Runnable posted by RepaintThread that repaints the thread's StatsPanel, so the repaint runs on
 * the event thread.
 */
package unnamed;

public class RepaintTask
        implements Runnable
    {
        public final RepaintThread owner;

        public RepaintTask(RepaintThread repaintthread)
        {
                owner = repaintthread; 
        }

        public final void run()
        {
                owner.owner.repaint();
        }
    }
