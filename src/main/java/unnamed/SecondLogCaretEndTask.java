package unnamed;

public class SecondLogCaretEndTask implements Runnable
{

				public final MainWindow owner;

				public SecondLogCaretEndTask(MainWindow mainframe2)
				{
								owner = mainframe2;
				}

				public final void run()
				{
								owner.txLog.setCaretPosition(owner.txLog.getDocument().getLength());
				}
}
