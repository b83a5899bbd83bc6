/*
 * HTML text extractor that does not trim its output; cleanText decodes the text with the inherited
 * decoder and removes every soft hyphen.
 */
package unnamed;

public class TextExtractorImpl extends HtmlTextExtractor {

  public TextExtractorImpl() {
    super(true);
  }

  public final boolean trimsOutput() {
    return false;
  }

  public final String cleanText(String htmlText) {
    if (htmlText == null) {
      return null;
    }

    String text = this.decoder.decode(htmlText);

    int ret;

    // remove soft hyphens (U+00AD)
    if ((ret = text.indexOf(173)) != -1) {
      // Copies each run between soft hyphens; on exit i is just past the last hyphen, so only the
      // tail remains to append.
      StringBuffer softHyphens = new StringBuffer(text.length());
      int i = 0;
      do {
        softHyphens.append(text.substring(i, ret)); // endIndex is exclusive
      } while ((ret = text.indexOf(173, i = ret + 1)) != -1);
      text = softHyphens.append(text.substring(i)).toString(); // ret == -1 on exit
    }
    return text;
  } // cleanText

}
