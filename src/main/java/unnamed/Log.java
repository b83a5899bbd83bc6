package unnamed;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The indexer's log pane: static, appended to from the indexing thread and the event thread.
 * Every text is also written to the log file set by setWriter (the indexer's log= option).
 */

public class Log implements Runnable {

  public static JTextPane view;

  public static Writer writer;

  public static final SimpleAttributeSet plainStyle = new SimpleAttributeSet();
  public static final SimpleAttributeSet headingStyle = new SimpleAttributeSet();
  public static final SimpleAttributeSet debugStyle = new SimpleAttributeSet();
  public static final SimpleAttributeSet statusStyle = new SimpleAttributeSet();
  public static final SimpleAttributeSet errorStyle = new SimpleAttributeSet();
  static {
    StyleConstants.setFontFamily(plainStyle, "Monospaced");
    headingStyle.addAttributes(plainStyle);
    StyleConstants.setBold(headingStyle, true);
    StyleConstants.setFontSize(headingStyle, 14);
    debugStyle.addAttributes(plainStyle);
    StyleConstants.setForeground(debugStyle, MainWindow.infoColor);
    statusStyle.addAttributes(plainStyle);
    StyleConstants.setBold(statusStyle, true);
    errorStyle.addAttributes(plainStyle);
    StyleConstants.setForeground(errorStyle, MainWindow.errorColor);
  }

  public final String text;
  public final SimpleAttributeSet style;
  public final boolean clear;

  public Log(String text, SimpleAttributeSet style, boolean clear) {
    this.text = text;
    this.style = style;
    this.clear = clear;
  }

  /** Appends (or clears) on the event thread */
  public final void run() {
    // Text logged before createView ran is dropped here, though append already wrote it to the log
    // file.
    if (view == null) return;
    Document doc = view.getDocument();
    try {
      if (clear) {
        doc.remove(0, doc.getLength());
      } else {
        doc.insertString(doc.getLength(), text, style);
        view.setCaretPosition(doc.getLength());
      }
    } catch (BadLocationException e) { }
  }

  /** Creates the log pane; wrap: whether long lines are wrapped */
  public static Component createView(boolean wrap) {
    if (wrap) {
      view = new JTextPane();
    } else {
      // Without wrapping, the pane follows the viewport width only while its preferred width fits,
      // so long lines get a horizontal scrollbar.
      view = new JTextPane() { // long lines scroll, short ones still fill the viewport
        public boolean getScrollableTracksViewportWidth() {
          return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
        }
      };
    }
    view.setEditable(false);
    return view;
  }

  public static void setWriter(Writer w) {
    writer = w;
  }

  private static void append(String text, SimpleAttributeSet style) {
    // The file gets the text first, whether or not a pane exists. Write errors are ignored so
    // logging never throws.
    if (writer != null) {
      try {
        writer.write(text);
      } catch (Exception e) { }
    }
    // On the event thread the document is changed at once; other threads queue the change, and
    // invokeLater keeps the queued appends in order.
    if (SwingUtilities.isEventDispatchThread()) {
      new Log(text, style, false).run();
    } else {
      SwingUtilities.invokeLater(new Log(text, style, false));
    }
  }

  public static void print(String text) {
    append(text, plainStyle);
  }

  public static void heading(String text) {
    append(text + "\n", headingStyle);
  }

  public static void debug(String text) {
    append(text + "\n", debugStyle);
  }

  public static void status(String text) {
    append(text + "\n", statusStyle);
  }

  public static void error(String text) {
    append(text + "\n", errorStyle);
  }

  public static void error(String text, Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    // No extra newline is added because the stack trace text already ends with one.
    append(text + ": " + sw.toString(), errorStyle);
  }

  /** Title of a section of list files: the files follow on the same line */
  public static void printHeader(String text) {
    append(text, statusStyle);
  }

  public static void printItem(String text) {
    // No newline is added: items stay on the header's line, each indented by two spaces.
    append("  " + text, plainStyle);
  }

  public static void clear() {
    if (SwingUtilities.isEventDispatchThread()) {
      new Log(null, null, true).run();
    } else {
      SwingUtilities.invokeLater(new Log(null, null, true));
    }
  }

  /** A report starts (true: wait cursor) or ends (false: normal cursor, the log file is flushed) */
  public static void busy(boolean start) {
    // A null view only skips the cursor change; ending a report still flushes the file.
    if (view != null) view.setCursor(java.awt.Cursor.getPredefinedCursor(start ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
    if (!start) flush();
  }

  public static void flush() {
    if (writer != null) {
      try {
        writer.flush();
      } catch (Exception e) { }
    }
  }
}
