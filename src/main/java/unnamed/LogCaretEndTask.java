package unnamed;

public class LogCaretEndTask implements Runnable
{
        public final MainWindow owner;

        public LogCaretEndTask(MainWindow mainframe2)
        {
                owner = mainframe2;
        }

        public final void run()
        {
                owner.rxLog.setCaretPosition(owner.rxLog.getDocument().getLength());
        }
    }
