/*
 * Represents an HTML end tag as a node that reports type NODE_END and writes itself two ways: as
 * the plain tag, or escaped for showing in an HTML page with the name coloured blue.
 */
package unnamed;

/**
 * End tag (&lt;/name&gt;) of an HTML element.
 */
public class HtmlEndTag implements MarkupNode {

  //fields
  public String name;

  public HtmlEndTag( String tagName ) {
    name = tagName;
  }

  public final int getType( ) {
    return NODE_END;
  }

  public final String getName( ) {
    return name;
  }

  public final boolean hasName( final String name ) {
    // Compares case-sensitively, so "TD" does not match "td".
    return this.name.equals( name );
  }

  public final boolean isType( int nodeType ) {
    if( NODE_END == nodeType ) {
      return true;
    }

    return false;
  }

  public final void writeHtml( StringBuffer buff ) {
    buff.append( "&lt;/<font color='#0000ff'>" ).append( name ).append( "</font>&gt;\n" );
  }

  public final String toString( ) {
    return null;
  }

  public final void writeMarkup( StringBuffer buff ) {
    buff.append( "</" ).append( name ).append( '>' );
  }
}
