package unnamed;

public class CaretScroller implements java.lang.Runnable {
    public final MainFrame2 frame;

    public CaretScroller(MainFrame2 window) {
        frame = window;
    }

    public final void run() {
        frame.errLog.setCaretPosition(frame.errLog.getDocument().getLength());
    }

}
