package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The optional log file of the program (option log=FILE): the messages that are printed
 * on the console are also appended to it. Closed when the main window closes.
 */
public class LogWriter {

  public Writer out;

  public LogWriter(File file) throws IOException {
    out = new FileWriter(file.toString(), true);
  }

  public final synchronized void write(Object text) {
    if (out == null) return;
    try {
      out.write(String.valueOf(text));
      out.write(System.getProperty("line.separator"));
      out.flush();
    } catch (IOException e) {
    }
  }

  public final synchronized void close() {
    if (out == null) return;
    try {
      out.close();
    } catch (IOException e) {
    }
    out = null;
  }
}
