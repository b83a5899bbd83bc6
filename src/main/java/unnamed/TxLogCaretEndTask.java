/*
 * Moves txLog's caret to the end of its document so the newest text is in view.
 */
package unnamed;

public class TxLogCaretEndTask implements Runnable
{

				public final MainWindow owner;

				public TxLogCaretEndTask(MainWindow window)
				{
								owner = window;
				}

				public final void run()
				{
								owner.txLog.setCaretPosition(owner.txLog.getDocument().getLength());
				}
}
