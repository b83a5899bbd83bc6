/*
 * Serves the search page over a cached web archive. It parses the query into SearchTerm objects,
 * picks an archive directory, looks up matches in that directory's binary index files and renders
 * the result as HTML. renderSearch runs the steps in order: parseQuery, then selectArchive, then
 * findMatches (its result is kept in the static cache), then buildResultPage, which writes the
 * header, the result rows or word/site tables, and the pagination. selectArchive sets the static
 * currentArchive, currentArchiveName, indexDir and indexModified fields, and every later openIndex
 * and header call reads them, so it must run first. word.index and domain.index hold 4-byte
 * pointers into word.db and domain.db, and these point on into table.db and url.db. Plain searches
 * return byte offsets into url.db; sort listings return offsets into word.db or domain.db.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.Collator;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchPage {

   public Collator collator;
   /**
    * Builds the collator at SECONDARY strength, so accent differences count in comparisons and
    * case differences do not.
    */
   public SearchPage() {
      this.collator = Collator.getInstance();
      this.collator.setStrength(Collator.SECONDARY);
   }

   /**
    * Shared cache options, set active once at class load and passed to every AbsoluteRequestTarget
    * that loadResults builds.
    */
   public static CacheOptions settings = new CacheOptions();
   static {
      settings.active = true;
   }

   /**
    * Archive state is static, so all instances share it; selectArchive sets all four fields
    * together whenever the chosen archive directory changes.
    */
   public static File currentArchive;
   public static String currentArchiveName;
   public static File indexDir;
   /**
    * Modification time of word.db at the moment the archive was selected; writeResultEntry colours
    * a file differently when it is older than this.
    */
   public static long indexModified;

   /**
   Cache search result:<br\>
   include all search string, which return a IntArrayHolder different to null
   */
   public final static HashMap cache = new HashMap();
   /**
    * Running total of ids stored in cache; renderSearch clears the whole cache on the next miss
    * once this passes 10000.
    */
   public static int cacheSize = 0;
   /**
    * Shared day, short month and two-digit year pattern with a trailing space, used for archive
    * option labels and result dates.
    */
   public static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd MMM yy ");

   /**
    * Builds the complete HTML response for one request, using the q, archiv, inv, index and hit
    * parameters. Exceptions during the search are printed, and the page is still rendered with no
    * result.
    */
   public final String renderSearch(final Parameters request) {
      // With no archives configured there is nothing to search, so only a message page linking
      // back to the search form is returned.
      if (AppState.archives.isEmpty()) {
         final StringBuffer buffer = new StringBuffer(1000);
         buffer.append("<html><head>" +
                       "<meta http-equiv='expires' content='0' />" +
                       "<meta http-equiv='cache-control' content='no-cache' />" +
                       "<meta http-equiv='pragma' content='no-cache' />");
         Messages.writeHead(buffer, Messages.text(424), "<link rel='stylesheet' type='text/css' href='http://webtools.example/1.css'>" +
                                                         "<link rel='stylesheet' type='text/css' media='print' href='http://webtools.example/2.css'>", "search.html");
         buffer.append(Messages.text(392)).append("<br>").append("<a href=").append(AppState.pageUrl("search.html")).append(">").append(Messages.text(165)).append("</a>")
               .append("</div><br><br>");
         Messages.writeFooter(buffer);
         return buffer.toString();
      }
      // clean
      final SearchTerm[] terms = parseQuery(request.getString("q", "").trim());
      // normalize
      String searchEntry = "";
      // Rebuilds the query in reverse term order into one string; this forms the query part of the
      // cache key, so equal term lists share an entry.
      for (int i = terms.length; i-- > 0;) {
         searchEntry += terms[i].formatWithPrefix() + " ";
      }
      searchEntry = searchEntry.trim();
      // Must run before the key is built: the key reads word.db under indexDir, which this call
      // may repoint to another archive.
      selectArchive(request);
      final String key;
      // Key is archive name + word.db timestamp + normalized query; rebuilding the index changes
      // the timestamp, so old entries stop matching without an explicit flush.
      IntArrayHolder result = (IntArrayHolder) cache.get(key = currentArchiveName + new File(indexDir, "word.db").lastModified() + searchEntry);
      if (result == null) { // search
         // The size check runs only on a miss and before the new result is added, so the total can
         // pass 10000 by the size of one result before it is reset.
         if (cacheSize > 10000) {
            cacheSize = 0;
            cache.clear();
         }
         try {
            // A null result (for example an unknown sort type) is not cached, so the same query is
            // searched again on each request.
            if ((result = findMatches(terms)) != null) {
               cacheSize += (result.values).length;
               cache.put(key, result);
            }
         } catch (final Exception e) {e.printStackTrace();}
      }

      // Without an inv parameter the flag is false; when inv is present without a readable value,
      // getBoolean falls back to true.
      final boolean sort = request.containsKey("inv") ? request.getBoolean("inv", true) : false;
      // index defaults to the first hit and hit defaults to the configured maximum;
      // buildResultPage clamps both.
      return buildResultPage(terms, request.getInt("index", 0), request.getInt("hit", AppState.settings.maxResults), result, sort);
   }

   /**
    * Chooses the archive directory. The archiv name is tried first, then the first proxy cache
    * directory that holds a search meta.txt, then the first archives entry. The renderSearch
    * emptiness check guarantees the last fallback finds an entry.
    */
   private final void selectArchive(final Parameters request) {

      String name = request.getString("archiv");
      File p = null;
      if (name != null) p = (File) AppState.archives.get(name);
      if (p == null) {
         final ServerConfig ps = AppState.proxySettings;
         if (ps != null) {
            final File[] cacheDirs = ps.cacheDirs;
            for (int i = 0; i < cacheDirs.length; i++) {
               // A cache directory counts only when its search metadata file exists as a regular
               // file.
               File test = new File(cacheDirs[i], "webtools/www.example/WebAssistant/search/meta.txt");
               if (test.isFile()) {
                  p = cacheDirs[i];
                  break;
               }
            }
         }
         if (p == null) {
            final Iterator iterator = AppState.archives.entrySet().iterator();
            p = (File) ((Map.Entry) iterator.next()).getValue();
         }
      }

      // Work is done only when the directory changes, so repeat requests for the same archive
      // reuse indexDir and indexModified.
      if (!p.equals(currentArchive)) {
         currentArchive = p;
         Map.Entry entry;
         final Iterator iterator = AppState.archives.entrySet().iterator();
         while (iterator.hasNext()) {
            // Finds the display name by matching the directory against the map values; if no entry
            // matches, currentArchiveName keeps its previous value.
            if (currentArchive.equals((entry = (Map.Entry) iterator.next()).getValue())) {
               currentArchiveName = entry.getKey().toString();
               break;
            }
         }
         indexDir = new File(currentArchive, "webtools/www.example/WebAssistant/search/");
         indexModified = new File(indexDir, "word.db").lastModified();
      }
   }

   /**
    * Clamps paging values, picks the slice of result to show, then writes header, body and
    * pagination into one buffer. An empty or null result still produces a full page with zero
    * counts.
    */
   private final String buildResultPage(final SearchTerm[] terms, int index, int span, final IntArrayHolder result, final boolean sort) {
      if (index < 0) {
         index = 0;
      }
      // Span 0 or negative becomes 10. Plain searches are capped at 100 rows per page; single
      // sort-type listings may use larger spans such as 500 or 1000.
      if (span <= 0) {
         span = 10;
      } else if (terms.length > 0 && !terms[0].isSortType() && span > 100) {
         span = 100;
      }

      // archive + search string
      String entry = "";
      // up is the link prefix for pagination: the URL-encoded terms joined by '+', then archive
      // and span, with the page offset appended by writePagination.
      String up = "<a href=http://www.webtools.example/WebAssistant/search/?q=";
      for (int i = 0; i < terms.length; i++) {
         entry += terms[i].formatWithPrefix() + " ";
         try {
            up += URLEncoder.encode(terms[i].formatWithPrefix(), "UTF-8") + "+";
         } catch (final Exception e) {}
      }
      entry = entry.trim();
      up += "&archiv=" + currentArchiveName + "&hit=" + span + "&index=";

      // number of records found
      int limit = span;
      // limit becomes the row count of this page. Example: length 25, span 10, index 30: index is
      // beyond length, so it becomes 25 - 10 = 15 and limit stays 10; with index 20 instead, limit
      // becomes 25 - 20 = 5.
      int length = result == null ? 0 : result.capacity();
      if (length > 0) {
         if (index > length) {
            index = length - limit;
            if (index < 0) {
               index = 0;
            }
         }
         if (limit > length - index) {
            limit = length - index;
         }
      } else {
         limit = 0; // no records: nothing to make room for
      }
      // Reserves about 900 characters per row plus fixed room for header and footer, to reduce
      // buffer growth.
      final StringBuffer buffer = new StringBuffer(2000 + 900 * limit + 2000);
      this.writeHeader(buffer, index, length, span, limit, terms, entry);

      if (length > 0) { // result
         try {
            // The holder's type decides the layout: ranked documents for plain word searches, and
            // tables for word or site listings, which take their text and sort column from the
            // single term.
            switch (result.type) {
               case SearchTerm.WORD_TERM: // normal search
                  writeResults(buffer, result.values, index, limit, terms);
                  break;
               case SearchTerm.WORD_ALPHABETICAL_TERM:
               case SearchTerm.WORD_FREQUENCY_TERM:
               case SearchTerm.WORD_LENGTH_TERM:
                  writeWordTable(buffer, result.values, index, limit, terms[0]);
                  break;
               case SearchTerm.SITE_ALPHABETICAL_TERM:
               case SearchTerm.SITE_FREQUENCY_TERM:
                  writeSiteTable(buffer, result.values, index, limit, terms[0], sort);
                  break;
               default:
            }
         } catch (final Exception e) {
            // Rendering errors are reported, but the page is still closed with pagination and
            // footer below.
            Messages.printError("", e);
         }
      }

      // Pagination is written even for empty results; with length 0 it produces no links.
      writePagination(buffer, up, index, length, span);
      Messages.writeFooter(buffer);
      return buffer.toString();
   }

   /**
    * Writes the HTML head, the search form with archive selector, query field and hits-per-page
    * selector, and the red bar that lists the terms and the shown range.
    */
   private final void writeHeader(final StringBuffer buffer,
                                  int index,
                                  final int length,
                                  final int span,
                                  int limit,
                                  final SearchTerm[] terms,
                                  final String entry) {
      buffer.append("<html>"+
                    "<head>"+
                    "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"+
                    "<meta http-equiv='expires' content='0'/>"+
                    "<meta http-equiv='cache-control' content='no-cache'/>"+
                    "<meta http-equiv='pragma' content='no-cache'/>"+
                    "<link href='/favicon.ico' rel='shortcut icon'>"+
                    "<style><!--\n"+
                    "a.foot{font-size:10px;background-color:#FFFFFF;vertical-align:bottom;text-decoration:none;}a.foot:link    {color:#990000;}a.foot:visited {color:#990000;}a.foot:active  {color:#990000;}a.foot:hover   {color:#000000;text-decoration:none;}body,span,p,a{font-family:arial,sans-serif;font-size:10pt;}body{margin:0px;padding:0px;}div.a{}div.b{margin-left:20px}div{font-size:8pt;margin-bottom:10px}span.indexActuell{font-size:10pt;font-weight:bold;color:#a90a08;}span{font-size:8pt;color:#008000}span.descrLabel{color:#f06000;}a.select:link{font-size:8pt;color:#6f6f6f}a.select:visited{font-size:8pt;}a.info{font-size:8pt;}span.headPlain{font-size:8pt;font-weight:bold;color:#fff;}span.headBold {font-size:10pt;font-weight:bold;color:#fff;}a.headWord{font-size:10pt;font-weight:bold;text-decoration:none;}a.headWord:link,a.headWord:visited,a.headWord:active{color:#fff;}a.headWord:hover{color:#FFCC00;}div.body {color:#000000;background-color:#ffffff;margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;}td.r{text-align:right;}\n\n"+
                    "  --></style></head><body><table bgcolor='#ededed' cellpadding='0' cellspacing='10' border='0' width='100%'><tr><td nowrap align=center colspan=3><a class=info href=").append(AppState.pageUrl("search.html")).append('>').append(Messages.text(237))
                    .append("</a>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a class=info href='http://www.webtools.example/WebAssistant/search/statistic.html'>")
                    .append(Messages.text(640)).append("</a> <br></td></tr><form action='http://www.webtools.example/WebAssistant/search/' method='get' accept-charset='UTF-8'>"+
                    "<tr><td nowrap width='0%'>&nbsp;&nbsp;").append(Messages.text(142)).append("</td><td width='100%' colspan=2> <select size='1' name='archiv' style='width:100%;'>");

      // Archive combo box: archives located in the cache directories first
      final File[] cacheDirs = AppState.proxySettings.cacheDirs;
      // Collects archive entries whose directory is one of the proxy cache directories, in cache
      // directory order; each directory adds at most one entry.
      final ArrayList usable = new ArrayList(cacheDirs.length);
      for (int i = 0, l = cacheDirs.length; i < l; i++) {
         final File dir = cacheDirs[i];
         Map.Entry test;
         for (final Iterator iterator = AppState.archives.entrySet().iterator(); iterator.hasNext();) {
            if (dir.equals((test = (Map.Entry) iterator.next()).getValue())) {
               usable.add(test);
               break;
            }
         }
      }
      final int usableSize = usable.size();
      // The remaining archives go to a second group; entries are compared by reference, so this
      // relies on the entry set returning the same entry objects on each iteration.
      final List org = new ArrayList(AppState.archives.size() - usableSize);
      Map.Entry entry2;
      for (Iterator iterator = AppState.archives.entrySet().iterator(); iterator.hasNext(); ) {
         entry2 = (Map.Entry) iterator.next();
         boolean found = false;
         for (int i = usableSize; i-- > 0;) {
            if (entry2 == usable.get(i)) {
               found = true;
               break;
            }
         }
         if (!found) {
            org.add(entry2);
         }
      }
      // Cache-directory archives come first under label 135; the others follow under label 260 on
      // a grey background.
      if (!usable.isEmpty()) {
         writeArchiveOptions(buffer, usable, 135, null);
      }
      if (!org.isEmpty()) {
         writeArchiveOptions(buffer, org, 260, " style='background-color:#efefef;'");
      }

      buffer.append("</select></td></tr><tr><td nowrap width='0%'>&nbsp;&nbsp;<input type='submit' " +
      		"style='width:90%;' value='").append(Messages.text(424))
      		.append("'></td><td width='100%'>" +
      				"<input type='text' size='60' name='q' style='width:100%;' value=\"")
                    .append(HistoryLog.escapeHtml(entry)).append("\">" +
                    		"</td><td width='0%'><select size='1' name='hit'><option ")
                    .append(span == 10? "selected":"").append(">10</option><option ")
                    .append(span == 20? "selected":"").append(">20</option><option ")
                    .append(span == 50? "selected":"").append(">50</option><option ")
                    .append(span == 100? "selected":"").append(">100</option>");

      // The 500 and 1000 choices are offered only for a single sort-type term, matching the cap in
      // buildResultPage.
      if (terms.length > 0 && terms[0].isSortType()) {
         buffer.append("<option ")
         .append(span == 500? "selected":"").append(">500</option><option ")
         .append(span == 1000? "selected":"").append(">1000</option>");
      }
      buffer.append("</select></td></tr></form></table><table cellpadding='4' cellspacing='0' border='0' width='100%'>" +
                    		"<tr bgcolor='#990000'><td nowrap><span class=headPlain>")
                    .append(Messages.text(424)).append(": </span>");

      String ks;
      // Writes the terms from last to first. Each known type links to a related view of the same
      // text: a word links to the alphabetical word listing, a word listing links back to a plain
      // search, a site links to the alphabetical site listing, and a site listing links to a site:
      // search.
      for (int i = terms.length; i-- > 0;) {
         final SearchTerm term = terms[i];
         ks = term.formatBody();
         try {
            ks = URLEncoder.encode(ks, "UTF-8");
         } catch (final Exception e) {}
         switch (terms[i].getType()) {
            case SearchTerm.WORD_TERM: // normal search
                 buffer.append("<a class=headWord title='").append(Messages.text(270)).append("' href=?q=wordAlphabetical:").append(ks).append("&archiv=").append(currentArchiveName).append('>').append(HistoryLog.escapeHtml(term.formatWithPrefix())).append("</a> ");
                 break;
            case SearchTerm.WORD_ALPHABETICAL_TERM:
            case SearchTerm.WORD_FREQUENCY_TERM:
                 buffer.append("<a class=headWord title='").append(Messages.text(423)).append("' href=?q=").append(ks).append("&archiv=").append(currentArchiveName).append('>').append(HistoryLog.escapeHtml(term.formatWithPrefix())).append("</a> ");
                 break;
            case SearchTerm.SITE_TERM: // site search
                 buffer.append("<a class=headWord title='").append(Messages.text(77)).append("' href=?q=siteAlphabetical:").append(ks).append("&archiv=").append(currentArchiveName).append('>').append(HistoryLog.escapeHtml(term.formatWithPrefix())).append("</a> ");
                 break;
            case SearchTerm.SITE_ALPHABETICAL_TERM:
            case SearchTerm.SITE_FREQUENCY_TERM:
                 buffer.append("<a class=headWord title='").append(Messages.text(312)).append("' href=?q=site:").append(ks).append("&archiv=").append(currentArchiveName).append('>').append(HistoryLog.escapeHtml(term.formatWithPrefix())).append("</a> ");
                 break;
            default:
                 buffer.append("<span class=headBold>").append(HistoryLog.escapeHtml(terms[i].formatWithPrefix())).append(" </span>");
         }
      }
      final NumberFormat format = NumberFormat.getInstance();
      // With no hits, index -1 and limit 1 make the range read 0 - 0 of 0.
      if (length == 0) {
         index = -1;
         limit = 1;
      }
      // Example: index 20, limit 5, length 25 shows 21 - 25 of 25, with the numbers formatted for
      // the default locale.
      buffer.append(" &nbsp; </td><td nowrap align='right'><span class=headPlain>").append(Messages.text(483)).append(" ")
            .append(format.format(index + 1)).append(" - ").append(format.format(index + limit)).append(' ')
            .append(Messages.text(444)).append(' ').append(format.format(length))
            .append("</span></td></tr></table>").append("<div class=body>");
   }

   /**
    * Writes one optgroup of archive options. The value is the archive key and the label is the
    * directory plus the modification date of its search meta.txt; the entry matching
    * currentArchiveName is preselected.
    */
   private final void writeArchiveOptions(final StringBuffer buffer, final List list, final int key , final String color) {
      buffer.append("<optgroup label='").append(Messages.text(key)).append("'>");
      for (final Iterator iterator = list.iterator(); iterator.hasNext();) {
         final Map.Entry entry = (Map.Entry) iterator.next();
         buffer.append("<option value=").append(entry.getKey());
         if (currentArchiveName.equals(entry.getKey())) {
            buffer.append(" selected");
         }
         if (color != null) {
            buffer.append(color);
         }
         buffer.append(">").append(entry.getValue()).append(" &nbsp; &nbsp; - &nbsp; &nbsp; ")
               .append(Messages.text(341))
               .append(dateFormat.format(new Date(new File((File) entry.getValue(), "webtools/www.example/WebAssistant/search/meta.txt").lastModified()))).append("</option>");
      }
      buffer.append("</optgroup>");
   }

   /**
    * Shows up to eleven page links in a window that starts five pages before the current one, plus
    * previous and next arrows. size must be positive; buildResultPage ensures this.
    */
   private final void writePagination(final StringBuffer buffer, final String up, int index, final int length, final int size) {
      // pagination
      int start = index - 5 * size;
      if (start < 0) {
         start = 0;
      }
      // When the window runs past the end, it is cut to the last page start. Example: length 25,
      // size 10, index 10 gives start 0, end 20, and pages 1-3 at offsets 0, 10 and 20.
      int end = start + 10 * size;
      if (end > length) {
         end = (length / size) * size;
      }
      // When length is a multiple of size, end would equal length and add an empty page. Example:
      // length 30 gives end 30, which becomes 29, so the pages stay at 0, 10 and 20.
      if (end == length) {
         end--;
      }
      buffer.append("</div><center>");
      int move;
      // The previous arrow appears only when a whole page fits before index; with a positive size,
      // move < index always holds.
      if ((move = index - size) >= 0 && move < index) { // go to previously
         buffer.append(up).append(move).append(">&lt;</a> ");
      }
      // Page labels are 1-based: offset 20 with size 10 is page 3.
      int count = start / size + 1;
      for (int i = start; i <= end; i += size) { // pageing
         if (i == index) {
            buffer.append("<span class=indexActuell>").append(count).append("</span> ");
         } else {
            buffer.append(up).append(i).append(">").append(count).append("</a> ");
         }
         count++;
      }
      // The next arrow appears only when a following page starts before length.
      if ((move = index + size) < length) { // go to next
         buffer.append(up).append(move).append(">&gt;</a>");
      }

      buffer.append("</center><br>");
   }

   /**
    * A single sort-type term returns that listing directly. Otherwise each term is applied in
    * order to a map from url.db offset to Revision, and the surviving keys are returned sorted
    * under the plain word type.
    */
   private final IntArrayHolder findMatches(final SearchTerm[] terms) throws Exception {
      int[] result;
      int size = terms.length;
      SearchTerm test;
      // Sort types are honoured only alone; parseQuery already reduces a query with a sort term to
      // that one term.
      if ((size == 1) && (test = terms[0]).isSortType()) {
        switch (test.getType()) {
           case SearchTerm.WORD_ALPHABETICAL_TERM:
                result = lookupWordIds(test);
                break;
           case SearchTerm.WORD_FREQUENCY_TERM:
                result = lookupWordIdsSortedByTable(test);
                break;
           case SearchTerm.WORD_LENGTH_TERM:
                result = lookupWordIdsSortedByWord(test);
                break;
           case SearchTerm.SITE_ALPHABETICAL_TERM:
                result = lookupDomainIds(test);
                break;
           case SearchTerm.SITE_FREQUENCY_TERM:
                result = lookupDomainIdsSorted(test);
                break;
           // A spell term yields an empty but non-null result, so it is cached and renders as zero
           // hits.
           case SearchTerm.SPELL_TERM:
                result = new int[0];
                break;
           default:
                result = null;
        }
        return result != null? new IntArrayHolder(result, test.getType()) : null;
      }

      // Term 0 inserts every record it matches; later terms only mark records already present, so
      // the first term bounds the candidate set and parseQuery's ordering matters.
      final HashMap mark = new HashMap();
      SearchTerm term;
      // The term's position is passed as its id. A failing term is skipped silently and leaves its
      // records unmarked.
      for (int i = 0; i < size; i++) {
         try {
            switch ((term = terms[i]).getType()) {
               case SearchTerm.WORD_TERM: // normal search
                    addWordMatches(mark, term, i);
                    break;
               case SearchTerm.SITE_TERM: // normal search <site>
                    addDomainMatches(mark, term, i);
                    break;
               case SearchTerm.URL_TERM:
                    addUrlMatches(mark, term, i);
                    break;
               default:
            }
         } catch (final Exception e) {}
      }
      result = new int[mark.size()];

      // with several terms keep only the records matched by all of them
      if (size > 1) {
         int i = 0; // size of results
         Revision revision;
         Map.Entry entry;
         for (Iterator iterator = mark.entrySet().iterator(); iterator.hasNext();) {
            // Only entries whose Revision reports hasRevision for the term count are kept.
            if ((revision = (Revision) (entry = (Map.Entry) iterator.next()).getValue()).hasRevision(size)) {
               result[i++] = ((Integer) entry.getKey()).intValue();
            }
         }
         // Trims the array to the kept count. Example: 40 candidates of which 12 survive gives a
         // 12-element array.
         if (i < result.length) {
            final int[] values = new int[i];
            System.arraycopy(result, 0, values, 0, i);
            result = values;
         }
      } else {
         int i = 0;
         for (final Iterator iter = mark.keySet().iterator(); iter.hasNext();) {
            result[i++] = ((Integer) iter.next()).intValue();
         }
      }
      // Sorting makes the output order independent of HashMap iteration; ids are file offsets, so
      // results come out in url.db order.
      Arrays.sort(result);
      return new IntArrayHolder(result, SearchTerm.WORD_TERM);
   }

   /**
    * Tokenizes on whitespace and drops unparsable tokens and duplicates (by equals). A sort-type
    * token replaces the whole query. The remaining terms are then grouped by fixed (flags, type)
    * pairs, keeping query order within each group.
    */
   private final SearchTerm[] parseQuery(final String entry) {
      final String[] token = Encoder.tokenize(entry, " \t\n\r");
      final ArrayList temp = new ArrayList(token.length);
      SearchTerm term;
      // Tokens are read from last to first, so temp holds them reversed and the sort-type token
      // nearest the end of the query wins. collectTerms scans temp backward, which restores query
      // order.
      for (int i = token.length; i-- > 0;) {
         if ((term = SearchTerm.parse(token[i])) != null) {
            if (term.isSortType()) { // sort order
               return new SearchTerm[] { term };
            } else if (!temp.contains(term)) { // duplicates
               temp.add(term);
            }
         }
      }
      if (temp.isEmpty()) {
         return new SearchTerm[0];
      }
      // The passes below fill result in a fixed priority of flag and type pairs; whichever term
      // lands at index 0 becomes the one that seeds findMatches.
      final SearchTerm[] result = new SearchTerm[temp.size()];
      int i = 0;
      // order the terms by flags and type
      i = collectTerms(temp, result, i, 1, 1);
      i = collectTerms(temp, result, i, 1, 5);
      i = collectTerms(temp, result, i, 2, 1);
      i = collectTerms(temp, result, i, 2, 5);
      i = collectTerms(temp, result, i, 4, 1);
      i = collectTerms(temp, result, i, 4, 5);
      i = collectTerms(temp, result, i, 6, 1);
      i = collectTerms(temp, result, i, 6, 5);
      i = collectTerms(temp, result, i, 1, 8);
      i = collectTerms(temp, result, i, 2, 8);
      i = collectTerms(temp, result, i, 4, 8);
      i = collectTerms(temp, result, i, 6, 8);
      i = collectTerms(temp, result, i, 8, 1);
      i = collectTerms(temp, result, i, 8, 5);
      i = collectTerms(temp, result, i, 8, 8);
      // Terms whose pair matched no pass are appended in query order, so every kept term appears
      // exactly once.
      if (i != result.length) {
         for (int l = temp.size(); l-- > 0;) {
            if ((term = (SearchTerm) temp.get(l)) != null) {
               result[i++] = term;
            }
         }
      }
      return result;
   }

   /**
    * Moves every term with exactly these flags and this type from temp to result, starting at i.
    * It clears moved slots to null so later passes skip them, and returns the next free index.
    */
   private final int collectTerms(final ArrayList temp,
                                  final SearchTerm[]      result,
                                  int i,
                                  final int               flags,
                                  final int               type) {
      int l = temp.size();
      SearchTerm term;
      while (l-- > 0) {
         if (((term = (SearchTerm) temp.get(l)) != null)  && (term.getFlags() == flags) && (term.getType() == type)) {
            result[i++] = term;
            temp.set(l, null);
         }
      }
      return i;
   }

   /**
    * Returns 0 for HTML, 1 for plain text, 2 for PDF and -1 otherwise. A server content type takes
    * precedence over the URL extension. Example: no content type with extension htm gives 0.
    */
   private final int guessFileType(final String contentType, final String type) {
      int index = -1;
      if (contentType != null) { // information by server
         if ("text/html".equals(contentType)) {
            index = 0;
         } else if ("text/plain".equals(contentType)) {
            // text/plain counts as text only when the extension is also txt; otherwise the result
            // stays -1.
            if ("txt".equals(type)) {
               index = 1;
            }
         } else if ("application/pdf".equals(contentType)) {
            index = 2;
         }
      } else {// file type by url
         if (type != null) {
            if ("html".equals(type) || "htm".equals(type) || "shtml".equals(type)) {
               index = 0;
            } else if ("txt".equals(type)) {
               index = 1;
            } else if ("pdf".equals(type)) {
               index = 2;
            }
         }
      }
      return index;
   }

   /**
    * Returns word.db offsets of the words matching the term: a prefix range, a suffix or substring
    * scan, every word, or one exact binary-search hit. An empty word.index yields an empty array.
    */
   private final int[] lookupWordIds(final SearchTerm term) throws Exception {
      final IndexFile file = openIndex("word.index");
      // Each index entry is 4 bytes, so count is the number of words. Example: a 4000-byte
      // word.index holds 1000 words.
      final int count = (int) file.length() >> 2;
      if (count == 0) {
         file.close();
         return new int[0];
      }
      final IndexFile db = openIndex("word.db");
      int i;
      final String text = term.getText();
      final ArrayList result = new ArrayList();
      final int[] values;
      switch (term.getFlags()) {
         // The term text is a prefix: seekPrefix places db at the first candidate, and records are
         // read in file order until one no longer starts with the text. Each match is followed by
         // its 4-byte table pointer, which is skipped.
         case SearchTerm.SUFFIXED: {
            if ((i = seekPrefix(text, file, db, count)) >= 0) {
               while (i++ < count) {
                  int p = (int) db.getPosition();
                  if ((db.readString()).startsWith(text)) {
                      result.add(new Integer(p));
                      db.skip(4);
                  } else {
                     break;
                  }
               }
            }
            break;
         }
         // Suffix match needs a full scan, because the index order only helps with prefixes; the
         // table pointer is skipped after every record.
         case SearchTerm.PREFIXED: {
            i = count;
            while (i-- > 0) {
               int p = (int) db.getPosition();
               if ((db.readString()).endsWith(text)) {
                  result.add(new Integer(p));
               }
               db.skip(4);
            }
            break;
         }
         // Both flags mean a substring match, also by full scan.
         case SearchTerm.PREFIXED | SearchTerm.SUFFIXED: {
            i = count;
            while (i-- > 0) {
                int p = (int) db.getPosition();
                if ((db.readString()).indexOf(text) != -1) {
                   result.add(new Integer(p));
                }
                db.skip(4);
            }
            break;
         }
         // analyze frequency
         case SearchTerm.MATCH_ALL: {
            // Returns every record offset in file order without reading strings. Each word.db
            // record is a varint byte length, the word bytes, and a 4-byte table.db pointer, hence
            // the skip of length + 4.
            values = new int[count];
            int k = 0;
            i = count;
            while (i-- > 0) {
               values[k++] = (int) db.getPosition();
               db.skip(db.readVarInt() + 4);
            }
            file.close();
            db.close();
            return values;
         }
         default: {
            // The exact case looks up one word and returns its offset read back from the index
            // slot.
            if ((i = binarySearch(text, file, db, count)) >= 0) {
               file.seek(i << 2);
               final long pos = file.readInt();
               file.close();
               db.close();
               return new int[] { (int) pos };
            }
            break;
         }
      }
      file.close();
      db.close();
      i = 0;
      // Copies the collected offsets in the order they were found, which is file order for every
      // scan case.
      final int[] elements = new int[result.size()];
      for (final Iterator iterat = result.iterator(); iterat.hasNext();) {
         elements[i++] = ((Integer) iterat.next()).intValue();
      }
      return elements;
   }

   /**
    * Returns the index slot where a prefix run starts and seeks db to that record. It returns -1
    * when the insertion point is past the last entry. Callers loop while i++ < count, so the
    * return value also bounds the remaining records.
    */
   private final int seekPrefix(final String text, final IndexFile file, final IndexFile db, final int count) throws Exception {
      int i;
      if ((i = binarySearch(text, file, db, count)) >= 0) {
         file .seek(i << 2);
         db.seek(file.readInt());
      } else if ((i = -(i + 1)) < count) {
         file.seek(i << 2);
         final long pos = file.readInt();
         db.seek(pos);
         // If the entry at the insertion point does not start with the text, the following slot's
         // pointer (read next from file) is used instead; otherwise db is moved back to the first
         // entry.
         if ((i < count) && !(db.readString()).startsWith(text)) {
            db.seek(file.readInt());
            i++;
         } else {
            db.seek(pos);
         }
      } else {
         i = -1;
      }
      return i;
   }

   /**
    * The same lookup as lookupWordIds over domain.index and domain.db, returning domain.db
    * offsets. Here each record is the domain string, a varint url count and a 4-byte url.db
    * pointer.
    */
   private final int[] lookupDomainIds(final SearchTerm term) throws Exception {
      final IndexFile file = openIndex("domain.index");
      final int count = (int) file.length() >> 2;
      if (count == 0) {
         file.close();
         return new int[0];
      }
      final IndexFile db = openIndex("domain.db");
      int i;
      final String text = term.getText();
      final ArrayList result = new ArrayList();
      final int[] values;
      switch (term.getFlags()) {
         case SearchTerm.SUFFIXED: { // analyze prefix
            if ((i = seekPrefix(text, file, db, count)) >= 0) {
               while (i++ < count) {
                  int p = (int) db.getPosition();
                  // Records are read in file order after seekPrefix until the prefix stops
                  // matching.
                  final String domain = db.readString();
                  if (domain.startsWith(text)) {
                     result.add(new Integer(p));
                     // Consumes the url count and url pointer so the next readString starts on the
                     // next record.
                     db.readVarInt(); // number of url
                     db.skip(4);
                  } else {
                     break;
                  }
               }
            }
            break;
         }
         case SearchTerm.PREFIXED: { // analyze postfix
            i = count;
            while (i-- > 0) {
               int p = (int) db.getPosition();
               if ((db.readString()).endsWith(text)) {
                  result.add(new Integer(p));
               }
               db.readVarInt();
               db.skip(4);
            }
            break;
         }
         case SearchTerm.PREFIXED | SearchTerm.SUFFIXED: { // analyze contains
            i = count;
            while (i-- > 0) {
                int p = (int) db.getPosition();
                if ((db.readString()).indexOf(text) != -1) {
                   result.add(new Integer(p));
                }
                db.readVarInt();
                db.skip(4);
            }
            break;
         }
         // analyze frequency
         case SearchTerm.MATCH_ALL: {
            values = new int[count];
            int k = 0;
            i = count;
            while (i-- > 0) {
               values[k++] = (int) db.getPosition();
               // Skips the domain bytes by their varint length, then reads past the url count and
               // pointer, without decoding the string.
               db.skip(db.readVarInt());
               db.readVarInt();
               db.skip(4);
            }
            file.close();
            db.close();
            return values;
         }
         default: {
            if ((i = binarySearch(text, file, db, count)) >= 0) {
               file.seek(i << 2);
               final long pos = file.readInt();
               file.close();
               db.close();
               return new int[] { (int) pos };
            }
            break;
         }
      }
      file.close();
      db.close();
      i = 0;
      final int[] elements = new int[result.size()];
      for (final Iterator iterat = result.iterator(); iterat.hasNext();) {
         elements[i++] = ((Integer) iterat.next()).intValue();
      }
      return elements;
   }

   /**
    * Applies a site term to mark. Matching domains come from domain.db, and each domain's URLs are
    * added or marked through markDomainMatches. url.db is opened only when some domain can match.
    */
   private final void addDomainMatches(final HashMap mark, final SearchTerm term, final int id) throws Exception {
      // A site term with MATCH_ALL matches every URL, so the domain index is bypassed.
      if (term.getFlags() == SearchTerm.MATCH_ALL) {
         addUrlMatches(mark, term, id); // simply url search
         return;
      }

      final IndexFile file = openIndex("domain.index");
      final int count = (int) file.length() >> 2;
      if (count == 0) {
         file.close();
         return;
      }
      final IndexFile db = openIndex("domain.db");
      int i;
      final String text = term.getText();
      IndexFile urlDb = null;
      switch (term.getFlags()) {
         case SearchTerm.SUFFIXED: {
            // seekPrefix leaves db at the first candidate record; each matching domain's count and
            // pointer are consumed by markDomainMatches.
            if ((i = seekPrefix(text, file, db, count)) >= 0) {
               urlDb = openIndex("url.db");
               while (i++ < count) {
                  if ((db.readString()).startsWith(text)) {
                     markDomainMatches(mark, id, db, urlDb);
                  } else {
                     break;
                  }
               }
               urlDb.close();
            }
            break;
         }

         case SearchTerm.PREFIXED: {
            // analyze all array
            urlDb = openIndex("url.db");
            // Scans all domains; the non-matching branch reads past the count and pointer itself
            // so db stays aligned on record starts.
            for (i = count; i-- > 0;) {
               // check match
               if ((db.readString()).endsWith(text)) {
                  markDomainMatches(mark, id, db, urlDb);
               } else {
                  db.readVarInt();
                  db.skip(4);
               }
            }
            urlDb.close();
            break;
         }

         case SearchTerm.PREFIXED | SearchTerm.SUFFIXED: {
            // analyze all array
            urlDb = openIndex("url.db");
            for (i = count; i-- > 0;) {
               // check match
               if ((db.readString()).indexOf(text) != -1) {
                  markDomainMatches(mark, id, db, urlDb);
               } else {
                  db.readVarInt();
                  db.skip(4);
               }
            }
            urlDb.close();
            break;
         }

         default: {
            // binarySearch leaves db just after the matched domain string, exactly where
            // markDomainMatches expects the url count.
            if ((i = binarySearch(text, file, db, count)) >= 0) {
               urlDb = openIndex("url.db");
               markDomainMatches(mark, id, db, urlDb);
               urlDb.close();
            }
            break;
         }

      }
      file.close();
      db.close();
   }

   /**
    * Reads the url count and url.db start pointer after a domain string, then walks that many
    * consecutive url.db records. db must be positioned right after the domain string.
    */
   private final void markDomainMatches(final HashMap mark, final int id, final IndexFile db, final IndexFile urlDb) throws Exception, IOException {
      final int amount = db.readVarInt();
      urlDb.seek(db.readInt());
      Revision revision;
      // The first term (id 0) adds each URL with a fresh Revision, replacing any previous entry;
      // later terms only update entries already present.
      if (id == 0) {
         int i = amount;
         while (i-- > 0) {
            int p = (int) urlDb.getPosition();
            mark.put(new Integer(p), new Revision(id)); // overwrite
            // Each url.db record is a varint length followed by the URL bytes, so skipping the
            // length reaches the next record.
            urlDb.skip(urlDb.readVarInt());
         }
      } else {
         int i = amount;
         while (i-- > 0) {
            int p = (int) urlDb.getPosition();
            if ((revision = (Revision) mark.get(new Integer(p))) != null) {
               revision.setValue(id);
            }
            urlDb.skip(urlDb.readVarInt());
         }
      }
   }

   /**
    * Binary search over the sorted index slots, comparing the stored strings with String.compareTo
    * (UTF-16 code units, case-sensitive). It returns the slot, or -(insertion point + 1).
    * Afterwards db is positioned just after the last string read. Example: entries b, d, f, h and
    * text e give -3.
    */
   private final int binarySearch(final String text, final IndexFile file, final IndexFile db, final int count) throws Exception {
      String test;
      int i;

         int start = 0;
         int end = count - 1;
         int middle;
         while (start <= end) {
            file.seek((middle = (start + end) >> 1) << 2);
            db.seek(file.readInt());
            test = db.readString();
            // Each probe costs two seeks: the index slot gives the db offset, then the string is
            // read there.
            if ((i = test.compareTo(text)) < 0) {
               start = middle + 1;
            } else if (i > 0) {
               end = middle - 1;
            } else {
               return middle;
            }
         }
         return -(start + 1);
   }

   // sort domains by number of urls
   private final int[] lookupDomainIdsSorted(final SearchTerm term) throws Exception {
      // Domain offsets from lookupDomainIds are re-sorted by PriorityEntry's own ordering. Each
      // entry carries the domain offset and its url count; fewer than two results are returned
      // unchanged.
      final int[] domains = lookupDomainIds(term);
      final int length = domains.length;
      if (length > 1) {
         final IndexFile db = openIndex("domain.db");
         final PriorityEntry[] result = new PriorityEntry[length];
         for (int i = length, domain = 0; i-- > 0;) {
            db.seek(domain = domains[i]);
            db.skip(db.readVarInt());
            // Skipping the domain bytes by their varint length reaches the url count, which
            // becomes the priority.
            result[i] = new PriorityEntry(domain, db.readVarInt()); // number of url
            db.skip(4);
         }
         db.close();
         java.util.Arrays.sort(result);
         for (int i = length; i-- > 0;) {
            domains[i] = (int) result[i].id;
         }
      }
      return domains;
   }

   // sort words by their number of records in table.db
   private final int[] lookupWordIdsSortedByTable(final SearchTerm term) throws Exception {
      // Word offsets are re-sorted by PriorityEntry ordering, using the first varint of each
      // word's table.db record, which addWordHits reads as the number of url ids.
      final int[] words = lookupWordIds(term);
      final int length = words.length;
      if (length > 1) {
         final IndexFile db = openIndex("word.db");
         final IndexFile table = openIndex("table.db");
         final PriorityEntry[] result = new PriorityEntry[length];
         for (int i = length, word = 0; i-- > 0;) {
            db.seek(word = words[i]);
            // Skips the word bytes to reach the 4-byte table.db pointer that follows them.
            db.skip(db.readVarInt());
            table.seek(db.readInt());
            result[i] = new PriorityEntry(word, table.readVarInt()); // number of url
         }
         db.close();
         table.close();
         java.util.Arrays.sort(result);
         for (int i = length; i-- > 0;) {
            words[i] = (int) result[i].id;
         }
      }
      return words;
   }

   /**
    * The first varint of a word record is its byte length, so the priority here is word length in
    * bytes.
    */
   private final int[] lookupWordIdsSortedByWord(final SearchTerm term) throws Exception {
      final int[] words = lookupWordIds(term);
      final int length = words.length;
      if (length > 1) {
         final IndexFile db = openIndex("word.db");
         final PriorityEntry[] result = new PriorityEntry[length];
         for (int i = length, word = 0; i-- > 0;) {
            db.seek(word = words[i]);
            result[i] = new PriorityEntry(word, db.readVarInt());
         }
         db.close();
         java.util.Arrays.sort(result);
         for (int i = length; i-- > 0;) {
            words[i] = (int) result[i].id;
         }
      }
      return words;
   }

   /**
    * Paths depend on indexDir, so selectArchive must have run for the current request first.
    */
   private final IndexFile openIndex(final String filename) throws Exception {
      return new IndexFile(new File(indexDir, filename));
   }

   /**
    * Applies one word term to mark. Matching words are found through word.index/word.db, and each
    * word's url ids come from table.db. Flag values without a case here add nothing.
    */
   private final void addWordMatches(final HashMap mark, final SearchTerm term, int id) throws Exception {
      final IndexFile file = openIndex("word.index");
      final int count = (int) file.length() >> 2;
      if (count == 0) {
         file.close();
         return;
      }
      final IndexFile db = openIndex("word.db");
      final IndexFile table = openIndex("table.db");
      final String text = term.getText();
      int i;
      switch (term.getFlags()) {
         case SearchTerm.EXACT: {
            // binarySearch leaves db after the word string, right at the table pointer that
            // addWordHits reads.
            if (binarySearch(text, file, db, count) >= 0) {
               addWordHits(mark, id, db, table);
            }
            break;
         }

         case SearchTerm.SUFFIXED: {
            // The same prefix run as in lookupWordIds, but every matching record's pointer is
            // consumed by addWordHits.
            if ((i = seekPrefix(text, file, db, count)) >= 0) {
               while (i++ < count) {
                  if ((db.readString()).startsWith(text)) {
                     addWordHits(mark, id, db, table);
                  } else {
                     break;
                  }
               }
            }
            break;
         }

         case SearchTerm.PREFIXED: {
            for (i = count; i-- > 0;) {
               if ((db.readString()).endsWith(text)) {
                  addWordHits(mark, id, db, table);
               } else {
                  // The else branch skips the 4-byte pointer itself, so both branches leave db at
                  // the next record.
                  db.skip(4);
               }
            }
            break;
         }

         case SearchTerm.PREFIXED | SearchTerm.SUFFIXED: {
            for (i = count; i-- > 0;) {
               // check match
               if ((db.readString()).indexOf(text) != -1) {
                  addWordHits(mark, id, db, table);
               } else {
                  db.skip(4);
               }
            }
            break;
         }
      }
      file.close();
      db.close();
      table.close();
   }

   /**
    * Reads the table pointer from db, then the table.db record: a varint count followed by that
    * many packed url.db offsets. The first term (id 0) inserts each offset with a new Revision,
    * replacing any old entry; later terms only mark offsets already present.
    */
   private final void addWordHits(final HashMap mark, final int id, final IndexFile db, final IndexFile table) throws Exception, IOException {
      table.seek(db.readInt());
      int i;
      Revision revision;
      if (id == 0) { // clean
         i = table.readVarInt();
         while (i-- > 0) {
            mark.put(new Integer(table.readPackedInt()), new Revision(id));  // reset
         }
      } else {
         i = table.readVarInt();
         while (i-- > 0) {
            if ((revision = (Revision) mark.get(new Integer(table.readPackedInt()))) != null) {
               revision.setValue(id);
            }
         }
      }
   }

   /**
    * Applies a URL term by scanning all of url.db: every URL for MATCH_ALL, otherwise URLs
    * containing the term text. The first term adds entries and later terms only mark existing
    * ones.
    */
   private final void addUrlMatches(final HashMap mark, final SearchTerm term, int id) throws Exception {

      // the number of urls is stored in the last 4 bytes of url.db
      final IndexFile db = openIndex("url.db");
      long stop = db.length();
      db.seek(stop -= 4);
      // After this read the file position is past the trailing count, so the scan must restart
      // from offset 0; the count, not the file length, stops the loop.
      stop = db.readInt();
      if (stop == 0) {
         db.close();
         return; // no data
      }
      db.seek(0);
      if (term.getFlags() == SearchTerm.MATCH_ALL) {
         if (id == 0) { // first term
            while (stop-- > 0) {
               // Record ids are the byte offset of each URL record, the same values table.db and
               // domain.db point to.
               long p = db.getPosition(); // record id
               db.skip(db.readVarInt());
               mark.put(new Integer((int) p), new Revision(id)); // overwrite
            }
         } else {
            Revision revision;
            while (stop-- > 0) {
               long p = db.getPosition(); // record id
               db.skip(db.readVarInt());
               if ((revision = (Revision) mark.get(new Integer((int) p))) != null) {
                  revision.setValue(id); // mark it
               }
            }
         }
      } else {
         final String text = term.getText();
         if (id == 0) { // first term
            while (stop-- > 0) {
               long p = db.getPosition();
               // A substring test against the stored URL, which is case-sensitive.
               if (db.readString().indexOf(text) != -1) {  // contains
                  mark.put(new Integer((int) p), new Revision(id));
               }
            }
         } else {
            Revision revision;
            while (stop-- > 0) {
               long p = db.getPosition();
               if (db.readString().indexOf(text) != -1) { // contains
                  if ((revision = (Revision) mark.get(new Integer((int) p))) != null) {
                     revision.setValue(id);
                  }
               }
            }
         }
      }
      db.close();
   }

   /**
    * Renders a word listing with index statistics and a table of words for rows offset to
    * offset+length. Each row shows the word with its first match in bold, its record count linked
    * to a plain search, and that count as a percentage of all URLs.
    */
   private final void writeWordTable(final StringBuffer buffer, final int[] words, final int offset, final int length, final SearchTerm term) throws Exception {
      final String text = term.getText();
      final int i = text.length();
      final IndexFile db = openIndex("word.db");
      final IndexFile table = openIndex("table.db");
      // Word and domain totals are derived from index sizes at 4 bytes per entry.
      int wordCount = (int) new File(indexDir, "word.index").length() >> 2;
      int domainCount = (int) new File(indexDir, "domain.index").length() >> 2;

      // index size
      final IndexFile urlDb = openIndex("url.db");
      // The trailing 4 bytes of url.db hold the URL count; it is kept as a double so the
      // percentage divides in floating point.
      urlDb.seek(urlDb.length() - 4);
      double urlCount = urlDb.readInt();
      urlDb.close();

      NumberFormat format = NumberFormat.getInstance();
      final NumberFormat percent = NumberFormat.getInstance();
      percent.setMaximumFractionDigits(2);
      percent.setMinimumFractionDigits(2);
      buffer.append(Messages.text(450)).append(format.format(wordCount)).append(Messages.text(159)).append(format.format(domainCount))
            .append(Messages.text(228)).append(format.format(urlCount)).append("<br><br>");

      // columntitles
      String url = term.formatBody() + "&archiv=" + currentArchiveName;
      // The sort links keep the current page size only when it exceeds 10, the form's smallest
      // choice.
      if (length > 10) {
         url += "&hit=" + length;
      }
      buffer.append("<table border=1 frame=box cellpadding=5 cellspacing=0 rules=cols>"+
                    "<thead><tr bgcolor=#C0C0C0><th>").append(Messages.text(138)).append("</th><th> ");
      // The active sort column is plain text, and the other column links to the same listing
      // sorted that way.
      if (term.getType() == SearchTerm.WORD_ALPHABETICAL_TERM) {
         buffer.append(Messages.text(607));
      } else {
         buffer.append("<a href=?q=wordAlphabetical:").append(url).append(">").append(Messages.text(607)).append("</a>");
      }
      buffer.append(" </th><th> ");
      if (term.getType() == SearchTerm.WORD_FREQUENCY_TERM) {
         buffer.append(Messages.text(625));
      } else {
         buffer.append("<a href=?q=wordFrequency:").append(url).append(">").append(Messages.text(625)).append("</a>");
      }
      buffer.append(" </th><th>%</th></tr></thead>");
      int p;
      for (int j = offset; j < offset + length; j++) {
         buffer.append("<tr");
         // Odd row indices get a light background, so rows alternate colour.
         if (j % 2 != 0) {
            buffer.append(" bgcolor=#F0F8FF");
         }
         buffer.append("><td class=r>").append(j + 1).append("</td><td>");
         try {
            db.seek((p = words[j]));
            final String test = db.readString();
            table.seek(db.readInt());
            // Highlights the first occurrence; "</b>" is inserted 3 further to skip the "<b>" just
            // added. Example: network with text work gives start 3, so the closing tag goes in at
            // 3 + 3 + 4 = 10: net<b>work</b>.
            if (i != 0) { // do highlight edge search term
               int len = test.length();
               int startIndex = test.indexOf(text);
               buffer.append(startIndex != -1? new StringBuffer(len += 7).append(test)
                                                  .insert(startIndex, "<b>")
                                                  .insert(startIndex + 3 + i, "</b>") : test);
            } else {
               buffer.append(test);
            }
            // Example: 50 records out of 2000 URLs shows 2.50, formatted for the default locale
            // with exactly two decimals.
            final int records = table.readVarInt();
            buffer.append("</td><td class=r>" +
            		          "<a href=?q=")
                  .append(test)
                  .append("&archiv=")
                  .append(currentArchiveName)
                  .append('>')
                  .append(format.format(records))
                  .append("</a></td>" +
                  		    "<td class=r>")
                  .append(percent.format(records * 100D / urlCount));
         } catch (final Exception e) {}
         buffer.append("</td></tr>");
      }
      db.close();
      table.close();
      buffer.append("</table>");
   }

   /**
    * The site counterpart of writeWordTable. It reads domain.db rows and shows each domain linked
    * to the ls listing with its first match in bold, its url count linked to a site: search, and
    * that count's share of all URLs.
    */
   private final void writeSiteTable(final StringBuffer buffer, final int[] domains, final int offset, final int length, final SearchTerm term, final boolean sort) throws Exception {
      final String entry = term.getText();
      final int i = entry.length();
      final IndexFile db = openIndex("domain.db");
      // index size
      int wordCount = (int) new File(indexDir, "word.index").length() >> 2;
      int domainCount = (int) new File(indexDir, "domain.index").length() >> 2;
      final IndexFile urlDb = openIndex("url.db");
      urlDb.seek(urlDb.length() - 4);
      double urlCount = urlDb.readInt();
      urlDb.close();
      NumberFormat format = NumberFormat.getInstance();
      final NumberFormat percent = NumberFormat.getInstance();
      percent.setMaximumFractionDigits(2);
      percent.setMinimumFractionDigits(2);
      buffer.append(Messages.text(450)).append(format.format(wordCount)).append(Messages.text(159)).append(format.format(domainCount)).append(Messages.text(228)).append(format.format(urlCount)).append("<br><br>");
      String url = term.formatBody() + "&archiv=" + currentArchiveName;
      if (length > 10) {
         url += "&hit=" + length;
      }
      buffer.append("<table border=1 frame=box cellpadding=5 cellspacing=0 rules=cols>" +
                    "<thead><tr bgcolor=#C0C0C0><th>").append(Messages.text(138)).append("</th><th> ");
      if (term.getType() == SearchTerm.SITE_ALPHABETICAL_TERM) {
         buffer.append(Messages.text(125));
      } else {
         buffer.append("<a href=?q=siteAlphabetical:").append(url).append(">").append(Messages.text(125)).append("</a>");
      }
      buffer.append(" </th><th> ");
      if (term.getType() == SearchTerm.SITE_FREQUENCY_TERM) {
         buffer.append(Messages.text(472));
      } else {
         buffer.append("<a href=?q=siteFrequency:").append(url).append(">").append(Messages.text(472)).append("</a>");
      }
      buffer.append(" </th><th>%</th></tr></thead>");
      int p;
      for (int j = offset; j < offset + length; j++) {
         buffer.append("<tr");
         if (j % 2 != 0) {
            buffer.append(" bgcolor=#F0F8FF");
         }
         buffer.append("><td class=r>");
         try {
            db.seek((p = domains[j]));
            final String domain = db.readString();
            buffer.append(j + 1).append("</td><td>").append("<a href=http://ls?d=").append(domain).append('>');
            if (i != 0) { // do highlight edge search term
               int len = domain.length();
               int startIndex = domain.indexOf(entry);
               buffer.append(startIndex != -1? new StringBuffer(len += 7).append(domain)
                                                  .insert(startIndex, "<b>")
                                                  .insert(startIndex + 3 + i, "</b>") : domain);
            } else {
               buffer.append(domain);
            }
            // The varint after the domain string is the domain's url count.
            final int records = db.readVarInt();
            buffer.append("</a></td><td class=r><a href=?q=site:")
                  .append(domain)
                  .append("&archiv=")
                  .append(currentArchiveName)
                  .append('>')
                  .append(format.format(records))
                  .append("</a>")
                  .append("</a></td><td class=r>")
                  .append(percent.format(records * 100D / urlCount));
         } catch (final Exception e) {}
         buffer.append("</td></tr>");
      }
      db.close();
      buffer.append("</table>");
   }

   /**
    * Loads the shown slice of documents, trims each text against its title (or, for site/url-only
    * queries, against its neighbour), cuts snippets around the first term match and writes the
    * entries. Entries after the first of a run sharing a host are marked as same-host.
    */
   private final void writeResults(final StringBuffer buffer, final int[] results, final int offset, final int length, final SearchTerm[] terms) throws Exception {
      final List items = loadResults(results, offset, length);
      String description = null;
      SearchResult result;
      String last = null;
      String body;
      for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
         result = (SearchResult) iterator.next();
         final String title = result.title;
         body = result.text;
         description = result.description;
         if (body != null) {
            // When the text starts with the title, the shared words are cut so the snippet does
            // not repeat the heading.
            int p = commonPrefixLength(body, title);
            if(p < 0) {
               result.text = null;
            } else if (p > 0) {
               result.text = stripPrefix(body, p);
            }
         }
         // A description is dropped when it equals the title or the previous item's raw
         // description; last keeps the raw value even when the earlier one was dropped.
         result.description = ((description == null) || description.equals(title) || description.equals(last)) ? null : description;
         last = description;
      }
      boolean suggestion = false;
      // suggestion turns true as soon as any term is not a site or url type.
      for (int i = terms.length; i-- > 0;) {
         int type = terms[i].getType();
         if (SearchTerm.URL_TERM == type || SearchTerm.SITE_TERM == type || SearchTerm.SITE_ALPHABETICAL_TERM == type || SearchTerm.SITE_FREQUENCY_TERM == type) {
            continue;
         }
         suggestion = true;
         break;
      }
      // With only site or url terms there is no word to centre on, so text shared with the next
      // result (and, for the last, with the one before) is removed instead.
      if (!suggestion) {
         // only site or url terms: strip the text shared with the next result
         Iterator iterator = items.iterator();
         result = (SearchResult) iterator.next();
         String header = null;
         SearchResult previous = null;
         while (iterator.hasNext()) {
            previous = (SearchResult) iterator.next();
            if ((header = result.text) != null) {
               // A neighbour without text gives a prefix length of 0, which leaves the text
               // unchanged.
               result.text = stripPrefix(header, commonPrefixLength(header, previous.text));
            }
            result = previous;
         }
         if (header != null && previous != null) {
            final int p = commonPrefixLength(previous.text, header);
            previous.text = stripPrefix(previous.text, p);
         }
      }
      for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
         body = (result = (SearchResult) iterator.next()).text;
         if (body != null) {
            // Matching runs on a lowercased copy, and the offsets are then used on the original
            // text to choose the snippet window.
            result.text = makeSnippet(body, findTermMatch(terms, body.toLowerCase(), 0)); // extract text
         }
      }
      final String query = buildQueryString(terms);
      String entry = null;
      for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
         final SearchResult resource = (SearchResult) iterator.next();
         final String key = resource.target.getHostHeader();
         // Consecutive entries are compared by host header; the first of each run gets class a and
         // the ls link.
         writeResultEntry(buffer, terms, query, resource, entry == null || !entry.equals(key));
         entry = key;
      }
   }

   /**
    * Cuts number characters, trims, and keeps the rest only if more than one character remains.
    * Negative input gives null and 0 gives the body unchanged. Example: Home page text with 4
    * gives page text.
    */
   private final String stripPrefix(String body, final int number) {
      if (number < 0) {
         return null;
      }
      if (number == 0) {
         return body;
      }
      int length = (body = body.substring(number).trim()).length();
      if (length > 1) {
         return body;
      }
      return null;
   }

   /**
    * Builds SearchResult objects for ids offset to offset+length: it reads each URL from url.db,
    * resolves it to a file in the current archive, loads it and extracts text, title and
    * description. The returned list can be shorter than length.
    */
   private final List loadResults(final int[] ids, final int offset, final int length) throws Exception {
      final List result = new ArrayList(length);
      String file;
      final HtmlTextExtractor extractor = new HtmlTextExtractor();
      final HttpResourceLoader loader = new HttpResourceLoader();
      final File[] dirs = new File[] { currentArchive };
      final IndexFile db = openIndex("url.db");
      SearchResult resource;
      int i = offset;
      HttpResponse response;
      File test;
      for (int k = offset + length; i < k; i++) {
         try {
            db.seek(ids[i]);
            final String name = db.readString();
            resource = new SearchResult();
            // The result is added before loading, so a document that fails later in parsing is
            // still listed with whatever fields were set.
            result.add(resource);
            resource.name = name;
            try {
               ((AbsoluteRequestTarget) (resource.target = new AbsoluteRequestTarget(
                  name,
                  dirs,
                  settings))).setMode(1);
               resource.file = test = ((AbsoluteRequestTarget) resource.target).getFile();
               loader.load(test, false);
               if ((response = loader.getResponse()) != null) {
                  // The type comes from the stored response's content type, with the URL extension
                  // as fallback; see guessFileType.
                  final int p = guessFileType(response.getContentType(), ((AbsoluteRequestTarget) resource.target).getExtension());
                  resource.index = p;
                  try {
                     final ContentResult content = loader.parseDocument();
                     if (p == 0) { // html
                        extractor.parseDocument(content);
                        resource.text = extractor.getText();
                        resource.title = extractor.getTitle();
                        file = extractor.getDescription();
                        resource.description = file != null && file.indexOf('<') != -1 ? (file = extractor.extractText(file)) : file;
                     } else if (p != 2) { // no text for pdf
                        resource.text = content.toString();
                     }
                  } catch (final Exception e) {}
               }
            } catch (final Exception e) {
               // Any failure in building or loading removes the entry only if no archive file was
               // found; an entry with a file stays, even with empty fields.
               if (resource.file == null) {
                  result.remove(resource); // the URL gives no file of the archive: nothing to show
               }
            }
         } catch (final Exception e) {}
      }
      db.close();
      return result;
   }

   // length of the common prefix, cut back to the last whitespace unless one string is a prefix of the other
   private final int commonPrefixLength(final String body, final String url) {
      // A null body returns -1, which stripPrefix turns into null; a null url means nothing is
      // shared.
      if (body == null) {
         return -1;
      }
      if (url == null) {
         return 0;
      }
      int bodyLength = body.length();
      int urlLength = url.length();
      int i;
      int min = bodyLength < urlLength ? bodyLength : urlLength;
      int edge = 0;
      // edge records the last whitespace or control character inside the shared part, so a partial
      // word is never cut.
      for (i = 0; i < min && body.charAt(i) == url.charAt(i); i++) {
         if (body.charAt(i) <= ' ') {
            edge = i;
         }
      }
      // Example: Foo Bar baz against Foo Bax differ at 6, so the result is edge 3, and stripPrefix
      // then leaves Bar baz. If one string fully prefixes the other, the whole shorter length is
      // returned.
      return i == min ? min : edge;
   }

   /**
    * Writes one result block: a linked title or bare URL, the snippet, the description, the URL
    * line, size and date. HTML files also get a mark link to the ls viewer, and the first of a
    * host gets an ls link. result.file must be set; loadResults drops entries without one.
    */
   private final void writeResultEntry(final StringBuffer buffer,
                                 final SearchTerm[]   terms,
                                 final String         query,
                                 final SearchResult   result,
                                 final boolean        firstOfHost) {
      final String url = result.name;
      final int doc = result.index;
      final String title = result.title;
      final String body = result.text;
      final String description = result.description;
      final long lm = result.file.lastModified();
      // Integer kilobytes: 3500 bytes shows 3k, and files under 1024 bytes show no size.
      final int len = (int) (result.file.length() / 1024);
      final RequestTarget language = result.target;
      buffer.append("<div class='").append(firstOfHost ? 'a' : 'b').append("'>");
      if (doc == 1) {
         buffer.append("<font size='-2'>[TXT] </font>");
      }
      String ks = url.startsWith("http://") ? url.substring(7) : url;
      buffer.append("<a href=").append(url).append(">").append(highlightTerms(terms, title != null ? title : ks)).append("</a><div>");
      if (body != null) {
         buffer.append(highlightTerms(terms, body)).append("<br>");
      }
      if (description != null) {
         buffer.append("<span class='descrLabel'>Description:</span> ").append(highlightTerms(terms, description)).append("<br>");
      }
      if (title != null) {
         buffer.append("<span>").append(highlightTerms(terms, ks)).append("</span>");
      }
      // Files last modified before the current word.db timestamp are blue, and newer ones red.
      buffer.append(" <span style='color:#").append(lm < indexModified ? "3366cc" : "a90a08").append(";'> - ");
      if (len > 0) { // file length
         buffer.append(len).append('k').append(" - ");
      }
      buffer.append(dateFormat.format(new Date(lm))).append("</span>");

      final String archive = language.getBase();
      // The mark link needs at least one word term; buildQueryString returns null for
      // site/url-only queries.
      if (doc == 0 && query != null) { // highlight only html files
         String fileName;
         buffer.append(" - <a class=select href=").append(archive).append("ls?mark=").append(query).append("&file=").append(((fileName = language.getFileName()) != null) ? fileName : "").append('>')
               .append(Messages.text(55)).append("</a>");
      }

      if (firstOfHost) { // link to the proxy cache listing (/ls)
         buffer.append(" - <a class=select href=").append(archive).append("ls>ls</a>");
      }
      buffer.append("</div></div>");
   }

   /**
    * Returns up to about 180 characters, extended to a nearby space. With no match it takes the
    * start of the body; with a match it takes a window starting about 90 characters before it.
    * Offsets are char indices into body.
    */
   private final String makeSnippet(final String body, final int[] offset) {
      if (offset == null) {
         if (body.length() < 180) {
            return body;
         }
         int len = 180;
         int point;
         // A space within 30 characters past 180 ends the snippet there. Example: a space at 195
         // gives the first 195 characters; no space at all and a body under 210 returns the whole
         // body.
         if ((point = body.indexOf((int) ' ', len)) != -1 && len + 30 > point) {
            len = point;
         } else if (point == -1 && len + 30 > body.length()) {
            return body;
         }
         return body.substring(0, len);
      }
      // offset[0] is the match start. Example: a match at 500 gives start 410, before the
      // word-boundary adjustments below.
      int start = offset[0] - 90;
      if (start <= 0) {
         start = 0;
      } else {
         int point;
         // Moves start back to a space within 30 characters; failing that, forward to the next
         // space as long as it stays before the match.
         if ((point = body.lastIndexOf((int) ' ', start)) != -1 && start - point < 30) {
            start = point;
         } else if (point == -1 && start < 30) {
            start = 0;
         } else {
            if ((point = body.indexOf((int) ' ', start)) > start && point < offset[0]) {
               start = point;
            }
         }
      }
      int end = start + 180;
      // When the window would pass the end, it is moved to the last 180 characters and the same
      // boundary rules are applied to its start.
      if (end >= body.length()) {
         start = (end = body.length()) - 180;
         if (start < 0) {
            start = 0;
         } else {
            int point;
            if ((point = body.lastIndexOf((int) ' ', start)) != -1 && start - point < 30) {
               start = point;
            } else if (point == -1 && start < 30) {
               start = 0;
            } else {
               if ((point = body.indexOf((int) ' ', start)) > start && point < offset[0]) {
                  start = point;
               }
            }
         }
      } else {
         int point;
         // The end is extended to a space within 30 characters, or to the body end if that is
         // within 30 and no space follows.
         if ((point = body.indexOf((int) ' ', end)) != -1 && end + 30 > point) {
            end = point;
         } else if (point == -1 && end + 30 > body.length()) {
            end = body.length();
         }
      }
      return body.substring(start, end);
   }

   /**
    * Joins the texts of non-url, non-site terms with '+', last term first, each followed by '+'.
    * Returns null when none qualify, which suppresses the mark link.
    */
   private final String buildQueryString(final SearchTerm[] terms) {
      SearchTerm term;
      int type;
      final StringBuffer result = new StringBuffer();
      for (int i = terms.length; i-- > 0;) {
         type = (term = terms[i]).getType();
         if (SearchTerm.URL_TERM != type && SearchTerm.SITE_TERM != type && term.getText().length() > 0) {
            result.append(term.getText()).append('+');
         }
      }
      return result.length() > 0 ? result.toString() : null; // site search only
   }

   /**
    * Escapes each '<' as &lt;, then wraps every term match in <b>. Matching runs on a lowercased
    * copy of the escaped text, and k tracks the 7 characters added per match. Example: a web page
    * with exact term web gives a <b>web</b> page.
    */
   private final String highlightTerms(final SearchTerm[] terms, final String body) {
      final StringBuffer buffer = new StringBuffer(body);
      int i = body.length();
      // Scanning from the end lets replacements grow the buffer without shifting positions still
      // to be processed.
      while ((i = body.lastIndexOf((int) '<', i)) != -1) {
         buffer.replace(i, i + 1, "&lt;");
         i--;
      }
      final String match = buffer.toString().toLowerCase();
      int k = 0;
      int[] array;
      // Each new search starts at the previous match end, so matches never overlap and the loop
      // ends once nothing is found after the last one.
      if ((array = findTermMatch(terms, match, 0)) != null) {
         // highlight match
         do {
            buffer.insert(k + array[0], "<b>");
            k += 3;
            buffer.insert(k + array[1], "</b>");
            k += 4;
         } while ((array = findTermMatch(terms, match, array[1])) != null);
      }
      return buffer.toString();
   }

   /**
    * Only ASCII letters and the listed accented letters count as word characters; digits,
    * punctuation and whitespace are separators.
    */
   private final boolean isSeparator(final char c) {
      return !((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
               "äëïöüÿáćéíóúýàèìòùâĉêîôûăĕčďěãñõåċėæ̹çøđþąęāēß".indexOf(c) != -1 ||
               "ÄËÏÖÜŸÁĆÉÍÓÚÝÀÈÌÒÙÂĈÊÎÔÛĂĔČĎĚÃÑÕÅĊĖÆ̸ÇØÐÞĄĘĀĒ".indexOf(c) != -1);
   }

   /**
    * Finds the earliest match at or after start among terms with text that are not url or site
    * terms, honouring each term's word-boundary flags. Returns the match's start and end offsets,
    * or null when none match.
    */
   private final int[] findTermMatch(final SearchTerm[] terms, final String text, final int start) {
      SearchTerm term;
      int type;
      int start2 = start;
      String str;
      int index2;
      int min = -1;
      // match holds the best position so far; each later search stops at it, so only earlier hits
      // can replace it. On a tie, the term with the higher index, examined first, wins.
      int match = text.length();
      for (int i = terms.length; i-- > 0;) {
         type = (term = terms[i]).getType();
         if (SearchTerm.URL_TERM != type && SearchTerm.SITE_TERM != type && terms[i].getText().length() > 0) {
         start2 = start;
         index2 = (str = terms[i].getText()).length();
         switch (terms[i].getFlags()) {
            // The term is a word prefix: a separator or text start must precede the hit. Example:
            // net in internet network skips 5 (after r) and matches at 9.
            case SearchTerm.SUFFIXED: {
               while ((start2 = text.indexOf(str, start2)) >= 0 && start2 < match) {
                  if ((start2 == 0 || isSeparator(text.charAt(start2 - 1)))) {
                     min = i;
                     match = start2;
                     break;
                  }
                  start2++;
               }
               break;
            }
            // The term is a word suffix: a separator or text end must follow the hit.
            case SearchTerm.PREFIXED: {
               while ((start2 = text.indexOf(str, start2)) >= 0 && start2 < match) {
                  if ((start2 + index2 == (text.length())) || isSeparator(text.charAt(start2 + index2))) {
                     min = i;
                     match = start2;
                     break;
                  } else {
                     start2++;
                  }
               }
               break;
            }
            // Both boundaries are required; a candidate that fails skips ahead by the term length.
            case SearchTerm.EXACT: { // whole word
               final int length = text.length();
               while ((start2 = text.indexOf(str, start2)) >= 0 && start2 < match) {
                  if (!((start2 == 0 || isSeparator(text.charAt(start2 - 1))) &&
                       ((start2 + index2 == length) || isSeparator(text.charAt(start2 + index2))))) {
                           start2 += index2;
                           continue;
                  }
                  min = i;
                  match = start2;
                  break;
               }
               break;
            }
            // Any other flag combination, including substring terms, accepts the first raw
            // occurrence.
            default: {
               if ((start2 = text.indexOf(str, start)) >= 0 && start2 < match) {
                  min = i;
                  match = start2;
               }
            }
         }
         }
      }
      // The end offset uses the winning term's text length, relative to the same lowercased text
      // the caller searched.
      return min != -1 ? new int[] { match, match + terms[min].getText().length() } : null;
   }

}
