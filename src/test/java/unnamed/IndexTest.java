/*
 * Builds one search index in @BeforeClass by running IndexThread on the test thread over a temp
 * archive of six saved files, with word lists in a program folder. Tests then query
 * SearchPage.renderSearch and read the index files directly. The root, archive, index folder and
 * frame are static and shared, and no test rebuilds the index, so tests must leave it unchanged.
 * cleanUp disposes the frame on the event thread and deletes the tree. Separate tests cover the
 * IndexFile encodings, the tokenizers and ListLoader.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The indexer and the search over saved pages: an index is built by the indexer window's own thread over a small
 * folder of saved pages, then the search page answers queries on it; plus the index file encodings and the word
 * filter that the two rest on. The indexer window needs a display (xvfb-run).
 */
public class IndexTest {

  static {
    // Runs once when the class loads, before buildIndex.
    ConnectionTest.lookUpHostsLocally();
  }

  static File root;
  static File archive;
  static File indexDir;
  static IndexerFrame frame;

  /**
   * Creates missing parent folders first, so callers can write into nested paths at once.
   */
  static void write(File file, String text, String charset) throws IOException {
    file.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(file);
    out.write(text.getBytes(charset));
    out.close();
  }

  static void deleteAll(File f) {
    File[] list = f.listFiles();
    // listFiles returns null for a plain file, which ends the recursion; children are removed
    // before their folder.
    for (int i = 0; list != null && i < list.length; i++) deleteAll(list[i]);
    f.delete();
  }

  @BeforeClass
  public static void buildIndex() throws Exception {
    // createTempFile only reserves a unique name; delete and mkdirs turn it into a directory.
    root = File.createTempFile("indextest", "");
    root.delete();
    root.mkdirs();
    archive = new File(root, "try");
    write(new File(archive, "example/www.com/index.MM3.hhtml"),
          "<html><head><title>Example home</title><meta name=\"description\" content=\"Garden shop\"></head>"
          + "<body>Welcome to the garden shop. We sell roses and tulips.</body></html>", "ISO-8859-1");
    write(new File(archive, "example/www.com/docs/roses.html"),
          "<html><head><title>Roses</title></head><body>Red roses and white roses grow in the garden.</body></html>",
          "ISO-8859-1");
    write(new File(archive, "example/www.com/docs/notes.txt"), "Notes about watering the plants every morning.",
          "ISO-8859-1");
    // a script-only page: rejected, its words must not land on the next page (notes.txt)
    write(new File(archive, "example/www.com/docs/clock.html"), "<html><body>document write close</body></html>",
          "ISO-8859-1");
    // A stylesheet; the indexer skips it, so its "roses" does not add a hit.
    write(new File(archive, "example/www.com/style.css"), "body { color: red } roses", "ISO-8859-1");
    write(new File(archive, "Sample/www.org/index.html"), // an upper-case folder name
          "<html><head><title>Sample</title></head><body>A sample page about hammers and tools.</body></html>",
          "ISO-8859-1");

    // the program folder with its word lists
    File program = new File(root, "program");
    // List files start with a charset line, lines starting with # are comments, and each other
    // line is one word.
    write(new File(program, "config/search/negative.en.txt"), "ISO-8859-1\n#stop\nthe\nand\nabout\n", "ISO-8859-1");
    write(new File(program, "config/search/positive.en.txt"), "ISO-8859-1\nc\n", "ISO-8859-1");

    Messages.settings = new Settings();
    InputStream texts = IndexTest.class.getResourceAsStream(WebAssistant.TEXTS);
    if (texts != null) Messages.messages = Messages.readArchive(texts, WebAssistant.TEXTS_HEADER);
    AppState.settings = Messages.settings;
    AppState.appDir = program;
    // The only archive is "try"; search requests name it with archiv=try.
    AppState.archives.clear();
    AppState.archives.put("try", archive);
    ServerConfig surfSet = new ServerConfig();
    surfSet.cacheDirs = new File[] {archive};
    AppState.proxySettings = surfSet;
    AppState.protocolState = new ProtocolState();
    AppState.logState = new LogState();
    AppState.historyLog = new HistoryLog(null);
    if (License.info == null) License.info = new RegistrationData();

    frame = new IndexerFrame(new Parameters(new String[0], 0));
    // what the Start button does, run on this thread
    new IndexThread(frame).run();
    indexDir = new File(archive, "webtools/www.example/WebAssistant/search/");
  }

  @AfterClass
  public static void cleanUp() throws Exception {
    if (frame != null) {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.dispose();
        }
      });
    }
    deleteAll(root);
  }

  static String search(String query) {
    Parameters request = new Parameters();
    request.put("q", query);
    request.put("archiv", "try");
    return new SearchPage().renderSearch(request);
  }

  /** the result links of a search page, in page order */
  static List hits(String page) {
    List urls = new ArrayList();
    Matcher m = Pattern.compile("<div class='[ab]'>(?:<font size='-2'>\\[TXT\\] </font>)?<a href=([^>]+)>").matcher(page);
    while (m.find()) urls.add(m.group(1));
    return urls;
  }

  static String[] readUrls() throws Exception {
    IndexFile urlDb = new IndexFile(new File(indexDir, "url.db"));
    // The last 4 bytes of url.db hold the URL count; the strings are then read from the start of
    // the file.
    urlDb.seek(urlDb.length() - 4);
    int n = (int) urlDb.readInt();
    String[] urls = new String[n];
    urlDb.seek(0);
    for (int i = 0; i < n; i++) urls[i] = urlDb.readString();
    urlDb.close();
    return urls;
  }

  @Test
  public void indexerWritesTheIndexWhereTheSearchReadsIt() throws Exception {
    assertTrue(new File(indexDir, "meta.txt").isFile());
    String[] urls = readUrls();
    // Four URLs remain from six files: style.css and clock.html are skipped.
    assertEquals(4, urls.length);
    assertEquals("http://www.example.com/", urls[0]);
    assertEquals("http://www.example.com/docs/notes.txt", urls[1]);
    assertEquals("http://www.example.com/docs/roses.html", urls[2]);
    assertEquals("http://www.sample.org/index.html", urls[3]);
    // domain.index takes 8 bytes for the 4 URLs, 2 bytes each.
    assertEquals(2 * 4, new File(indexDir, "domain.index").length());
    assertEquals(4, frame.totalPages);
    assertEquals(2, frame.skippedFiles); // style.css and the script-only clock.html
  }

  @Test
  public void searchWordAndTwoWords() throws Exception {
    // Only the home page and roses.html hold "roses"; the stylesheet was not indexed.
    List roses = hits(search("roses"));
    assertEquals(2, roses.size());
    assertTrue(roses.contains("http://www.example.com/"));
    assertTrue(roses.contains("http://www.example.com/docs/roses.html"));
    String page = search("Roses tulips");
    // Both words must occur, and only the home page has tulips.
    assertEquals("[http://www.example.com/]", hits(page).toString());
    assertTrue(page.indexOf("<b>roses</b>") != -1 || page.indexOf("<b>tulips</b>") != -1);
    // a stop word is not in the index
    assertEquals(0, hits(search("the")).size());
  }

  @Test
  public void aRejectedPageLeavesNoWordBehind() throws Exception {
    assertEquals(0, hits(search("document")).size() + hits(search("write")).size() + hits(search("close")).size());
  }

  @Test
  public void searchPrefixAndSuffix() throws Exception {
    assertEquals("[http://www.example.com/docs/notes.txt]", hits(search("water*")).toString());
    assertEquals("[http://www.sample.org/index.html]", hits(search("*ools")).toString());
  }

  @Test
  public void searchSiteAndUrl() throws Exception {
    // site: matches the domain folder name; url:docs finds notes.txt and roses.html, and adding
    // garden leaves roses.html.
    assertEquals("[http://www.sample.org/index.html]", hits(search("site:sample")).toString());
    List docs = hits(search("url:docs"));
    assertEquals(2, docs.size());
    assertEquals("[http://www.example.com/docs/roses.html]", hits(search("url:docs garden")).toString());
  }

  @Test
  public void listings() throws Exception {
    // siteFrequency lists each domain as a link, with example ahead of sample.
    String page = search("siteFrequency:*");
    assertTrue(page.indexOf("<a href=http://ls?d=example>example</a>") != -1);
    assertTrue(page.indexOf("<a href=http://ls?d=sample>sample</a>") != -1);
    assertTrue(page.indexOf("<a href=http://ls?d=example>") < page.indexOf("<a href=http://ls?d=sample>"));
    page = search("wordFrequency:ro*");
    // roses is on two pages
    assertTrue(page.indexOf("<b>ro</b>ses</td><td class=r><a href=?q=roses&archiv=try>2</a>") != -1);
  }

  @Test
  public void noHitsPerPageAndEmptyTermsDoNotBreakThePage() throws Exception {
    Parameters request = new Parameters();
    request.put("q", "roses");
    // No archive name is given and hit is 0, yet both pages with "roses" are still listed.
    request.put("hit", "0");
    assertEquals(2, hits(new SearchPage().renderSearch(request)).size());
    // "**" matches every word with an empty text: the highlighting must end
    assertEquals(4, hits(search("**")).size());
  }

  @Test
  public void searchPageShowsTheQueryAsTextTakesSpellAndAnyHitCount() throws Exception {
    String page = search("url:\"<b>x");
    // The quote and angle brackets of the query are escaped both in the input value and in the
    // heading.
    assertTrue(page, page.indexOf("value=\"url:&quot;&lt;b&gt;x\"") != -1);
    assertTrue(page, page.indexOf("<span class=headBold>url:&quot;&lt;b&gt;x </span>") != -1);
    assertTrue(search("spell:roses").indexOf("value=\"spell:roses\"") != -1);
    Parameters request = new Parameters();
    // A huge hit count with no query must still render, with no hits.
    request.put("hit", "100000000");
    assertEquals(0, hits(new SearchPage().renderSearch(request)).size());
  }

  @Test
  public void reportAndStatsPrintTheWordLists() throws Exception {
    // Clicks run on the event thread through invokeAndWait, so Log.view holds the full output when
    // read. The report sorts the stop words: the file lists the, and, about, and they print as
    // about, and, the.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.reportButton.doClick();
      }
    });
    String log = Log.view.getText();
    assertTrue(log, log.indexOf("about\nand\nthe\n") != -1);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.statsButton.doClick();
      }
    });
    log = Log.view.getText();
    // The statistics output ends with the positive word c and shows no stop word.
    assertTrue(log, log.endsWith("\nc\n"));
    assertFalse(log, log.indexOf("about") != -1);
  }

  /** a request to a ProxyConnection on a socket this test accepted (the way past the licence gate) */
  static String proxyGet(String url) throws Exception {
    // HtmlTest.get decodes the reply as ISO-8859-1; turning those chars back into bytes and
    // decoding as UTF-8 restores the page text.
    return new String(HtmlTest.get(url).getBytes("ISO-8859-1"), "UTF-8");
  }

  @Test
  public void proxyServesTheSearchAndStatisticPages() throws Exception {
    String reply = proxyGet("http://www.webtools.example/WebAssistant/search/?q=garden+roses&archiv=try");
    // Accepts an HTTP/1.0 or HTTP/1.1 status line.
    assertTrue(reply, reply.matches("(?s)HTTP/1\\.[01] 200 .*"));
    List found = hits(reply);
    assertEquals(2, found.size());
    assertTrue(found.contains("http://www.example.com/docs/roses.html"));
    reply = proxyGet("http://webtools.example/WebAssistant/search/statistic.html");
    // word.index holds 4 bytes per word, so its length divided by 4 is the word count the
    // statistic page must show.
    long words = new File(indexDir, "word.index").length() / 4;
    assertTrue(reply, reply.indexOf("<td class=a>word</td><td class=b>" + words + "</td>") != -1);
  }

  @Test
  public void aFolderThatCannotBeListedIsSkipped() {
    // The folder does not exist; the test passes if indexing it throws nothing.
    frame.indexFolder(false, "http://www.example.com", "/", new File(root, "gone"));
  }

  @Test
  public void extractorStartsAfreshOnEachPage() throws Exception {
    HtmlTextExtractor extractor = new HtmlTextExtractor();
    assertEquals("Roses", extractor.extractText("<b>Roses</b>"));
    // The same extractor is reused; a page with no text gives null rather than the previous page's
    // "Roses".
    assertEquals(null, extractor.extractText("<br>"));
  }

  @Test
  public void aLoneApostropheDoesNotEndTheText() {
    WordTokenizer words = new WordTokenizer("rock ' roll");
    // Returns "rock"; the apostrophe alone is skipped, so the next word is "roll".
    words.nextWord();
    assertEquals("roll", words.nextWord().word);
  }

  @Test
  public void indexFileEncodings() throws Exception {
    File f = new File(root, "codec.db");
    IndexFile out = new IndexFile(f);
    // Seven bits per byte: 0 and 127 take 1 byte, 128 and 16383 take 2, 16384 takes 3, (1<<21)+5
    // takes 4 and 1<<28 takes 5, which is the 18 bytes checked below.
    int[] varInts = {0, 127, 128, 16383, 16384, (1 << 21) + 5, 1 << 28};
    for (int i = 0; i < varInts.length; i++) out.writeVarInt(varInts[i]);
    long afterVar = out.getPosition();
    // A 4-byte value written from a long and read back as the same unsigned long.
    out.writeInt(0xFEDCBA98L);
    out.writeString("Gr\u00fc\u00dfe");
    long beforePacked = out.getPosition();
    // Writes the count 4 as a varint, then each value in 3 bytes when below 1<<23 and in 4 bytes
    // otherwise: 1+3+3+4+4 = 15 bytes.
    out.writeIntArray(new int[] {5, (1 << 23) - 1, 1 << 23, 0x7FFFFFFF}, 4);
    long afterPacked = out.getPosition();
    out.close();
    assertEquals(1 + 1 + 2 + 2 + 3 + 4 + 5, afterVar);
    assertEquals(1 + 3 + 3 + 4 + 4, afterPacked - beforePacked);

    IndexFile in = new IndexFile(f);
    for (int i = 0; i < varInts.length; i++) assertEquals(varInts[i], in.readVarInt());
    assertEquals(0xFEDCBA98L, in.readInt());
    long stringPos = in.getPosition();
    assertEquals("Gr\u00fc\u00dfe", in.readString());
    assertEquals(1 + 7, in.getPosition() - stringPos); // length byte, then 3 ASCII bytes and 2 + 2 for \u00fc and \u00df
    assertEquals(4, in.readVarInt());
    assertEquals(5, in.readPackedInt());
    assertEquals((1 << 23) - 1, in.readPackedInt());
    assertEquals(1 << 23, in.readPackedInt());
    assertEquals(0x7FFFFFFF, in.readPackedInt());
    in.close();
  }

  static WordEntry word(String text) {
    // The first word the tokenizer finds in text.
    return new TextTokenizer(text).nextWord();
  }

  @Test
  public void wordFilterByLevelAndLists() throws Exception {
    File dir = new File(root, "lists");
    // This list's charset line is UTF-8, so "für" with its umlaut is read correctly.
    write(new File(dir, "negative.de.txt"), "UTF-8\n# Stoppw\u00f6rter\nf\u00fcr\nund\nab\n", "UTF-8");
    write(new File(dir, "positive.de.txt"), "ISO-8859-1\nc\ntv\nund\n", "ISO-8859-1");
    // Loads the negative and positive lists from dir at the default level.
    ListLoader lists = new ListLoader(dir);
    // level 2: at least two letters in a row
    assertTrue(lists.isAllowed(word("garten")));
    assertFalse(lists.isAllowed(word("F\u00fcr")));   // stop word, read in UTF-8
    assertTrue(lists.isAllowed(word("und")));         // a positive word cancels the stop word
    assertFalse(lists.isAllowed(word("ab")));
    assertTrue(lists.isAllowed(word("C")));           // short but listed
    assertFalse(lists.isAllowed(word("x")));
    assertFalse(lists.isAllowed(word("1234")));       // numbers are never indexed
    // The elided l' is dropped, leaving "eau".
    assertEquals("eau", word("l'eau").word);
    // Level 3 needs longer words: "ok" and "ab" fail, while "tv" passes only because it is on the
    // positive list.
    lists.load(3, null);
    assertTrue(lists.isAllowed(word("tv")));
    assertFalse(lists.isAllowed(word("ok")));
    assertFalse(lists.isAllowed(word("ab")));         // now too short, and not a positive word
  }

  @Test
  public void shippedListsAreWrittenOnFirstUse() throws Exception {
    File dir = new File(root, "fresh/config/search");
    // For an empty folder the loader writes 4 list files, and these lists block "the" and "und"
    // but allow "c".
    ListLoader lists = new ListLoader(dir);
    assertEquals(4, dir.list().length);
    assertFalse(lists.isAllowed(word("the")));
    assertFalse(lists.isAllowed(word("und")));
    assertTrue(lists.isAllowed(word("garden")));
    assertTrue(lists.isAllowed(word("c")));
  }
}
