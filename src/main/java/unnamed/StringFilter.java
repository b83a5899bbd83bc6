package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a text field that lets through only what its filter returns.
 * A subclass overrides one of the three hooks; null inserts nothing.
 */
public class StringFilter extends PlainDocument {

  public void insertString( int offset, String text, AttributeSet attributes )
  throws BadLocationException {
    text = filter( text );
    if( text != null ) {
      super.insertString( offset, text, attributes );
    }
  }

  public String filter( String text ) {
    return filterText( text );
  }

  public String filterText( String text ) {
    return normalize( text );
  }

  public String normalize( String text ) {
    return text;
  }
}
