package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Indexer main window (appName: "MM3-Indexer")
 */

public class IndexerFrame extends JFrame {

  public EntityDecoder options = new EntityDecoder(0);

  public static final NumberFormat numberFormat = NumberFormat.getInstance(); // for report

  public Collator collator = Collator.getInstance();   // for directory lists

  public HtmlTextExtractor extractor;

  // persistance between documents during an indexing run
  public HttpResourceLoader fetcher = new HttpResourceLoader();

  public Map wordPages = new TreeMap(); // word -> IntList of url.db positions

  public IndexFile urlDb;

  public WordTokenizer2 tokenizer = new WordTokenizer2(0);

  public BufferedWriter logWriter = null;

  public JComboBox folderBox;
  public JComboBox threadCountBox;
  public JButton startButton;
  public JButton reportButton;
  public JButton statsButton;
  public JProgressBar progressBar;

  public ListLoader searchEngine;

  public File selectedFolder;

  public File indexDir;
  public int totalPages;
  public int folderPages; // common across subdirs during indexFolder, reset per main folder
  public long bytesRead;
  public long skippedBytes;
  public int skippedFiles;

  /**********************************************************************************************/

  public IndexerFrame(Config2 config) {
    super("MM3-Indexer");

    setIconImage(AppIcons.frameIcon);
    addWindowListener(new WindowCloseHandler(this));
    collator.setStrength(Collator.SECONDARY); // ignore UPPER/LowerCase
    this.extractor = new TextExtractorImpl();

    {
      File[] files = new File[AppState.archives.size()];
      int fileIndex = 0;
      for (Iterator it = AppState.archives.values().iterator(); it.hasNext(); ) {
        files[fileIndex++] = (File) it.next();
      }
      this.folderBox = new JComboBox(files);
    }

    { // threads

      String[] n = new String[] {"1", "2", "3", "4"};
      this.threadCountBox = new JComboBox(n);
      this.threadCountBox.setSelectedIndex(1);
    }

    // actions
    this.startButton = new JButton(Messages.text(585));
    this.startButton.addActionListener(new StartListener(this));

    this.reportButton = new JButton(Messages.text(199));
    this.reportButton.addActionListener(new DetailReportListener(this));

    this.statsButton = new JButton(Messages.text(429));
    this.statsButton.addActionListener(new StatsReportListener(this));

    this.progressBar = new JProgressBar();
    this.progressBar.setString("");
    this.progressBar.setStringPainted(true);

    { // upper part
      GridPanel2 panel = new GridPanel2();

      panel.setWeight(0.0);
      panel.setInsets(2, 5, 2, 2);
      panel.setFill(GridBagConstraints.NONE);
      panel.setAnchor(GridBagConstraints.EAST);
      panel.placeAt(new JLabel(Messages.text(151)), 0, 0);

      panel.setWeight(1.0, 0.0);
      panel.setInsets(2, 2, 2, 5);
      panel.setFill(GridBagConstraints.HORIZONTAL);
      panel.setAnchor(GridBagConstraints.CENTER);
      panel.placeAt(this.folderBox, 1, 0, -1, 1);

      panel.setWeight(0.0);
      panel.setInsets(2, 5, 2, 2);
      panel.setFill(GridBagConstraints.NONE);
      panel.setAnchor(GridBagConstraints.EAST);
      panel.placeAt(new JLabel(Messages.text(223)), 0, 1);

      panel.setWeight(1.0, 0.0);
      panel.setInsets(2, 2, 2, 5);
      panel.setFill(GridBagConstraints.HORIZONTAL);
      panel.setAnchor(GridBagConstraints.CENTER);
      panel.placeAt(this.threadCountBox, 1, 1, -1, 1);

      panel.setWeight(0.0);
      panel.setInsets(2, 5, 2, 2);
      panel.setFill(GridBagConstraints.NONE);
      panel.setAnchor(GridBagConstraints.EAST);
      panel.placeAt(new JLabel(Messages.text(463)), 0, 2);

      panel.setWeight(1.0, 0.0);
      panel.setInsets(2, 2, 2, 5);
      panel.setFill(GridBagConstraints.HORIZONTAL);
      panel.setAnchor(GridBagConstraints.CENTER);
      panel.placeAt(this.reportButton, 1, 2);

      panel.setInsets(2, 5, 2, 5);
      panel.placeAt(this.statsButton, 2, 2);

      panel.setWeight(0.0);
      panel.setInsets(5);
      panel.setFill(GridBagConstraints.NONE);
      panel.setAnchor(GridBagConstraints.CENTER);
      panel.placeAt(this.startButton, 1, 3, -1, 1);

      Container c = getContentPane();
      c.setLayout(new BorderLayout());
      c.add(panel, BorderLayout.NORTH);
    }

    Container c = getContentPane();
    c.add(new JScrollPane(Log.createView(false)), BorderLayout.CENTER);
    c.add(this.progressBar, BorderLayout.SOUTH);


    setSize(500, 600);
    setLocationRelativeTo(null); // center window on screen
    setVisible(true);

    Log.heading("MM3-Indexer 2004/150");
    Log.print("\n");

    String logName = config.getString("log", null);
    if (logName != null) {
      try {
        this.logWriter = new BufferedWriter(new FileWriter(logName));
        Log.setWriter(this.logWriter);
        Log.debug("\n\nLogFile: " + logName);
      } catch (Exception e) {
        this.logWriter = null;
      }
    }

    this.searchEngine = new ListLoader(new File(AppState.appDir, ConfigPaths.searchDir));
    Log.debug(Messages.text(238));
    Log.flush();
  }


  /** urlDecode() is used when file names must be converted to URLs.</br>
   *
   *  Unlike normal <em>URL decoding</em>, MM3-Indexer decodes ALL valid hex sequences, even if they were
   *  unnecessarily encoded.</br>
   *  Encoded CR/LF characters are dropped.</br>
   *
   * Finally, the result is passed through the EntityDecoder.
   */

  private final String urlDecode(String url) {

    if (url.indexOf('%') != -1) {
      /* is encoding present? */
      boolean retrace;
      do {
        int urlLen = url.length();
        StringBuffer output = new StringBuffer(urlLen);
        char ch1, ch2;
        int value;
        int pos1, pos0;
        retrace = false;

        pos0 = pos1 = 0;   /* multi pass decoding */
        while (((pos1 = url.indexOf('%', pos1)) != -1) && (pos1 + 3 <= urlLen)) {
          ch1 = url.charAt(++pos1);

          if ((ch1 <= '9') && (ch1 >= '0')) value = (ch1 - '0') << 4;
          else if ((ch1 >= 'a') && (ch1 <= 'f')) value = (ch1 - 'a' + 10) << 4;
          else if ((ch1 >= 'A') && (ch1 <= 'F')) value = (ch1 - 'A' + 10) << 4;
          else continue;

          if ((ch2 = url.charAt(++pos1)) <= '9' && ch2 >= '0') value = value + (ch2 - '0');
          else if ((ch2 >= 'a') && (ch2 <= 'f')) value = value + (ch2 - 'a' + 10);
          else if ((ch2 >= 'A') && (ch2 <= 'F')) value = value + (ch2 - 'A' + 10);
          else continue;

          if (value == '%') retrace = true;  /* Double Encoding   '%2545' */
          output.append(url.substring(pos0, pos1 - 2));
          if (value != '\r' && value != '\n') output.append((char) value);
          pos0 = ++pos1;
        }

        if (pos0 != 0) url = output.append(url.substring(pos0)).toString();
        else return options.decode(url);
      } while (retrace);

    }
    return options.decode(url);
  } // urlDecode

  /******************************************************************/

  /** indexFolder() indexes all HTML and text files of a folder and then recurses into its subfolders.</br>
   *  Each indexed page is recorded in url.db.
   *
   *  @param reportLinks Enables skipping of the 'search', 'logFile' and 'mirror' folders
   *  @param domainName - URL prefix of the folder
   *  @param urlFolder - relative URL path ending on a '/'
   *  @param folderFile - file system folder to be indexed
   */

  public final void indexFolder(boolean reportLinks, String domainName, String urlFolder, File folderFile) {
    String[] fileNames = folderFile.list();
    File[] subFiles;
    if (fileNames == null) return; // a folder that cannot be listed is skipped

    Arrays.sort(fileNames, this.collator);

    File file;
    boolean isFolder;

    subFiles = new File[fileNames.length];
    for (int i = 0; i < fileNames.length; i++) {
      String fileName = fileNames[i];

      if ((file = new File(folderFile, fileName)).isDirectory()) {
        if (reportLinks && ("search".equals(fileName) || "logFile".equals(fileName) || "mirror".equals(fileName))) {
          fileNames[i] = null;   // this entry is never used
        } else {
          subFiles[i] = file;
        }
      } else {

        isFolder = false;

        if (fileName.endsWith(".js") || fileName.endsWith(".css")) {
          // used by other files, not to be indexed
        } else {
          try {

            String url, fileType;
            this.fetcher.load(file, false); // resource data stays until close()

            HttpRequest req = this.fetcher.getRequest();
            if (req != null) {
              if (req.isMethod(1)) {
                RequestTarget contentLang = req.getUrl();
                url = contentLang.getUrl();
                fileType = contentLang.getExtension();
              } else {
                url = fileType = null;
              }
            } else if ("index.MM3.hhtml".equals(fileName)) {
              url = urlDecode(domainName + urlFolder);
              fileType = "html";
            } else {
              url = urlDecode(domainName + urlFolder + fileName);
              fileType = fileExtension(fileName);
            }

            HttpResponse res = this.fetcher.getResponse();
            if (url != null && res != null && res.getStatusCode() == 200) {

              int docContentType = detectType(res.getContentType(), fileType);
              if (docContentType == 0 || docContentType == 1) {
                ContentResult body = this.fetcher.parseDocument();
                this.bytesRead += body.length();  // summary report
                String pageText = null;

                switch (docContentType) {
                  case 0:
                    if (this.extractor.parseDocument(body)) {
                      pageText = this.extractor.getText();
                    }
                    break;
                  case 1:
                    pageText = body.toString();
                    break;
                }
                if (pageText != null) {
                  if (indexPage(pageText, (int) this.urlDb.getPosition())) {
                    isFolder = true;
                    this.urlDb.writeString(url);  // page URL
                    this.folderPages++;  // common across loop subdirs
                  }
                }
              }
            }
          } catch (Exception e) { // ignore file
          }
          this.fetcher.close();
        }

        // files are not descended into
        fileNames[i] = null;
        if (!isFolder) {
          this.skippedFiles++;  // summary report
          this.skippedBytes += file.length();
        }
      }
    }

    for (int i = 0; i < fileNames.length; i++) {
      String fileName;
      if ((fileName = fileNames[i]) != null) {
        String subPath = urlFolder + fileName + '/';
        indexFolder(reportLinks && "/WebAssistant/".equals(subPath), domainName, subPath, subFiles[i]);
      }
    }
  }

  /*********************************************************************************************/

  /** Takes the file name as input to determine the content type, if the HTTP response header
   *  is missing or the 'content-type' field not present.</br>
   *
   *  If both information are present and different, MIME type wins.
   */

  private final int detectType(String mimeContentType, String fileExt) {
    int fileType;

    if (mimeContentType != null) {
      // response header present
      if ("text/html".equals(mimeContentType)) {
        fileType = 0;    // known as '.html'
      } else if ("text/plain".equals(mimeContentType)) {
        if ("txt".equals(fileExt)) {   // validated Extension
          fileType = 1;
        } else {
          fileType = -1;
        }
      } else if ("application/pdf".equals(mimeContentType)) {
        fileType = 2;
        // pdf-report, entry skipped during indexation
      } else {
        fileType = -1;
      }

    } else if (fileExt != null) {
      if ("html".equals(fileExt) || "htm".equals(fileExt) || "shtml".equals(fileExt)) {
        fileType = 0; // known as '.html'
      } else if ("txt".equals(fileExt)) {
        fileType = 1;
      } else if ("pdf".equals(fileExt)) {
        fileType = 2;
        // pdf-report, entry skipped during indexation
      } else {
        fileType = -1;
      }
    } else {
      fileType = -1;
    }
    return fileType;
  }

  /*********************************************************************************************/

  /** Returns the lower-case extension of a file name, ignoring any query part, or null.
   */

  private final String fileExtension(String fileName) {
    int ret = fileName.indexOf('?');
    int end = (ret == -1) ? fileName.length() : ret;

    if ((ret = fileName.lastIndexOf('.', end)) != -1) {
      return fileName.substring(ret + 1, end).toLowerCase();
    }
    return null;
  }


  /*********************************************************************************************/

  public final boolean deleteOldIndex() {
    String[] oldIndex = {
      "meta.txt",
      "word.index",
      "word.db",
      "table.db",
      "domain.index",
      "domain.db",
      "url.db"
    };

    boolean errors = false;
    for (int i = oldIndex.length; --i >= 0; ) {
      File file = new File(indexDir, oldIndex[i]);
      if (!file.delete()) {
        if (file.isFile()) {
          errors = true;
        }
      }
    }
    return !errors;
  }


  /*********************************************************************************************/

  /** Disable/Enable method for GUI Buttons
   */

  public final void setControlsEnabled(boolean flag) {
    SwingUtilities.invokeLater(new ButtonEnabler(this, flag));
  }

  /*********************************************************************************************/

  /** Adds the allowed words of a page to the word lists; returns false if the page has no significant words.
   */

  private final boolean indexPage(String text, int pageID) {
    boolean ret = false;

    int wordCount = text.length() / 12;
    if (wordCount < 16) wordCount = 16;
    Set parsedWords = new HashSet(wordCount);
    this.tokenizer.setText(text);

    WordEntry word;
    String ch;

    while ((word = this.tokenizer.nextWord()) != null) {
      if (this.searchEngine.isAllowed(word)) {
        ch = word.word;
        if (parsedWords.add(ch)) {
          IntList list = (IntList) this.wordPages.get(ch);
          if (list == null) {
            this.wordPages.put(ch, list = new IntList());
          }
          list.add(pageID);
        }
      }
    }


    if (ret = !parsedWords.isEmpty()) {
      // some disqualification reasons
      // "document.write('<strong>&nbsp;In:&nbsp;" + timeStamp + "</Strong>');"  23

      String[] insignificant = new String[] {"document", "write", "close"};
      wordCount = parsedWords.size();
      if (wordCount <= 3) {
        for (int i = insignificant.length; --i >= 0; ) {
          if (parsedWords.contains(insignificant[i])) wordCount--;
        }
        if (wordCount == 0) {
          ret = false;
          for (Iterator i = parsedWords.iterator(); i.hasNext(); ) {  // the rejected page leaves no word behind
            ch = (String) i.next();
            if (--((IntList) this.wordPages.get(ch)).size == 0) this.wordPages.remove(ch);
          }
        }
      }
    }
    return ret;
  }


  public static void reportResults(IndexerFrame this1, int total, int unique) {
    // called when some words occur on more than a tenth of the pages; does nothing
  }

  /*********************************************************************************************/

  /** Creates the final word and table index, returning the number of words found on more than
   *  a tenth of the indexed pages.</br>
   *  <p/>
   *  This method is called after indexing the documents.</br>
   */

  public final int writeWordIndex() throws Exception {

    int wordCount = 0;
    int maxWordCount = this.totalPages / 10;  // threshold for common words
    String word;

    IndexFile indexDB = openIndexFile(this.indexDir, "word.index");
    IndexFile wordDB = openIndexFile(this.indexDir, "word.db");
    IndexFile tableIndex = openIndexFile(this.indexDir, "table.db");
    Map.Entry entry;

    for (Iterator it = this.wordPages.entrySet().iterator(); it.hasNext(); ) {
      entry = (Map.Entry) it.next();
      word = (String) entry.getKey();
      indexDB.writeInt(wordDB.getPosition());
      wordDB.writeString(word);
      wordDB.writeInt(tableIndex.getPosition());

      IntList useCount = (IntList) entry.getValue();
      int len = useCount.getSize();
      tableIndex.writeIntArray(useCount.getData(), len);
      if (len > maxWordCount) wordCount++;
    }

    indexDB.close();
    wordDB.close();
    tableIndex.close();
    return wordCount;
  }

  /*********************************************************************************************/

  /** Right-aligns a formatted count to 7 characters for the report.
   */

  public final String formatCount(int c) {
    String s;
    int len;

    s = numberFormat.format(c);
    if ((len = 7 - s.length()) > 0) {
      s = "       ".substring(0, len) + s;
    }

    return s;
  }

  /*********************************************************************************************/

  /** Right-aligns a formatted byte count to 15 characters for the report.
   */

  public final String formatBytes(long bytes) {
    String s;
    int len;

    s = numberFormat.format(bytes);
    if ((len = 15 - s.length()) > 0) {
      s = "               ".substring(0, len) + s;
    }

    return "\t " + s + " Byte";
  }

  /************************************************************************************************/

  public final IndexFile openIndexFile(File indexDir, String fileName) throws Exception {
    File file = new File(indexDir, fileName);
    file.delete();
    return new IndexFile(file);
  }

  /************************************************************************************************/

  /** Called via UpdateRunnable from the start button.</br>
   * Disables the controls and runs the indexing on a new IndexThread.
   */

  public final void startIndex() {

    setControlsEnabled(false);
    new IndexThread(this).start();
  }


  /*********************************************************************************************/

  public final void applyThreadCount() {
    this.searchEngine.load(this.threadCountBox.getSelectedIndex() + 1, null);
  }

}
