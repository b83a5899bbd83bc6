/*
 * Wraps the raw body of a script or style element. The body is copied unchanged to markup and
 * escaped inside a colored span for the HTML source view.
 */
package unnamed;

import java.util.StringTokenizer;

public class ScriptNode implements MarkupNode {
  public String text;

  public ScriptNode( String script ) {
    text = script;
  }

  public final int getType( ) {
    return NODE_SCRIPT;
  }

  public final boolean isType( int nodeType ) {
    if( NODE_SCRIPT == nodeType ) {
      return true;
    }

    return false;
  }

  /**
   * Only the body is written, with no surrounding tag. A body of x<y renders as x&lt;y, followed
   * by the closing font tag and a newline.
   */
  public final void writeHtml( StringBuffer buff ) {
    buff.append( "<font color='#ff4400'>" );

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

    buff.append( "</font>\n" );
  }

  public final String toString( ) {
    return text;
  }

  public final void writeMarkup( StringBuffer buff ) {
    buff.append( text );
  }
}
