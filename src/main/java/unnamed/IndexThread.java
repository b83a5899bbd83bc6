/*
 * Runs one indexing pass off the event thread. It deletes the old index and indexes the
 * subdirectories of each top-level directory of the chosen folder through the frame. It writes a
 * domain record for each such directory that yielded pages, then writes the word index and a
 * summary. Counters, the word map and url.db live in the frame's fields.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;

public class IndexThread extends Thread {

  public final IndexerFrame frame;

  /** the elapsed-time clock of the current run; stopped at the end of the run, also after an error */
  public ElapsedTimer timer;

  public IndexThread(IndexerFrame frame) {
    this.frame = frame;
  }

  public final void run() {
    IndexFile domainIndex = null, domainDb = null;
    try {
      // Drops words left from an earlier run, so the word index holds only the pages found now.
      frame.wordPages.clear();
      frame.selectedFolder = (File) frame.folderBox.getSelectedItem();
      // Loads the word lists for the selected level; indexPage consults them to decide which words
      // are allowed.
      frame.applyLevel();

      if ((frame.selectedFolder != null) && frame.selectedFolder.isDirectory()) {

        frame.indexDir = new File(frame.selectedFolder, "webtools/www.example/WebAssistant/search/");
        frame.indexDir.mkdirs(); // ensure it exists

        if (!frame.deleteOldIndex()) {
          Log.clear();
          Log.error(Messages.text(452) + frame.indexDir);
          // A return inside the try skips the reset after the finally block, so the controls are
          // re-enabled here.
          frame.setControlsEnabled(true);
          return;
        }

        // URL.db MUST be opened before any files are indexed
        frame.urlDb = frame.openIndexFile(frame.indexDir, "url.db");

        domainIndex = frame.openIndexFile(frame.indexDir, "domain.index");
        domainDb = frame.openIndexFile(frame.indexDir, "domain.db");

        Log.clear();
        Log.status(Messages.text(245) + frame.selectedFolder);

        // build sorted list of entries in website folder

        String[] mainDirs = frame.selectedFolder.list();
        Arrays.sort(mainDirs, String.CASE_INSENSITIVE_ORDER);

        // now index all directories in main folder
        frame.bytesRead = frame.skippedBytes = 0L;
        frame.totalPages = frame.skippedFiles = 0;
        UrlEncoder urlEncoder = new UrlEncoder();
        int i;

        frame.progressBar.setMinimum(0);
        frame.progressBar.setMaximum(mainDirs.length);
        frame.progressBar.setString("");

        timer = new ElapsedTimer(frame.progressBar);
        timer.start();

        for (i = 0; i < mainDirs.length; i++) {
          String mainName = mainDirs[i].toLowerCase();
          File mainFile = new File(frame.selectedFolder, mainDirs[i]);

          if (!mainFile.isDirectory()) {
            continue;
          }

          Log.debug((mainDirs.length - i) + "   " + mainName);
          boolean mm3Tools = "webtools".equals(mainName);
          frame.folderPages = 0;
          // The url.db offset where this directory's first page URL will be written; it is stored
          // in its domain record.
          long domainPos = frame.urlDb.getPosition();
          String[] dirNames = mainFile.list();
          // Walks the entries in reverse order; an unlistable directory gives null and so zero
          // iterations.
          for (int j = dirNames == null ? 0 : dirNames.length; --j >= 0; ) {
            File dirFile = new File(mainFile, dirNames[j]);
            if (dirFile.isDirectory()) {
              String subDirName = dirNames[j].toLowerCase();
              String relativeUrl = urlEncoder.joinPath(mainName, subDirName);
              // Skipping of the search, logFile and mirror folders is enabled only for this one
              // fixed URL under the webtools directory.
              boolean search = mm3Tools && "http://www.webtools.example".equals(relativeUrl);
              frame.indexFolder(search, relativeUrl, "/", dirFile);
            }
          }

          // A directory without indexed pages gets no domain record. Each record is its domain.db
          // offset in domain.index, then name, page count and url.db start offset in domain.db.
          if (frame.folderPages > 0) {
            long domainRecord = domainDb.getPosition();
            domainIndex.writeInt(domainRecord);
            domainDb.writeString(mainName);
            domainDb.writeVarInt(frame.folderPages);
            domainDb.writeInt(domainPos);
            frame.totalPages += frame.folderPages;  // total for report
          }

          frame.progressBar.setValue(i);
        }

        // write main URL.db
        frame.urlDb.writeInt(frame.totalPages);
        frame.urlDb.close();  // close URL.db before writing the word index

        domainDb.close();
        domainIndex.close();

        // generate word and table indexes
        int entries = frame.writeWordIndex();

        if (frame.totalPages > 0) {
          SearchConfigWriter meta = new SearchConfigWriter();
          meta.write(frame.indexDir, new Integer(frame.wordLists.level));
        }

        // Counted before the map is cleared to free its memory; the count goes into the report.
        int distinctWordCount = frame.wordPages.size();
        frame.wordPages.clear();
        // entries is the number of words found on more than a tenth of the pages.
        if (entries > 0) {
          IndexerFrame.reportResults(frame, entries, distinctWordCount);
        }

        // print report
        Log.busy(true);
        Log.print("\n\n" + Messages.text(92) + frame.formatCount(frame.totalPages) + frame.formatBytes(frame.bytesRead)
                + "\n" + Messages.text(502) + frame.formatCount(frame.skippedFiles) + frame.formatBytes(frame.skippedBytes) + "\n" + Messages.text(85) + frame.formatCount(distinctWordCount) + "\n");
        Log.busy(false);

        timer.finish();
        frame.progressBar.setString(""); // reset
      } else {
        Log.error(Messages.text(131) + frame.selectedFolder);
      }
    } catch (OutOfMemoryError e) {
      // Listed before the Throwable handler, as Java requires for a subclass, so running out of
      // memory logs only a short message.
      Log.error(Messages.text(599));
    } catch (Throwable t) {
      Messages.printError("Error", t);
      Log.error("Error", t);
    } finally { // also after an error; a second close does nothing
      try {
        if (frame.urlDb != null) frame.urlDb.close();
        if (domainDb != null) domainDb.close();
        if (domainIndex != null) domainIndex.close();
      } catch (Exception e) {
      }
    }

    if (timer != null) timer.finish();
    frame.progressBar.setValue(0);
    frame.setControlsEnabled(true);
  }
}
