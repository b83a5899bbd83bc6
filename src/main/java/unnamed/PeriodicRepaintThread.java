/*
 * Runs a minimum-priority thread that never ends and repaints the main window about every ten
 * seconds. An interrupt only cuts one wait short.
 */
package unnamed;

public class PeriodicRepaintThread
				extends Thread
{

				public final MainWindow owner;

				public PeriodicRepaintThread(MainWindow window)
				{
								super("");
								owner = window;
								setPriority(1);
				}

				public final void run()
				{
					do
					{
						try
						{
							Thread.sleep(10000L);
						}
						catch(InterruptedException interruptedexception) { }
						owner.repaint();
					} while(true);
				}
}
