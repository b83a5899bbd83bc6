/*
 * Holds literal text and writes it unchanged to both outputs, so the HTML view receives it
 * unescaped; toString returns the same text.
 */
package unnamed;

public class TextNode implements MarkupNode {

  //fields
  public String text;

  //ctor
  public TextNode( String text ) {
    this.text = text;
  }

  public final int getType( ) {
    return NODE_TEXT;
  }

  public final boolean isType( int nodeType ) {
    if( NODE_TEXT == nodeType ) {
      return true;
    }

    return false;
  }

  public final void writeHtml( StringBuffer buff ) {
    buff.append( text );
  }

  public final String toString( ) {
    return text;
  }

  public final void writeMarkup( StringBuffer buff ) {
    buff.append( text );
  }
}
