/*
 * Ticks a StatsPanel every five seconds forever at minimum priority. Each tick increments the
 * panel's tickCount, which the panel uses as elapsed time, and queues a repaint on the event
 * thread only while the panel is displayable.
 */
package unnamed;

import javax.swing.SwingUtilities;

public class RepaintThread
        extends Thread
{
        public final StatsPanel owner;

        public RepaintThread(StatsPanel statspanel)
        {
                super("");
                owner = statspanel;
                setPriority(1);
        }

        public final void run()
        {
            do
            {
                try
                {
                    Thread.sleep(5000L);
                }
                catch(InterruptedException interruptedexception)
                {
                    // An interrupt restarts the count, and the increment below makes it 2.
                    owner.tickCount = 1;
                }
                owner.tickCount++;
                if(owner.isDisplayable())
                    SwingUtilities.invokeLater(new RepaintTask(this));
            } while(true);
        }
    }
