package unnamed;

public class PeriodicRepaintThread
				extends Thread
{

				public final MainFrame2 owner;

				public PeriodicRepaintThread(MainFrame2 mainframe2)
				{
								super("");
								owner = mainframe2;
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
