/*
 * Turns text directory listings into NamedItem entries, either one line at a time or a whole block
 * split on CR/LF characters. Style 1 keeps the raw line as the name, style 2 tries the Unix ls
 * layout before the DOS dir layout, and style 3 tries them in the opposite order. Each layout
 * parser checks its date columns against the shared static formats and signals failure with size
 * -2, which is how the combined parsers decide to try the other layout. Directories get size 0,
 * and Unix links and 's' entries get size -1.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class DirectoryListingParser {

  public DirectoryListingParser() {
  }

  /**
   * Each format checks a date by parsing it and formatting it again, and the text counts only when
   * that round trip gives back the same string; for example, "Jan 05 2020" matches yearDayFormat,
   * but "Jan 5 2020" re-formats there as "Jan 05 2020" and only yearSingleDayFormat accepts it.
   */
  public static final SimpleDateFormat dateTimeFormat = new
      SimpleDateFormat("MM-dd-yy hh:mma", Locale.ENGLISH);
  public static final SimpleDateFormat yearDayFormat = new SimpleDateFormat(
      "MMM dd yyyy", Locale.ENGLISH);
  public static final SimpleDateFormat yearSingleDayFormat = new
      SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
  public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
      "MMM dd HH:mm", Locale.ENGLISH);
  public static final SimpleDateFormat singleDayTimeFormat = new SimpleDateFormat(
      "MMM d HH:mm", Locale.ENGLISH);
  public static final SimpleDateFormat singleDayShortTimeFormat = new
      SimpleDateFormat("MMM d H:m", Locale.ENGLISH);

  static {
	// Lenient parsing lets out-of-range values such as day 32 roll into the next month, and the
	// round-trip comparison then rejects them because the re-formatted text differs.
	dateTimeFormat.setLenient(true);
	yearDayFormat.setLenient(true);
	yearSingleDayFormat.setLenient(true);
	timeFormat.setLenient(true);
	singleDayTimeFormat.setLenient(true);
	singleDayShortTimeFormat.setLenient(true);
  }

  /**
   * StringTokenizer skips runs of delimiters, so blank lines never reach a parser, and lines that
   * parse to null or use an unknown style are dropped; Arrays.sort orders the result by
   * NamedItem's natural ordering.
   */
  public final NamedItem[] parseListing(int style, String txt) {
	List items = new ArrayList();
	StringTokenizer tok = new StringTokenizer(txt, "\n\r");
	while (tok.hasMoreTokens()) {
	  String line = tok.nextToken();
	  NamedItem item;
	  switch (style) {
		case 1:
		  item = new NamedItem(line);
		  break;
		case 2:
		  item = parseUnixOrDos(line);
		  break;
		case 3:
		  item = parseDosOrUnix(line);
		  break;
		default:
		  item = null;
	  }
	  if (item != null) items.add(item);
	}
	NamedItem[] entries = new NamedItem[items.size()];
	items.toArray(entries);
	Arrays.sort(entries);
	return entries;
  }

  /**
   * Single-line form of parseListing with the same style numbers; an unknown style gives null.
   */
  public final NamedItem parseLine(int style, String line) {
  switch (style) {
	case 1:
	  return new NamedItem(line);
	case 2:
	  return parseUnixOrDos(line);
	case 3:
	  return parseDosOrUnix(line);
	default:
	  return null;
  }
}

  /**
   * Fields are counted from the end, and the name is only the last whitespace-separated token; for
   * "-rw-r--r-- 1 u g 1234 Jan 05 2020 a.txt", last is 8, so the size is args[4] and the date is
   * args[5..7]. For a link ("... 7 Jan 05 2020 name -> target"), the name sits two tokens before
   * the target and the date starts at last-5.
   */
  private final NamedItem parseUnixEntry(String[] args) {
	NamedItem item;
	int last = args.length - 1;
	int pos;
	switch (args[0].charAt(0)) {
	  case 'd':
		(item = new NamedItem(args[last])).directory = true;
		item.size = 0;
		pos = last - 3;
		break;
	  case 's':
		(item = new NamedItem(args[last])).size = -1;
		pos = last - 3;
		break;
	  case 'l':
		(item = new Link(args[last - 2], args[last])).size = -1;
		pos = last - 5;
		break;
	  case '-':
		item = new NamedItem(args[last]);
		// A non-numeric or missing size field is caught here and marks the entry as unparsed with
		// -2.
		try {item.size = Integer.parseInt(args[last - 4]);}
		catch (Exception ignored) {
		  item.size = -2;
		}
		pos = last - 3;
		break;
	  default:
		return null;
	}
	try {
	  // Any index out of range or parse failure while building the date lands in the catch below
	  // and marks the entry as unparsed.
	  item.date = new StringBuffer().append(args[pos]).append(' ')
		  .append(args[pos + 1]).append(' ').append(args[pos + 2]).toString();
	  if (item.date.equals(yearDayFormat.format(yearDayFormat
		  .parse(item.date)))
		  || item.date.equals(yearSingleDayFormat.format(yearSingleDayFormat
		  .parse(item.date)))
		  || item.date.equals(timeFormat.format(timeFormat
		  .parse(item.date)))
		  || item.date.equals(singleDayTimeFormat.format(singleDayTimeFormat
		  .parse(item.date)))
		  || item.date.equals(singleDayShortTimeFormat
							   .format(singleDayShortTimeFormat.parse(item.
		  date)))) {}
	  else {
		// Size -2 with a null date tells parseDosOrUnix and parseUnixOrDos to try the other
		// layout.
		item.size = -2;
		item.date = null;
	  }
	}
	catch (Exception ignored) {
	  item.size = -2;
	  item.date = null;
	}
	return item;
  }

  /**
   * Expects the date and time in the first two tokens, "<DIR>" or a size second to last, and the
   * name last, as in "01-31-20 10:15AM 1234 a.txt"; unlike parseUnixEntry, it never returns null.
   */
  private final NamedItem parseDosEntry(String[] args) {
	NamedItem item = new NamedItem(args[(args.length - 1)]);
	int last = args.length - 1;
	try {
	  item.date = new StringBuffer().append(args[0]).append(' ').append(
		  args[1]).
		  toString();
	  if (item.date.equals(dateTimeFormat.format(dateTimeFormat.parse(item.
		  date)))) {
		if ("<DIR>".equals(args[last - 1])) {
		  item.directory = true;
		  item.size = 0;
		}
		else {
		  // A size that is not a number also drops the already validated date.
		  try {item.size = Integer.parseInt(args[last - 1]);}
		  catch (Exception ignored) {
			item.size = -2;
			item.date = null;
		  }
		}
	  }
	  else {
		item.size = -2;
		item.date = null;
	  }
	}
	catch (Exception ignored) {
	  item.size = -2;
	  item.date = null;
	}
	return item;
  }

  /**
   * The Unix result replaces a failed DOS entry only when its size is at least 0, so links and 's'
   * entries (size -1) never win, and the failed DOS item comes back with size -2.
   */
  private final NamedItem parseDosOrUnix(String line) {
	String[] args = this.splitFields
		(line);
	if (args == null) return null;
	NamedItem item = parseDosEntry(args);
	if (item == null || item.size == -2) {
	  NamedItem other = parseUnixEntry(args);
	  if (other != null && other.size >= 0) item = other;
	}
	return item;
  }

  /**
   * Unix-first counterpart of parseDosOrUnix; if parseUnixEntry returns null and the DOS attempt
   * also fails, the result is null.
   */
  private final NamedItem parseUnixOrDos(String line) {
	String[] args = this.splitFields
		(line);
	if (args == null) return null;
	NamedItem item = parseUnixEntry(args);
	if (item == null || item.size == -2) {
	  NamedItem other = parseDosEntry(args);
	  if (other != null && other.size >= 0) item = other;
	}
	return item;
  }

  /**
   * Treats every character at or below the space character, including tabs and control characters,
   * as a separator; a line with no fields gives null, which makes both combined parsers return
   * null.
   */
  private final String[] splitFields(String line) {
	List arglist = new ArrayList(11);
	int from = 0;
	int to = line.length();
	do {
	  while (from < to && line.charAt(from) <= ' ') ++from;
	  if (from == to) break;
	  int start = from;
	  while (from < to && line.charAt(from) > ' ') ++from;
	  arglist.add(line.substring(start, from));
	}
	while (true);
	if ((to = arglist.size()) < 1) return null;
	String[] args = new String[to];
	arglist.toArray(args);
	return args;
  }

}
