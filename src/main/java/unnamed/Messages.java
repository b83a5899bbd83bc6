/*
 * Builds the text and HTML pages of a web interface, together with the CSS those pages use, from a
 * shared message table. Messages are fetched by id through text and lookup, which index the static
 * messages table by that id and by the mode that the static settings object reports, so both
 * fields must be set before pages are built. A page builder appends head markup with writeHead,
 * writeLinkedHead or writeSimpleHead, each of which leaves a div.body open, then appends its
 * content, then ends the document through writeLinks, writeNavFooter or writeFooter. The class
 * also reads a stream of length-prefixed images and a gzip-compressed archive of string pairs, and
 * it writes console and log output.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * Besides its static helpers, an instance serves as a FilenameFilter for the "negative.*.txt"
 * files.
 */
public class Messages implements FilenameFilter {

  /**
   * Message table indexed as [message id][mode]; lookup returns "" when the table is null or when
   * either index falls outside it.
   */
  public static String[][] messages;
  /**
   * Supplies the mode column for text and for format(int, String[]); both call getMode on it
   * without a null check, so it must be assigned first.
   */
  public static Settings settings;


  /**
   * The owner argument is ignored; the instance keeps no state and is useful only through accept.
   */
  public Messages(ListLoader owner)
  {
  }


  /**
   * Accepts a name such as "negative.ads.txt": it must begin with "negative." and end with ".txt",
   * both case-sensitive, and the directory is not consulted.
   */
  public final boolean accept(File dir, String name)
  {
    if (name.startsWith("negative.") && name.endsWith(".txt")) return true;
    else return false;
  }


  /**
   * Writes to the console only; logText also copies the text to the log file.
   */
  public static final void print(Object text)
  {
    System.out.println(text);
  }

  /**
   * Writes a separator and the text to standard error, a blank line to both standard error and
   * standard output, then the full stack trace, then one "class message" summary line for each
   * throwable in the cause chain.
   */
  public static final void printError(Object text, Throwable e)
  {
    System.err.println("------------------------------------------------\n" + text);

    System.err.println("");
    System.out.println("");

    // When the throwable is null, only the header and the blank lines are written.
    if (e != null) e.printStackTrace();

    // Follows getCause until it returns null, so an exception wrapped twice yields three summary
    // lines, outermost first.
    while (e != null)
    {
      System.err.println(e.getClass().getName() + " " + e.getMessage());
      e = e.getCause();
    }
  }
  
  /**
   * Writes the same header as the two-argument form, with no blank lines and no trace.
   */
  public static final void printError(Object text)
  {
    System.err.println("------------------------------------------------\n" + text);
  }
  

  /**
   * Reads one description line, which is discarded, then count images into images[offset] through
   * images[offset + count - 1], and closes the stream. The caller must size images to at least
   * offset + count entries. Each stored buffer is a complete image with the six signature bytes
   * put back in front of the data.
   */
  public static void readImages(InputStream in, 
                                byte[][]    images, 
                                int         offset, 
                                int         count) throws Exception
  {
    StringBuffer descr = new StringBuffer();
    int             c;
    byte buf[];
    // The description ends at the first '\n', and each byte read is appended as one char.
    while ((c = in.read()) != '\n')
    {
      descr.append((char)c);
    }
    
    // each image: 4-byte big-endian length, then the GIF data without its "GIF89a" signature
    int i = count;
    int len = 0;
    // Because i is decremented before it is used, the first image read goes to the highest slot:
    // with count 3 and offset 10, slots 12, 11 and 10 are filled in that order.
    while (i-- > 0)
    {
      // Combines four bytes in big-endian order: 0x00 0x00 0x01 0x2C give 300.
      len = (in.read() << 24) + (in.read() << 16) + (in.read() << 8) + (in.read());
      
      // Six extra bytes leave room to restore the signature that the stream omits.
      buf = new byte[len + 6];
      
      buf[0] = 'G';
      buf[1] = 'I';
      buf[2] = 'F';
      buf[3] = '8';
      buf[4] = '9';
      buf[5] = 'a';
      
      // After adding 6, len equals the buffer length, and the loop fills indexes len-1 down to 6.
      // The first data byte read therefore lands in the last slot, so each body must appear in the
      // stream in reverse byte order. For a length of 300, the buffer holds 306 bytes and indexes
      // 305 down to 6 are filled.
      len += 6;
      while (len -- > 6)
      {
        buf[len] = (byte) in.read();
      }
      
      images[offset + i] = buf;
    }
    // Closes the stream that the caller passed in, so the caller must not read from it afterwards.
    in.close();
  }


  /**
   * Returns a new array holding b1 followed by the ISO-8859-1 bytes of string; {0x41} and "BC"
   * give {0x41, 0x42, 0x43}. When string is null, b1 itself is returned rather than a copy, or an
   * empty array if b1 is also null. When b1 is null, only the string's bytes are returned.
   */
  public static byte[] concat(byte b1[], String string)
  {
    if (string == null)
    {
      if (b1 != null) return b1;
      else return new byte[0];
    }

    byte b2[];

    try
    {
      b2 = string.getBytes("ISO-8859-1");
    }
    catch (Exception excp)
    {
      b2 = string.getBytes();
    }
    if (b1 == null) return b2;

    final int l1 = b1.length;
    final int l2 = b2.length;
    byte bout[] = new byte[l1 + l2];
    System.arraycopy(b1, 0, bout, 0,  l1);
    System.arraycopy(b2, 0, bout, l1, l2);
    return bout;
  }


  /**
   * Works like the other concat, but the string's bytes come first: "AB" and {0x43} give {0x41,
   * 0x42, 0x43}.
   */
  public static byte[] concat(String string, byte b1[])
  {
    if (string == null)
    {
      if (b1 != null) return b1;
      else return new byte[0];
    }

    byte b2[];

    try
    {
      b2 = string.getBytes("ISO-8859-1");
    }
    catch (Exception excp)
    {
      b2 = string.getBytes();
    }
    if (b1 == null) return b2;

    // Here l1 is the length of the string part, which is copied to the front.
    final int l1 = b2.length;
    final int l2 = b1.length;
    byte bout[] = new byte[l1 + l2];
    System.arraycopy(b2, 0, bout, 0,  l1);
    System.arraycopy(b1, 0, bout, l1, l2);
    return bout;
  }


  /**
   * Adds a colon to the message, so "Size" becomes "Size:"; an unknown id gives ":".
   */
  public static String label(int id)
  {
    return "" + text(id) + ":";
  }


	/**
	 * The single parameter fills placeholder index 0.
	 */
	public static String format(int id, String param)
	{
		return format(id, new String[] {param});
	}


	/**
	 * Fetches the message for id in mode m and replaces each placeholder with its params entry.
	 * Text between placeholders is copied unchanged.
	 */
	public static String format(int id, int m, String[] params)
	{
    String source = "";

    // An unknown id yields "", and the result is then "".
    source = lookup(id, m);
    final int l = source.length();

    final StringBuffer target = new StringBuffer(100 + l);

    // Any exception, for example a NUL as the final character so that charAt(i + 1) fails, or a
    // null params array, makes the method return the unformatted source.
    try
    {
      char c;
      int i = -1;
      int h = 0;

      // a placeholder is a NUL char followed by the parameter index
      while ((i = source.indexOf('\0', h)) != -1)
      {
        target.append(source.substring(h, i));
        c = source.charAt(i + 1);
        
        // An index outside params drops the placeholder without output, and a null entry appends
        // "null".
        if (c >= 0 && c < params.length) target.append(params[c]);

        // Skips both the NUL and the index character.
        h = i + 2;
      }

      // Copies the text that follows the last placeholder, if there is any.
      if (h < l) target.append(source.substring(h));

      final String res = target.toString();
      
      return res;
    }
    catch (Exception ehs)
    {
    }

    return source;
	}


	/**
	 * Uses the mode the settings report at call time.
	 */
	public static String format(int id, String[] params)
	{
    final int m = settings.getMode();
    return format(id, m, params);
	}

  
  /**
   * A null table, an index out of range or a null row gives "" instead of an exception; a null
   * entry inside a valid row is returned as null.
   */
  public static String lookup(int idx, int m)
  {
    String s = "";
    try
    {
      s = messages[idx][m];
    }
    catch (Exception e)
    {
    }
    return s;
	}
  
	/**
	 * Reads the mode from the settings on every call, so a mode change affects the next lookup.
	 */
	public static String text(int id)
	{
    final int m = settings.getMode();
    return lookup(id, m);
	}


  /**
   * Reads an archive made of a plain header line followed by gzip data, and closes both streams
   * when it is done. The gzip part holds the entry count on its first line, then count pairs of
   * strings. Rows are filled from the last one backward, so the first pair in the stream becomes
   * row count-1.
   */
  public static String[][] readArchive(InputStream in, String header) throws Exception
  {
    final StringBuffer line = new StringBuffer(30);      // Buffered version

    int c;
    while ( (c = in.read()) != '\n') line.append((char) c);
    
    // Only a prefix match is required: with header "MSG", the line "MSG1" passes. A mismatch
    // throws an Exception with no message.
    if (!line.toString().startsWith(header)) throw new Exception((String) null);

    // The bytes after the '\n' form the gzip stream. ISO-8859-1 maps each byte to one char, so the
    // 255 terminator matches byte 0xFF.
    final BufferedReader din = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), "ISO-8859-1"));
    // A first line that is not an integer throws NumberFormatException, and a negative count
    // throws NegativeArraySizeException.
    final int i = Integer.parseInt(din.readLine());
    final String [][] ausgabe = new String[i][2];

    int k = i;
    while (k > 0)
    {
      k --;
      // Each string is read one char at a time up to the 255 marker, which is dropped; the shared
      // buffer is cleared before each string.
      line.setLength(0);
      
      while ( (c = din.read()) != 255) line.append((char) c);
      ausgabe[k][0] = line.toString();
      
      line.setLength(0);
      
      while ( (c = din.read()) != 255) line.append((char) c);
      ausgabe[k][1] = line.toString();
    }
    
    din.close();
    in.close();
    
    return ausgabe;
  }

  
  /**
   * Appends the head, the inline styles and a red title bar with navigation icons, then opens
   * div.body, which the caller must close before ending the document. View 3 selects "message",
   * view 1 selects "offline", and any other value selects "online"; the chosen page name is
   * returned.
   */
  public static final String startPage(StringBuffer out, int view)
  {
    String page;
    String title;
    String current;
    // This prefix is used in the title and in each tooltip of the navigation icons.
    current = text(91) + ": ";
    
    switch (view)
    {
      case 3 : page = "message";  title = current + "Message"; break;
      case 1 : page = "offline";  title = current + "Offline"; break;
      default: page = "online";   title = current + "Online";  break;
    }
    
    out.append("<html>" +
                "<head>" +
                "<meta http-equiv='expires' content='0' />" +
                "<meta http-equiv='cache-control' content='no-cache' />" +
                "<meta http-equiv='pragma' content='no-cache' />" +
                "<title>" + title + "</title>" +
                "<link href='/favicon.ico' rel='shortcut icon'>" +
                "<style type='text/css'><!--\n");
    // The base rules go inside the style element opened above, ahead of the page-specific rules,
    // which can override them.
    writeBaseStyle(out);
    out.append(
                "table.s,td.s{font-size:15px;color:#FFFFFF;background-color:#990000;}" +
                "a.s{font-size:15px;text-decoration:none;}" +
                "a.s:link    { color:#ffffff; }" +
                "a.s:visited { color:#ffffff; }" +
                "a.s:active  { color:#ffffff; }" +
                "a.s:hover   { color:#000000; }" +

                "a.foot{font-size:10px;background-color:#FFFFFF;vertical-align:bottom;text-decoration:none;}" +
                "a.foot:link    {color:#990000;}" +
                "a.foot:visited {color:#990000;}" +
                "a.foot:active  {color:#990000;}" +
                "a.foot:hover   {color:#000000;text-decoration:none;}" +
                "\n--></style>" +
                "</head>" +
                "<body>" +
                "<table bgcolor='#990000' border=0 cellpadding='0' cellspacing='0' width='100%' class='s'>" +
                "<tr>" +
                "<td width=100% nowrap class='s'>&nbsp;&nbsp;" + title + "</td>" +
                "<td nowrap class='s'>" +
                "<a class='s' href='http://ls'><img class='s' src=18.gif border='0' alt='root' title='" + text(619) + "'></a>&nbsp;");

    // The delete link is built from the page name, so view 1 links to "offlineDEL.html".
    out.append("<a class='s' href='" + page + "DEL.html'><img class='s' src=45.gif border='0' alt='" + text(534) + "' title='" + text(534) + ' ' + title + "'></a>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                "<a class='s' href='online.html'><img src=58.gif border='0' title='" + current + "Online' alt=Online></a>&nbsp;" +
                "<a class='s' href='offline.html'><img src=59.gif border='0' title='" + current + "Offline' alt='Offline'></a>&nbsp;" +
                "<a class='s' href='message.html'><img src=60.gif border='0' title='" + current + "Message' alt='Message'></a>&nbsp;");
    
    out.append("</td>" +
               "</tr>" + 
               "</table>" +
               "<div class='body'>");

    return page;
  }

  /**
   * Appends a complete style element. bold adds bold a.ls links and gray g-rows, firstRemoved
   * changes the a.ls padding and, together with bold, the td padding, and top chooses tighter
   * div.body margins. Later rules override earlier ones for the same selector, so the order of
   * appends matters.
   */
  public static final void writeStyle(final StringBuffer buf,
                                      final boolean      bold,
                                      final boolean      firstRemoved,
                                      final boolean      top)
  {
    // body
    buf.append("<style type='text/css'><!--\n" +
                "body, p, a ,tr, td, i, span, font, nobr, div, b " +
                "{" +
                "font-family:\"Verdana\",\"Hevetica\",\"Lucidasans\",\"Gothic L\",\"Nimbus sans L\",\"Helmet\",\"sans-serif\";" +
                "font-size:"); buf.append(AppState.fontSize()); buf.append("px;}" +
                "a{text-decoration:none;}" +
                "a:link    {color:#0000ff;}" +
                "a:visited {color:#800080;}" +
                "a:active  {color:#000000;}" +
                "a:hover   {color:#ff0000;}" +
                "table.s,td.s{font-size:15px;color:#FFFFFF;background-color:#990000;align:top;vertical-align:top;}" +
                "img.s{align:center;  }" +
                "a.ls         {");
   // The a.ls rule is still open here; the "}" at the start of the next append closes it, so these
   // property appends must stay in between.
   if (bold) buf.append("font-weight:bold;");

   // With firstRemoved the padding is 0 except 10px on the right; without it, every side is 0.
   buf.append(firstRemoved ? "padding-left:0px;padding-right:10px;padding-top:0px;padding-bottom:0px;" : "padding:0px;");
   
   // a.ls
   buf.append(
                "}a.ls         {" +
                "margin:0px;" +
                "}" +
                "a.ls:link    {color:#5A7394;}" +
                "a.ls:visited {color:#5A7394;}" +
                "a.ls:active  {color:#000000;}" +
                "a.ls:hover   {color:#990000;}");

   // a.foot
   buf.append(
                "a.foot{font-size:10px;background-color:#FFFFFF;vertical-align:bottom;text-decoration:none;}" +
                "a.foot:link    {color:#990000;}" +
                "a.foot:visited {color:#990000;}" +
                "a.foot:active  {color:#990000;}" +
                "a.foot:hover   {color:#000000;text-decoration:none;}");
   
   // body
   buf.append(
                "body { padding:0px;margin:0px; color:#000000; background-color:#ffffff;}" +
                "div.uri { color:#000000; background-color:#ffffff; " +
                "margin-top:2px;margin-left:15px;margin-right:0px;margin-bottom:0px;}" +
                "div.body {color:#000000;background-color:#ffffff;" +
                (top
                 ? "margin-top:5px;margin-left:5px;margin-right:0px;margin-bottom:0px;"
                 : "margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;") +
                "}" +
                "td{white-space:nowrap;}" +
                "div.dir{color:#990000;text-align:right;}" +
                "tr.g {background-color:#feffd2}" +
                "tr.w {background-color:#ffffff}" +
                "td.ls  {color:green;}" +
                "td.sub {text-align:right;}" +
                "td.l   {color:blue;}" +
                "td.d   {color:black; text-align:right;white-space:nowrap;padding-left:5px; }" +
                "font   {color:#f00;}" +
                "img{ border:0px;}");
    
    // This tr.g rule comes after the #feffd2 one, so bold pages show g-rows as #f0f0f0.
    if (bold)
    {
      // b.s
      buf.append("b.s{font-weight:normal;color:#000000;}" +
                 "tr.g {background-color:#f0f0f0}");

      // The td padding change applies only when both bold and firstRemoved are set.
      if (firstRemoved)
      {
        // td, td.q
        buf.append("td{padding-left:0px;padding-right:0px;padding-top:0px;padding-bottom:3px;}" +
                   "td.q{margin:0px;padding:0px}");
      }
    }
  
    // For non-bold pages, these rules come after the earlier body rule and replace its font family
    // and fontSize-based size with arial at 13px.
    if (!bold)
    {
      // a.d, a.b, span.b, div and so on
      buf.append("body,span,p,a{" +
                   "font-family:arial,sans-serif;" +
                   "font-size:13px;" +
                 "}" +
                 "a.d{text-decoration:none;}" +
                 "a.d:link    {color:black;}" +
                 "a.d:visited {color:black;}" +
                 "a.d:active  {color:black;}" +
                 "a.d:hover   {color:blue;}" +
                 "a.b{" +
                    "font-size:8pt;" +
                    "text-decoration:none;" +
                 "}" +
                 "a.b:link    {color:blue;}" +
                 "a.b:active  {color:black;}" +
                 "a.b:hover   {color:#f00;;}" +
                 "span.b{" +
                    "font-size:8pt;" +
                    "color:black;" +
                 "}" +
                 "div.a{}" +
                 "div.b{margin-left:20px}" +
                 "div{font-size:8pt;margin-bottom:10px}" +
                 "span{" +
                    "font-size:8pt;" +
                    "color:#008000" +
                 "}" +
                 "span.descrLabel{color:#f06000;}" +
                 "a{text-decoration:underline;}" +
                 "a.ls{text-decoration:none;}" +
                 "a.icon{text-decoration:none;}" +
                 "input,select{" +
                    "margin:0px;" +
                    "vertical-align:top;" +
                 "}");
    }
    buf.append("\n--></style>");
  }
  
  
  /**
   * Appends one right-aligned table cell with a mailto link built from AppState.domain() followed
   * by text(9), so it must be written inside an open row.
   */
  private static final void writeMailLink(StringBuffer out)
  {
    out.append("<td nowrap align='right'><a href='mailto:WebAssistant@" + AppState.domain() + text(9) + "' class='foot'>");
    out.append("<img src='http://brightleaf.example/32.gif' border='0' alt='mail'> WebAssistant@" + AppState.domain() + "</a></td>");
  }
  
  private static final void writeHomeLink(StringBuffer out)
  {
    out.append("<td nowrap align='left'><a href='http://www." + AppState.domain() + "/WebAssistant/' class='foot' target='_top'>&copy; Brightleaf, ");
    out.append(AppState.copyrightYear() + "</a></td>");
  }

  /**
   *  Writes the standard footer
   */
  public static final void writeFooter(StringBuffer out)
  {
    // Puts the home and mail cells between 10px spacer cells, then ends with </body></html>, so it
    // must be the last thing appended to a page.
    out.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'><tr><td width='10'></td>");
    writeHomeLink(out);  
    writeMailLink(out);
    out.append("<td width='10'></td></tr></table></body></html>");
  }

  
  /**
   * Appends a navigation table: one row links to prevPage and nextPage, each with ".html" added
   * and labeled by the message ids prevText and nextText, and a second row holds the home, legal
   * and mail cells. It then closes the document.
   */
  private static final void writeNavFooter(StringBuffer out, 
                                           String prevPage, 
                                           int prevText, 
                                           String nextPage, 
                                           int nextText)
  {
    out.append("<table width='100%' border='0' cellpadding='0' cellspacing='0'>" +
               "<colgroup><col width='12px'><col width='0%'><col width='100%'><col width='0%'><col width='12px'></colgroup>" +
               "<tr>" +
               "<td class='footBackImg' nowrap><a href='" + prevPage + ".html' class='n'><img border='0' alt='back' src='http://brightleaf.example/31.gif'></a></td>" +
               "<td class='footBack' nowrap ><a href='" + prevPage + ".html' class='nav'>" + text(prevText) + "</a></td>" +
               "<td></td>" +
               "<td class='footNext' nowrap><a href='" + nextPage + ".html' class='nav'>" + text(nextText) + "</a></td>" +
               "<td class='footNextImg' nowrap><a href='" + nextPage + ".html'><img border='0' alt='next' src='http://brightleaf.example/30.gif'></a></td>" +
               "</tr>" +
               "<tr><td></td>");
    writeHomeLink(out);
    out.append("<td width='100%' nowrap align='center'><a href='legal.html' class='foot'>" + text(495) + "</a></td>");
    writeMailLink(out);
    out.append("<td></td></tr></table></body></html>");
  }

  


  /**
   * Returns an HTML fragment that lists a file: a heading from message id, then name, size and
   * date rows.
   */
  public static final String describeFile(int id, String fn, int size, String date)
  {
    StringBuffer out = new StringBuffer(1000).append("" +
                                                     "<html>" + 
                                                     text(id) + "<br>" +
                                                     "<table border='0' cellpadding='0' cellspacing='0'>" + 
                                                     "<tr><td nowrap>" + text(322) + "</td><td>" + fn + "</td></tr>" +
                                                     "<tr>");
   // A size of 0 or less skips the size row, and the "<tr>" opened above then receives the blank
   // spacer cells instead.
   if (size > 0) out.append("<td nowrap>" + text(568) + "</td>" +
                            "<td>" + size + " Bytes</td></tr><tr>");

   out.append("<td>&nbsp;</td><td>&nbsp;</td></tr>" +
              "<tr>" +
              "<td nowrap>" + text(240) + "</td>" + "<td>" + date + "</td>" +
              "</tr>" +
              "</table>");
   return out.toString();
  }
  
  
  /**
   * Appends the document start with a charset meta tag, the head, then the title and a form that
   * posts url to htmlValidator.html. div.body and the document are left open for the caller.
   */
  public static final void writeValidatorForm(StringBuffer out, 
                                              String charset, 
                                              String title,
                                              String url)
  {
    
    out.append("" +
          "<html>" +
          "<head>" +
          "<meta http-equiv='expires' content='0' />" +
          "<meta http-equiv='cache-control' content='no-cache' />" +
          "<meta http-equiv='pragma' content='no-cache' />" +
          "<meta http-equiv='content-type' content='text/html; charset=" + charset +"'>");

    // writeSimpleHead closes the head, so the charset meta tag must be appended before this call.
    writeSimpleHead(out, text(405), "<link type='text/css' href='/WebAssistant/img/WebAssistant.css' rel='stylesheet'>" +
      "<style type='text/css'>@import url(/WebAssistant/img/WebAssistant2.css);</style>" +
      "<link type='text/css' href='/WebAssistant/img/print.css' rel='stylesheet' media='print'>");

    // The url is escaped before it goes into the single-quoted value attribute, so its quotes
    // cannot end the attribute early.
    out.append(title + 
               "<br><form action='htmlValidator.html' method='post' accept-charset='ISO-8859-1'>" +
               " URL: <input type='text' name='url' size='50' value='" + HistoryLog.escapeHtml(url) + "'>" + 
               " <input type='submit' value='OK'>" +
               "</form>");
  }

  
  /**
   * Returns a full contact page: the jump script, the head, the caller's message and a navigation
   * footer.
   */
  public static final String contactPage(String message)
  {
    StringBuffer out = new StringBuffer(1000);

    out.append("<html>"+
               "<head>" +
               "<meta http-equiv='expires' content='0' />" +
               "<meta http-equiv='cache-control' content='no-cache' />" +
               "<meta http-equiv='pragma' content='no-cache' />");
    // The script must be placed in the head, before writeSimpleHead closes it.
    writeJump(out, "contact", "contact");
    writeSimpleHead(out, text(370), "<link type='text/css' href='/WebAssistant/img/WebAssistant.css' rel='stylesheet'>" +
      "<style type='text/css'>@import url(/WebAssistant/img/WebAssistant2.css);</style>" +
      "<link type='text/css' href='/WebAssistant/img/print.css' rel='stylesheet' media='print'>");

    out.append(message);
    out.append("</div>");
    // Links back to "faq" and forward to "feedback", and closes div.body's document; div.body
    // itself is closed just above.
    writeNavFooter(out, "faq", 400, "feedback", 155);

    return out.toString();
  }

  
  /**
   * Returns a contact page in which name, email and subject appear as plain text; only the
   * textarea named message is posted to contactAnswer.html.
   */
  public static final String contactForm(String realName, String email, String subject)
  {
    StringBuffer out = new StringBuffer(2000);

    out.append("<html>" +
               "<head>" +
               "<meta http-equiv='expires' content='0' />" +
               "<meta http-equiv='cache-control' content='no-cache' />" +
               "<meta http-equiv='pragma' content='no-cache' />");
    writeJump(out, "contact", "contact");

    writeSimpleHead(out, text(370), "<link type='text/css' href='/WebAssistant/img/WebAssistant.css' rel='stylesheet'>" +
      "<style type='text/css'>@import url(/WebAssistant/img/WebAssistant2.css);</style>" +
      "<link type='text/css' href='/WebAssistant/img/print.css' rel='stylesheet' media='print'>");

    out.append("<form action='contactAnswer.html' method='post' accept-charset='ISO-8859-1'>" +
                 "<table border='0' cellpadding='0px' cellspacing='10px'>" +
                   "<tr><td nowrap align='right'>" + text(597) + ":</td>            <td nowrap class='CONTENT'>" + realName + "</td></tr>" +
                   "<tr><td nowrap align='right'>" + text(205) + ":</td>   <td nowrap class='CONTENT'>" + email    + "</td></tr>" +
                   "<tr><td nowrap align='right'>" + text(4)   + ":</td>            <td nowrap class='CONTENT'>" + subject  + "</td></tr>" +
                   "<tr><td nowrap align='right' class='top'>" + text(598) + ":</td><td><textarea wrap='virtual' cols='65' rows='15' name='message'></textarea></td></tr>" +
                                                                       
                   "<tr><td></td><td><input type='submit' value='" + text(61) + "'><input type='reset'  value='" + text(221) + "'></td></tr>" +
                 "</table>" +
               "</form>" +
               "</div>");

    writeNavFooter(out, "faq", 400, "feedback", 155);
    
    return out.toString();
  }
  

  /**
   * Returns a page that shows the escaped URL and, when present, the file name, then the feature
   * text and a link to the filter settings, then the common link rows.
   */
  public static final String blockedPage(AbsoluteRequestTarget target, String feature)
  {
    StringBuffer out = new StringBuffer(1000);
    String       file;

    out.append("" +
                "<html>" +
                "<head>" +
                "<meta http-equiv='expires' content='0' />" +
                "<meta http-equiv='cache-control' content='no-cache' />" +
                "<meta http-equiv='pragma' content='no-cache' />");

    writeHead(out, text(33),
                 "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
                 "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>",
                 "surfSet.html#filter");

    out.append("<table>" +
                 "<tr><td>URL: </td><td>" + HistoryLog.escapeHtml(target.getUrl()) + "</td></tr>");

    file = target.getFileName();
    // The File row appears only when the target reports a file name.
    if (file != null) out.append("<tr><td>File:</td><td>" + HistoryLog.escapeHtml(file) + "</td></tr>");
    
    out.append("</table><br>" +
                text(124) +
                "<br>" +
                feature + "<br><br>");

    writeSettingsLink(out, "surfSet.html#filter", "MM3.surfSet#filter");
    // Opens the table that writeLinks fills, closes and follows with the footer.
    out.append("<br><br><table cellspacing='10px'>");

    writeLinks(out, target);

    return out.toString();
  }
  
  
  /**
   * Returns a complete page with the text(126) message and a link to the HTTPS settings section.
   */
  public static final String httpsSettings()
  {
    StringBuffer out = new StringBuffer(1000);

    out.append("<html>" +
               "<head>" +
               "<meta http-equiv='expires' content='0' />" +
               "<meta http-equiv='cache-control' content='no-cache' />" +
               "<meta http-equiv='pragma' content='no-cache' />");

    writeHead(out, text(46),
              "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
              "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>",
              "surfSet.html#https");
    
    out.append("" +
                text(126));

    writeSettingsLink(out, "surfSet.html#https", "MM3.surfSet#https");
    out.append("</div>");

    writeFooter(out);
    
    return out.toString();
  }
  
  /**
   * subPage is used as the link's target window name, so repeated clicks reuse the same window.
   */
  private static final void writeSettingsLink(StringBuffer out, String page, String subPage)
  {
    out.append("<a href='" + AppState.pageUrl(page) + "' target='" + subPage + "'>" + text(604) + "</a>");
  }
  
  /**
   * Returns a complete page that shows text(557), the message in italics and a link to the client
   * options.
   */
  public static final String forbiddenPage(String message)
  {
    StringBuffer out = new StringBuffer(1000);
  
    out.append("<html>" + 
               "<head>" + 
               "<meta http-equiv='expires' content='0' />" + 
               "<meta http-equiv='cache-control' content='no-cache' />" + 
               "<meta http-equiv='pragma' content='no-cache' />");
    writeHead(out, text(319),
              "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
              "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>",
              "option.html#client");
    
    out.append("" +
               "<p>" +
                text(557) +
               "<p>" +
               "<i>" + message + "</i><br><br>");
    
    writeSettingsLink(out, "option.html#client", "MM3.option#client");
    out.append("<br><br><br><br></div>");
    
    writeFooter(out);
    
    return out.toString();
  }
    
  
  /**
   * Returns bare CSS rules without a style element, for use as a stand-alone stylesheet; the body
   * font size is read from AppState.fontSize() on each call.
   */
  public static final String styleSheet()
  {
    StringBuffer out = new StringBuffer(1000);

    out.append("" +
                "body" +
                "{" +
                   "font-family:\"Verdana\",\"Hevetica\",\"Lucidasans\",\"Gothic L\",\"Nimbus sans L\",\"Helmet\",\"sans-serif\";" +
                   "font-size:"); out.append(AppState.fontSize());out.append("px;" +
                   "vertical-align:baseline;" +
                "}" +
                "div.body {color:#000000;background-color:#ffffff;margin-top:50px;margin-left:50px;margin-right:80px;}" +
                "a {text-decoration:none;}" +
                "a:link    {color:#990000;}" +
                "a:visited {color:#990000;}" +
                "a:active  {color:#990000;}" +
                "a:hover   {color:#000000;text-decoration:underline;}" +
  
                "body {color:#000000;background-color:#ffffff;padding:0px;margin:0px;}" +
                ""+
               "td.title{margin:0px;padding:0px;}"+
                "h1.title {"+
                   "font-size:18px;"+
                   "font-weight:normal;"+
                   "color:#FFFFFF;"+
                   "background-color:#990000;"+
                   "vertical-align:baseline;"+
                   "margin:0px;"+
                   "padding-top:25px;"+
                   "padding-bottom:18px;"+
                   "padding-left:50px;"+
                "}"+
    
                "a.title {"+
                   "font-size:18px;"+
                   "color:#FFFFFF;"+
                   "vertical-align:baseline;"+
                   "text-decoration:none;"+
                "}"+
                "a.title:link    {color:#FFFFFF;}"+
                "a.title:visited {color:#FFFFFF;}"+
                "a.title:active  {color:#FFFFFF;}"+
                "a.title:hover   {color:#FFFFFF;text-decoration:none;}"+
    
                "td {vertical-align:middle;}"+
                "td.logo {"+
                   "font-size:15px;"+
                   "color:#FFFFFF;"+
                   "vertical-align:baseline;"+
                   "margin:0px;"+
                   "padding-top:23px;"+
                   "padding-bottom:18px;"+
                   "padding-right:10px;"+
                "}"+
  
                "a.logo {"+
                   "font-weight:bold;"+
                   "font-size:13px;"+
                   "color:#FFFFFF;"+
                   "background-color:#990000;"+
                   "vertical-align:baseline;"+
                   "text-decoration:none;"+
                   "margin:0px;"+
                   "padding:0px;"+
                "}"+
                "a.logo:link    {color:#FFFFFF;}"+
                "a.logo:visited {color:#FFFFFF;}"+
                "a.logo:active  {color:#FFFFFF;}"+
                "a.logo:hover   {color:#FFFFFF;text-decoration:none;}"+
            "\n#logoScreen {display:inline;}"+
            "\n#logoPrint  {display:none;}"+
                "a.foot{"+
                   "font-size:10px;"+
                   "background-color:#FFFFFF;"+
                   "vertical-align:bottom;"+
                   "text-decoration:none;"+
                "}"+
                "a.foot:link    {color:#990000;}"+
                "a.foot:visited {color:#990000;}"+
                "a.foot:active  {color:#990000;}"+
                "a.foot:hover   {color:#000000;text-decoration:none;}");

    return out.toString();
  }
  

  /**
   * Returns writeBaseStyle's rules plus the title, logo and footer rules, td.top, and the red
   * p.note rule that errorPage uses for its reason paragraph; the CSS has no style element around
   * it.
   */
  public static final String printStyleSheet()
  {
    StringBuffer out = new StringBuffer(1000);

    writeBaseStyle(out);
    out.append("td.top {vertical-align:top;}");
    
    out.append("body {color:#000000;background-color:#ffffff;padding:0px;margin:0px;}" +
               ""+
               "td.title{margin:0px;padding:0px;}"+
                "h1.title {"+
                   "font-size:18px;"+
                   "font-weight:normal;"+
                   "color:#FFFFFF;"+
                   "background-color:#990000;"+
                   "vertical-align:baseline;"+
                   "margin:0px;"+
                   "padding-top:25px;"+
                   "padding-bottom:18px;"+
                   "padding-left:50px;"+
                "}"+
    
                "a.title {"+
                   "font-size:18px;"+
                   "color:#FFFFFF;"+
                   "vertical-align:baseline;"+
                   "text-decoration:none;"+
                "}"+
                "a.title:link    {color:#FFFFFF;}"+
                "a.title:visited {color:#FFFFFF;}"+
                "a.title:active  {color:#FFFFFF;}"+
                "a.title:hover   {color:#FFFFFF;text-decoration:none;}"+
    
                "td {vertical-align:middle;}"+
                "td.logo {"+
                   "font-size:15px;"+
                   "color:#FFFFFF;"+
                   "vertical-align:baseline;"+
                   "margin:0px;"+
                   "padding-top:23px;"+
                   "padding-bottom:18px;"+
                   "padding-right:10px;"+
                "}"+
  
                "a.logo {"+
                   "font-weight:bold;"+
                   "font-size:13px;"+
                   "color:#FFFFFF;"+
                   "background-color:#990000;"+
                   "vertical-align:baseline;"+
                   "text-decoration:none;"+
                   "margin:0px;"+
                   "padding:0px;"+
                "}"+
                "a.logo:link    {color:#FFFFFF;}"+
                "a.logo:visited {color:#FFFFFF;}"+
                "a.logo:active  {color:#FFFFFF;}"+
                "a.logo:hover   {color:#FFFFFF;text-decoration:none;}"+
            "\n#logoScreen {display:inline;}"+
            "\n#logoPrint  {display:none;}"+
                "a.foot{"+
                   "font-size:10px;"+
                   "background-color:#FFFFFF;"+
                   "vertical-align:bottom;"+
                   "text-decoration:none;"+
                "}"+
                "a.foot:link    {color:#990000;}"+
                "a.foot:visited {color:#990000;}"+
                "a.foot:active  {color:#990000;}"+
                "a.foot:hover   {color:#000000;text-decoration:none;}"+
                "p.note {color:#ff0000;}");
    return out.toString();
  }
  
  /**
   * Returns a complete page with a heading, an explanation and the escaped message in italics.
   */
  public static final String notImplementedPage(String message)
  {
    StringBuffer out = new StringBuffer(1000);

    out.append("<html>" +
               "<head>" +
               "<meta http-equiv='expires' content='0' />" +
               "<meta http-equiv='cache-control' content='no-cache' />" +
               "<meta http-equiv='pragma' content='no-cache' />");

    writeHead(out, text(395),
              "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
              "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>",
              "index.html");

    out.append("<h3>" + text(545) + "</h3>" +
               text(89) +
               "<p>" +
               "<i>" + HistoryLog.escapeHtml(message) + "</i>" +
               "<p>" +
               "</div>");
    writeFooter(out);

    return out.toString();
  }
  
  /**
   * Returns a page with the escaped target, an explanation and the reason, then the common link
   * rows. A null reason is shown as "null" through String.valueOf.
   */
  public static final String notFoundPage(RequestTarget target, String reason)
  {
    StringBuffer out = new StringBuffer(1000);
  
    out.append("<html>" + 
               "<head>" + 
               "<meta http-equiv='expires' content='0' />" + 
               "<meta http-equiv='cache-control' content='no-cache' />" + 
               "<meta http-equiv='pragma' content='no-cache' />");
    
    writeHead(out, text(62),
              "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
              "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>",
              "surfSet.html#https");
    
    out.append("" +
               "URL: " + HistoryLog.escapeHtml(target.toString()) + "<br>" +
               text(265) + "<br>" +
               text(618) + ": " + HistoryLog.escapeHtml(String.valueOf(reason)) + " <br>");
    
    writeSettingsLink(out, "surfSet.html#https", "MM3.surfSet#https");
    
    // writeLinks adds rows to this table and closes it.
    out.append("<table cellspacing='10px'>");
    
    writeLinks(out, target);

    return out.toString();
  }
  
  /**
   * Returns markup that starts at <title>, because no <html> or <head> is written first, and that
   * leaves div.body open with no footer; footerOnly supplies the closing part.
   */
  public static final String httpsIntro()
  {
    StringBuffer out = new StringBuffer(1000);

    writeSimpleHead(out, text(46),
                    "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
                    "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>");

    out.append(text(126));
    writeSettingsLink(out, "surfSet.html#https", "MM3.surfSet#https");
  
    return out.toString();
  }
  
  /**
   * Closes the div.body opened by a head writer, then appends the footer that ends the document.
   */
  public static final String footerOnly()
  {
    StringBuffer out = new StringBuffer(500);

    out.append("</div><br><br>");
    writeFooter(out);

    return out.toString();
  }
  
  /**
   * Returns a page that shows text(292) and the escaped url. When JavaScript is enabled in the
   * settings, it also sends the browser back two history entries at once, with a refresh delay of
   * 0.
   */
  public static final String backPage(String url)
  {
    StringBuffer out = new StringBuffer(1000);

    out.append("<html>" +
               "<head>" +
               "<meta http-equiv='expires' content='0' />" +
               "<meta http-equiv='cache-control' content='no-cache' />" +
               "<meta http-equiv='pragma' content='no-cache' />");
  
    // The refresh meta tag must be written before writeHead closes the head.
    if (AppState.settings.javaScript)
      out.append("<meta http-equiv='refresh'      content='0; URL=javascript:window.history.go(-2)'>");

    // An empty page name is passed to AppState.pageUrl for the headline link.
    writeHead(out, text(643),
                   "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
                   "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>",
                   "");

    out.append(text(292) + "<br>" +
               "URL: " + HistoryLog.escapeHtml(url)+"<br><br>" +
               "</div>");
    
    writeFooter(out);
    
    return out.toString();
  }
  
  /**
   * Returns an error page whose title is prefixed with "404 ". It shows the URL, any request body
   * and the file name, then the reason and history links, then the common link rows.
   */
  public static final String errorPage(String title, AbsoluteRequestTarget target, String reason, boolean alternative)
  {
    final StringBuffer out  = new StringBuffer(1000);
    // A non-null body means the request carried data, which is shown under a "POST" label.
    final byte         data[] = target.getBody();
    String file;

    out.append("<html>" +
               "<head>" +
               "<meta http-equiv='expires' content='0' />" +
               "<meta http-equiv='cache-control' content='no-cache' />" +
               "<meta http-equiv='pragma' content='no-cache' />");

    writeHead(out,"404 " + title,
                  "<link rel='stylesheet' type='text/css' href='http://brightleaf.example/1.css'>" +
                  "<link rel='stylesheet' type='text/css' media='print' href='http://brightleaf.example/2.css'>",
                  "mainMenu.html");
    
    out.append("The requested resource <table>" +
                 "<tr><td class=top>URL: </td><td class=top>" +
                         "<a href='" + HistoryLog.escapeHtml(target.getUrl()) + "'>" + HistoryLog.escapeHtml(target.getUrl()) + "</a>");

    // new String(data) decodes the body with the platform's default charset before it is escaped.
    if (data != null) out.append("<br>POST<br>" + HistoryLog.escapeHtml(new String(data)));
    
    out.append("</td></tr>");
    
    file = target.getFileName();
    if (file != null) out.append("<tr><td class=top>File:</td><td class=top>" + HistoryLog.escapeHtml(file)+"</td></tr>");
    
    out.append("</table><br><p class='note'>" + reason + "</p><br><b>" + text(595) + "</b>");
    
    out.append("<table cellspacing='10px'>" +
               "<tr style='vertical-align:top;'><td align='right' nowrap style='vertical-align:top;'>");
    
    out.append(text(91) + ":</td>");
    out.append("<td style='vertical-align:top;'><a href='http://brightleaf.example/WebAssistant/history/offline.html'>" + text(528) + "</a></td>");
    // With alternative set, a request without a body gets a link to the offline history for its
    // URL, and a request with a body gets only the text(471) message.
    if (alternative)
    {
      // Apostrophes become %27 so that the URL cannot end the single-quoted href.
      if (data == null) out.append("<td><a href='http://brightleaf.example/WebAssistant/history/offline.html?url=" + Encoder.replace(target.getUrl(), '\'', "%27") + "'>" + text(496) + "</a></td>"); 
      else              out.append("<td>" + text(471) + "</td>");
    }
    out.append("</tr>");
    
    // writeLinks closes the table opened above and div.body, then appends the footer.
    writeLinks(out, target);
    
    return out.toString();
  }
  
  /**
   * Inserts styles into the head as given, closes the head, opens the body with a red title bar
   * around headline, and leaves div.body open for the caller to close.
   */
  private static final void writeTitleBar(StringBuffer out, 
                                         String title,
                                         String styles, 
                                         String headline)
  {
    // AppState.isGerman() picks the "de" or "en" path for the logo link.
    out.append("<title>" + title + "</title>" +
               styles +
               "<link href='http://brightleaf.example/favicon.ico' rel='shortcut icon'>" +
               "</head>" +
               "<body>" +
               "<table bgcolor='#990000' width='100%' border='0' cellpadding='0' cellspacing='0'>" +
               "<tr><td nowrap width='100%' class='title'><h1 class='title'>" + headline + "</h1>" +
               "</td><td nowrap class='logo'>" +
                  "<a href='http://www.brightleaf.example/WebAssistant/professional/" + (AppState.isGerman() ? "de" : "en") + "/' target='_new' class='logo'>" +
                  "<img alt='Brightleaf' border='0' id='logoPrint' src='http://brightleaf.example/29.gif'><img alt='Brightleaf' border='0' id='logoScreen' src='http://brightleaf.example/28.gif'> " +
                  "WebAssistant</a></td></tr>" +
               "</table>" +
               "<div class='body'>");
  }
  
  /**
   * Wraps headline in a link to URL that opens in the window named "_new", then writes the title
   * bar.
   */
  public static final void writeLinkedHead(StringBuffer out, 
                                            String title,
                                            String styles, 
                                            String URL,
                                            String headline)
  {
    final StringBuffer heading = new StringBuffer();

    heading.append("<a href='" + URL + "' target='_new' class='title'>" + headline + "</a>");

    writeTitleBar(out, title, styles, heading.toString());
  }
  
  
  /**
   * Uses title both as the document title and as the linked headline; the page name is turned into
   * a link through AppState.pageUrl.
   */
  public static final void writeHead(StringBuffer out, 
                                     String title,
                                     String styles, 
                                     String page)
  {
    writeLinkedHead(out, title, styles, AppState.pageUrl(page), title);
  }

  /**
   * The headline is plain text here, with no link.
   */
  private static final void writeSimpleHead(StringBuffer out, 
                                            String title,
                                            String styles)
  {
    writeTitleBar(out, title, styles, title);
  }
  
  /**
   * Loads jump.js by a relative path and calls jump with the base URL from AppState.baseUrl(), the
   * page and the subPage; the call must come after the script element that defines it.
   */
  private static final void writeJump(StringBuffer out, String page, String subPage)
  {
    final String src = AppState.baseUrl();
    out.append("<script type='text/javascript' src='../../img/jump.js'></script>");
    out.append("<script language='JavaScript'><!--\njump('" + src + "','" + page + "','" + subPage + "'); //--></script>");
  }
  
  /**
   * Expects an open table. It appends one row of list links and, when JavaScript is enabled, a row
   * with reload and back links, then closes the table, div.body and the document.
   */
  public static final void writeLinks(final StringBuffer out, final RequestTarget target)
  {
    String post;
    String file;
    out.append("<tr><td nowrap align='right'>");

    post = target.getQuery();

    // Both the query and the domain must be non-blank after trimming; a query "a=1" with domain
    // "news.example" gives links to "ls" and "ls?news.example*". Otherwise only the single "ls"
    // link is written.
    if (post != null && post.trim().length() > 0 && (file = target.getDomain()) != null && file.trim().length() > 0 )
    {
      out.append(text(549) + ":</td><td nowrap><a href='ls'>" + text(116) + "</a>" +
                 "</td><td nowrap><a href='ls?" + HistoryLog.escapeHtml(file) + "*'>" + text(83) + ": " + HistoryLog.escapeHtml(file));
    }
    else out.append(text(98) + ":</td><td><a href='ls'>" + text(252));

    out.append("</a></td></tr>");
    // The reload and back links depend on JavaScript, so this row appears only when the settings
    // enable it.
    if (AppState.settings.javaScript)
    {
      out.append("<tr><td align='right'>" +
                 text(171) +
                 ": </td>" +
                 "<td><a href='javascript:location.reload()' onmouseover= \"status='Reload';return true;\">" +
                 text(194) +
                 "</a></td>");
      out.append("<td><a href='javascript:history.back()'>" + text(246) + "</a></td></tr>");
    }

    out.append("</table>");
    out.append("<br></div>");
    writeFooter(out);
  }

  /**
   * Appends CSS rules only, with no style element. startPage places them inside its style element,
   * while printStyleSheet returns them bare.
   */
  public static final void writeBaseStyle(StringBuffer out)
  {
    out.append("body,h1,h2,h3,h4,p,ul,ol,li,div,td,nobr,font,b,i,center,a,table {" +
                 "font-family:\"Verdana\",\"Hevetica\",\"Lucidasans\",\"Gothic L\",\"Nimbus sans L\",\"Helmet\",\"sans-serif\";" +
                 "font-size:"); out.append(AppState.fontSize());out.append("px;" +
                 "margin:0px;padding:0px;vertical-align:baseline;" +
               "}" +
               "div,li,td,center {line-height:24px;}" +
               "div.body {color:#000000;background-color:#ffffff;margin-top:50px;margin-left:50px;margin-right:50px;}" +
               "a:link    {color:#990000;}" +
               "a:visited {color:#990000;}" +
               "a:active  {color:#990000;}" +
               "a:hover   {color:#000000;}");
  }


  /**
   * The int becomes placeholder 1 as decimal text: 7 turns into "7".
   */
  public static String format(int id, String param0, int param1, String param2)
  {
    return format(id, new String[] {param0, Integer.toString(param1), param2});
  }

  /** log output: the console and, when one is open, the log file; never reads the settings */
  public static final void logText(Object text)
  {
    print(text);
    // The console line is written first, and the log file gets the same text only while logWriter
    // is non-null.
    if (AppState.logWriter != null) AppState.logWriter.write(text);
  }

  /**
   * The console gets the full trace and the cause chain, while the log file gets only the text and
   * the throwable's toString, which reads "null" when e is null.
   */
  public static final void logError(Object text, Throwable e)
  {
    printError(text, e);
    if (AppState.logWriter != null) AppState.logWriter.write(text + " " + e);
  }

}
