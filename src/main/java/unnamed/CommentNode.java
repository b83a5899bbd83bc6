/*
 * Holds a comment's text and renders it for a colored HTML source view, wrapped in escaped comment
 * delimiters.
 */
package unnamed;

import java.util.StringTokenizer;

public class CommentNode implements MarkupNode {
  //fields
  public String text;

  public CommentNode( String comment ) {
    text = comment;
  }

  public final int getType( ) {
    return NODE_COMMENT;
  }

  /**
   * The tokenizer returns the delimiters as tokens, so each < and > becomes its entity while other
   * text, ampersands included, is copied unchanged. For example, a<b appears as a&lt;b inside the
   * font span.
   */
  public final void writeHtml( StringBuffer buff ) {
    buff.append( "&lt;!--<font color='#005555'>" );

    //highlight and escape </> characters
    StringTokenizer tokens = new StringTokenizer( text, "<>", true );
    while( tokens.hasMoreElements( ) ) {
      String token = tokens.nextToken( );

      if( "<".equals( token ) ) {
        buff.append( "&lt;" );
        continue;
      }
      else if( ">".equals( token ) ) {
        buff.append( "&gt;" );
        continue;
      }

      //write token as-is
      buff.append( token );
    }

    buff.append( "</font>" ).append( "--&gt;\n" );
  }

  public final String toString( ) {
    return null;
  }

  public final void writeMarkup( StringBuffer buff ) {
    buff.append( "<!-- -->" );
  }

  public final boolean isType( int nodeType ) {
    if( NODE_COMMENT == nodeType ) {
      return true;
    }

    return false;
  }
}
