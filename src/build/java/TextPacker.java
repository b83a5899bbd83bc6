import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

/**
 * Build step: packs src/main/texts/texts.txt into text.dat (the archive
 * Messages.readArchive reads) and writes images.dat (61 blank GIFs in the
 * form Messages.readImages reads).
 *
 * texts.txt: one record a line, "id TAB English TAB German". Lines that are
 * empty or start with '#' are skipped. In the texts, "\n" is a line break,
 * "\t" a tab, "\\" a backslash, and {0}, {1}, ... a placeholder for the
 * argument with that index (packed as NUL + the char with the index as code).
 *
 * Usage: java TextPacker.java texts.txt outputDir
 */
public class TextPacker {

  static final int MIN_COUNT = 644;
  static final int IMAGE_COUNT = 61;

  public static void main(String[] args) throws Exception
  {
    File source = new File(args[0]);
    File outDir = new File(args[1]);
    outDir.mkdirs();

    String[][] texts = readSource(source);
    writeArchive(texts, new File(outDir, "text.dat"));
    writeImages(new File(outDir, "images.dat"));
    System.out.println("TextPacker: " + texts.length + " texts, " + IMAGE_COUNT + " images -> " + outDir);
  }

  static String[][] readSource(File source) throws Exception
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(source), "UTF-8"));
    String[][] texts = new String[4096][];
    int max = MIN_COUNT - 1;
    String line;
    int lineNo = 0;
    while ((line = in.readLine()) != null)
    {
      lineNo++;
      if (line.length() == 0 || line.charAt(0) == '#') continue;
      String[] cols = line.split("\t", -1);
      if (cols.length != 3) throw new Exception(source + ":" + lineNo + ": expected id<TAB>English<TAB>German");
      int id = Integer.parseInt(cols[0].trim());
      if (texts[id] != null) throw new Exception(source + ":" + lineNo + ": id " + id + " twice");
      texts[id] = new String[] { unescape(cols[1], lineNo), unescape(cols[2], lineNo) };
      if (id > max) max = id;
    }
    in.close();

    String[][] result = new String[max + 1][];
    for (int i = 0; i <= max; i++)
    {
      result[i] = texts[i] != null ? texts[i] : new String[] { "", "" };
    }
    return result;
  }

  static String unescape(String s, int lineNo) throws Exception
  {
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length())
      {
        char n = s.charAt(++i);
        if (n == 'n') out.append('\n');
        else if (n == 't') out.append('\t');
        else if (n == '\\') out.append('\\');
        else if (n == '{') out.append('{');
        else throw new Exception("line " + lineNo + ": unknown escape \\" + n);
      }
      else if (c == '{' && i + 2 < s.length() && Character.isDigit(s.charAt(i + 1)) && s.indexOf('}', i) > i)
      {
        int end = s.indexOf('}', i);
        String digits = s.substring(i + 1, end);
        boolean number = true;
        for (int k = 0; k < digits.length(); k++) if (!Character.isDigit(digits.charAt(k))) number = false;
        if (!number) { out.append(c); continue; }
        out.append('\0').append((char) Integer.parseInt(digits));
        i = end;
      }
      else
      {
        if (c > 0xFE) throw new Exception("line " + lineNo + ": character " + (int) c + " is not Latin-1 (or is 0xFF)");
        out.append(c);
      }
    }
    return out.toString();
  }

  /** Header line, then GZIP: the count line, then the records from the last id down to id 0. */
  static void writeArchive(String[][] texts, File file) throws Exception
  {
    OutputStream out = new FileOutputStream(file);
    out.write("MM3-WebAssistant Text 2004\n".getBytes("ISO-8859-1"));
    Writer w = new OutputStreamWriter(new GZIPOutputStream(out), "ISO-8859-1");
    w.write(texts.length + "\n");
    for (int i = texts.length - 1; i >= 0; i--)
    {
      w.write(texts[i][0]);
      w.write('\u00FF');
      w.write(texts[i][1]);
      w.write('\u00FF');
    }
    w.close();
  }

  /** A 16x16 GIF89a placeholder: a grey frame around a transparent inside. */
  static byte[] blankGif() throws Exception
  {
    byte[] r = { 0, (byte) 0x80, (byte) 0xFF };
    byte[] g = { 0, (byte) 0x80, (byte) 0xFF };
    byte[] b = { 0, (byte) 0x80, (byte) 0xFF };
    java.awt.image.IndexColorModel colors = new java.awt.image.IndexColorModel(2, 3, r, g, b, 2);
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED, colors);
    for (int y = 0; y < 16; y++)
    {
      for (int x = 0; x < 16; x++)
      {
        boolean frame = x == 0 || y == 0 || x == 15 || y == 15;
        image.getRaster().setSample(x, y, 0, frame ? 1 : 2);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (!javax.imageio.ImageIO.write(image, "gif", out)) throw new Exception("no GIF writer");
    byte[] gif = out.toByteArray();
    if (!new String(gif, 0, 6, "ISO-8859-1").equals("GIF89a")) throw new Exception("GIF writer did not write GIF89a");
    return gif;
  }

  /** Header line, then per image: 4-byte big-endian length L and the L bytes after "GIF89a", last byte first.
   *  readImages fills the array from the last index down, so record k goes to index count-1-k. */
  static void writeImages(File file) throws Exception
  {
    OutputStream out = new FileOutputStream(file);
    out.write("MM3-WebAssistant Images 2004\n".getBytes("ISO-8859-1"));
    byte[] gif = blankGif();
    for (int k = 0; k < IMAGE_COUNT; k++)
    {
      int len = gif.length - 6;
      out.write(len >>> 24); out.write(len >>> 16); out.write(len >>> 8); out.write(len);
      for (int j = gif.length - 1; j >= 6; j--) out.write(gif[j]);
    }
    out.close();
  }
}
