package unnamed;

public class SecondLogCaretEndTask implements Runnable
{

				public final MainFrame2 owner;

				public SecondLogCaretEndTask(MainFrame2 mainframe2)
				{
								owner = mainframe2;
				}

				public final void run()
				{
								owner.txLog.setCaretPosition(owner.txLog.getDocument().getLength());
				}
}
