/*
 * Represents one start tag with its name, optional attributes, parent link and self-closing flag.
 * It writes the tag either as raw markup or as an indented, colored HTML line. Attributes live in
 * a HashMap created on the first set, so output order follows the map rather than the order they
 * were set. Indentation comes from the parent chain and is fixed at the moment setParent runs.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ElementNode implements MarkupNode {

  //fields
  public String name = null;
  /**
   * Null until an attribute is set. An entry with a null value is written as a bare name with no
   * equals sign.
   */
  public Map attributes = null;
  public ElementNode parent = null;
  public boolean selfClosing = false;
  /**
   * One space deeper than the parent's indent, or empty for a root. StringBuffer writes an unset
   * indent as the text null.
   */
  public String indent = null;
  public boolean hidden = false;

  public ElementNode( String tagName ) {
    name = tagName;
  }

  public final int getType( ) {
    return NODE_ELEMENT;
  }

  public final String getName( ) {
    return name;
  }

  public final String getAttribute( String aName ) {
    if( attributes != null ) {
      return ( String ) attributes.get( aName );
    }

    return null;
  }

  public final void setAttribute( String key, String value ) {
    if( attributes == null ) {
      attributes = new HashMap( );
    }

    attributes.put( key, value );
  }

  public final void addAttributeIfAbsent( String key, String value ) {
    if( attributes == null ) {
      attributes = new HashMap( );
    }

    if( !attributes.containsKey( key ) ) {
      attributes.put( key, value );
    }
  }

  public final ElementNode getParent( ) {
    return parent;
  }

  public final String getIndent( ) {
    return indent;
  }

  /**
   * Compares ignoring case and returns false when the attribute is absent; requiredValue must not
   * be null.
   */
  public final boolean hasAttributeValue( String attrName, String requiredValue ) {
    if( attributes != null ) {
      String attrValue = ( String ) attributes.get( attrName );
      if( requiredValue.equalsIgnoreCase( attrValue ) ) {
        return true;
      }
    }

    return false;
  }

  public final boolean isHidden( ) {
    return hidden;
  }

  /**
   * Case-sensitive, unlike hasAttributeValue; this node's name must be non-null.
   */
  public final boolean hasName( final String name ) {
    return this.name.equals( name );
  }

  public final boolean isSelfClosing( ) {
    return selfClosing;
  }

  public final void setHidden( boolean hidden ) {
    this.hidden = hidden;
  }

  public final void setParent( ElementNode parent ) {
    this.parent = parent;
    // Reads the parent's indent now, so the parent must already have had setParent called. A later
    // change higher up the chain does not reach this node. Under a root, a grandchild gets two
    // spaces.
    indent = this.parent == null ? "" : this.parent.getIndent( ) + " ";
  }

  public final void setSelfClosing( boolean selfClosing ) {
    this.selfClosing = selfClosing;
  }

  public final void writeHtml( StringBuffer buff ) {
    buff.append( indent ).append( "&lt;<font color='#0000ff'>" ).append( name ).append( "</font>" );

    if( attributes != null ) {

      //write out all attribute pairs
      Iterator iterator = attributes.entrySet( ).iterator( );
      while( iterator.hasNext( ) ) {
        Map.Entry entry = ( Map.Entry ) iterator.next( );

        buff.append( " <font color='#ff0000'>" ).append( entry.getKey( ) ).append( "</font>" );

        //write attribute value section, if declared, and escape < and > within
        Object value;
        if( ( value = entry.getValue( ) ) != null ) {
          String strVal = ( String ) value;
          // A value containing a double quote is wrapped in single quotes, otherwise in double
          // quotes. For example, x"y is written as 'x"y'.
          char quotedBy = strVal.indexOf( '\"' ) != -1 ? '\'' : '\"';
          buff.append( '=' ).append( quotedBy ).append( "<font color='#009900'>" );

          StringTokenizer tokens = new StringTokenizer( strVal, "<>", true );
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

          buff.append( "</font>" ).append( quotedBy );
        }
      }
    }

    //write end of element node
    if( selfClosing ) {
      // The slash is preceded by a space, so a br tag ends as br / followed by the closing
      // bracket.
      buff.append( " /" );
    }
    buff.append( "&gt;\n" );
  }

  public final String toString( ) {
    return null;
  }

  public final void writeMarkup( StringBuffer buff ) {
    buff.append( '<' ).append( name );

    if( attributes != null ) {

      //write out all attribute pairs
      Iterator iterator = attributes.entrySet( ).iterator( );
      while( iterator.hasNext( ) ) {
        Map.Entry entry = ( Map.Entry ) iterator.next( );

        buff.append( ' ' ).append( entry.getKey( ) );

        //write attribute value section, if declared
        Object value;
        if( ( value = entry.getValue( ) ) != null ) {
          String strVal = ( String ) value;
          char quotedBy = strVal.indexOf( '\"' ) != -1 ? '\'' : '\"';
          buff.append( '=' ).append( quotedBy ).append( strVal ).append( quotedBy );
        }
      }
    }

    //write end of element node
    if( selfClosing ) {
      buff.append( " /" );
    }

    buff.append( '>' );
  }

  public final boolean isType( int nodeType ) {
    if( NODE_ELEMENT == nodeType ) {
      return true;
    }

    return false;
  }
}
