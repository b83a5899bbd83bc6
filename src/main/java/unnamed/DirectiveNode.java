/*
 * Holds the text between a directive's angle brackets and writes it either back as raw markup or
 * as escaped, colored HTML for a source view.
 */
package unnamed;

import java.util.StringTokenizer;

public class DirectiveNode implements MarkupNode {
  //fields
  public String text;

  public DirectiveNode( String directive ) {
    text = directive;
  }

  public final int getType( ) {
    return NODE_DIRECTIVE;
  }

  /**
   * Only < and > inside the text are escaped, using delimiter tokens. The outer brackets come from
   * the fixed prefix and suffix, so the text !DOCTYPE html shows as an escaped bracket, the text,
   * and an escaped closing bracket.
   */
  public final void writeHtml( StringBuffer buff ) {
    buff.append( "&lt;<font color='#5555ff'>" );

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

    buff.append( "</font>" ).append( "&gt;\n" );
  }

  public final String toString( ) {
    return null;
  }

  public final void writeMarkup( StringBuffer buff ) {
    buff.append( '<' ).append( text ).append( '>' );
  }

  public final boolean isType( int nodeType ) {
    if( NODE_DIRECTIVE == nodeType ) {
      return true;
    }

    return false;
  }
}
