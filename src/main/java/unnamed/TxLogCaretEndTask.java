package unnamed;

public class TxLogCaretEndTask implements Runnable
{

				public final MainFrame2 owner;

				public TxLogCaretEndTask(MainFrame2 mainframe2)
				{
								owner = mainframe2;
				}

				public final void run()
				{
								owner.txLog.setCaretPosition(owner.txLog.getDocument().getLength());
				}
}
