/*
 * Shows two counts, the transferred kilobytes and a byte rate, all read during paint.
 * RepaintThread, started by the constructor, raises tickCount every five seconds and requests
 * repaints. After 24 ticks, paint moves the current byte count into totalBytes and restarts both
 * counters.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class StatsPanel
        extends JComponent
{
        public ProtocolState counter;
        public Dimension preferredSize;
        /**
         * Counts the five-second ticks since the last reset. It starts at 1, so the rate never
         * divides by zero.
         */
        public int tickCount;
        public long totalBytes;
        public LogState model;

        public StatsPanel(ProtocolState counter, LogState model)
        {
                preferredSize = new Dimension(190, 45);
                tickCount = 1;
                totalBytes = 0L;
                this.counter = counter;
                this.model = model;
                new RepaintThread(this).start();
        }

        public final Dimension getPreferredSize()
        {
                return preferredSize;
        }

        public final void paint(Graphics g)
        {
                int bytes = counter.getByteCount();
                g.drawString((new StringBuffer()).append(Integer.toString(counter.getCount())).append(Messages.text(225)).toString(), 5, 20);
                g.drawString((new StringBuffer()).append(Integer.toString(model.getCount())).append(Messages.text(67)).toString(), 5, 40);
                g.drawString((new StringBuffer()).append(Long.toString((totalBytes + bytes) / 1024L)).append(" K Byte").toString(), 110, 20);
                // For example, 20000 bytes at tickCount 4 shows 20000 / 20 = 1000 Bytes/s. The KB
                // figure is (totalBytes + bytes) / 1024.
                g.drawString((new StringBuffer()).append(Integer.toString(bytes / (tickCount * 5))).append(" Bytes/s").toString(), 110, 40);
                if(tickCount >= 24)
                {
                    totalBytes += bytes;
                    resetTickCount();
                    counter.resetByteCount();
                }
        }

        public final void resetTickCount()
        {
                tickCount = 1;
        }
}
