/*
 * Moves the error log caret to the document end, so the newest error text is scrolled into view.
 */
package unnamed;

public class CaretScroller implements java.lang.Runnable {
    public final MainWindow frame;

    public CaretScroller(MainWindow window) {
        frame = window;
    }

    public final void run() {
        frame.errLog.setCaretPosition(frame.errLog.getDocument().getLength());
    }

}
