package unnamed;

public class LogCaretEndTask implements Runnable
{
        public final MainFrame2 owner;

        public LogCaretEndTask(MainFrame2 mainframe2)
        {
                owner = mainframe2;
        }

        public final void run()
        {
                owner.rxLog.setCaretPosition(owner.rxLog.getDocument().getLength());
        }
    }
