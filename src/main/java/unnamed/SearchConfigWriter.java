package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes meta.txt, the marker of a complete search index. Readers use its existence and date.
 */

public class SearchConfigWriter {

  /** the word lists shipped in the jar (resource folder /config/search/) */
  public static final String[] lists = {"negative.en.txt", "negative.de.txt", "positive.en.txt", "positive.de.txt"};

  public SearchConfigWriter() {
  }

  /** level: the word-filter level the index was built with */
  public final void write(File indexDir, Object level) throws Exception {
    // Its existence tells readers the index is complete, so write it only once the index is done.
    Writer w = new OutputStreamWriter(new FileOutputStream(new File(indexDir, "meta.txt")), "ISO-8859-1");
    try {
      w.write("MM3-Indexer 2004/150\n");
      w.write("level=" + level + "\n");
      // The date is in milliseconds since the epoch; readers take the index date from this line.
      w.write("date=" + System.currentTimeMillis() + "\n");
    } finally {
      w.close();
    }
  }

  /** Writes the shipped word lists into the list folder on first use, i.e. when the folder does not exist yet */
  public static void writeDefaultLists(File dir) {
    // Only a folder created here gets the lists. An existing folder, or one that cannot be
    // created, is left alone, so edited lists survive.
    if (dir.exists() || !dir.mkdirs()) return;
    byte[] buffer = new byte[4096];
    for (int i = 0; i < lists.length; i++) {
      InputStream in = SearchConfigWriter.class.getResourceAsStream("/config/search/" + lists[i]);
      // A list missing from the jar is skipped.
      if (in == null) continue;
      OutputStream out = null;
      try {
        out = new FileOutputStream(new File(dir, lists[i]));
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        out.close();
      } catch (Exception e) {
        Messages.printError(lists[i], e);
      } finally {
        // Errors on closing are ignored; a failed copy was already reported above.
        try { in.close(); if (out != null) out.close(); } catch (Exception e) { }
      }
    }
  }
}
