package unnamed;

public class RxLogCaretEndTask implements Runnable
{
        public final MainFrame2 owner;

        public RxLogCaretEndTask(MainFrame2 mainframe2)
        {
                owner = mainframe2;
        }

        public final void run()
        {
                owner.rxLog.setCaretPosition(owner.rxLog.getDocument().getLength());
        }
    }
