/*
 * Moves rxLog's caret to the end of its document so the newest text is in view.
 */
package unnamed;

public class RxLogCaretEndTask implements Runnable
{
        public final MainWindow owner;

        public RxLogCaretEndTask(MainWindow window)
        {
                owner = window;
        }

        public final void run()
        {
                owner.rxLog.setCaretPosition(owner.rxLog.getDocument().getLength());
        }
    }
