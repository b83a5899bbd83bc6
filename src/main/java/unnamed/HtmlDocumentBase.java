/*
 * Tokenizes an HTML string in one left-to-right pass of parseText. Plain characters collect in a
 * buffer, which is flushed as a TextNode whenever a comment, directive, end tag or start tag is
 * recognised, and the resulting nodes fill the nodes array. parseTag reads each start tag into an
 * ElementNode, and for raw-text elements the body up to the matching end tag becomes one
 * ScriptNode. A meta element can set charset during the parse, normalizeCharset can repair it
 * later, and getReport writes all nodes back out.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * HTML tokenizer: splits a page into MarkupNodes (elements, end tags, text,
 * comments, raw script and style bodies, directives). Writing every node's
 * markup gives the page back, up to attribute order and quoting.
 */
public class HtmlDocumentBase {

  //parse result
  public MarkupNode[] nodes;
  /**
   * Null means unknown. parseText fills it from the first meta element that gives a non-blank
   * value, and later meta elements are then skipped.
   */
  public String charset;
  /**
   * Length of the last parsed string, used by getReport as the starting buffer size.
   */
  public int sizeHint;

  public HtmlDocumentBase( ) {
  }

  /**
   * Parses html into nodes. If charset is null, it is taken from
   * a meta content-type (or meta charset) element, lower-cased.
   */
  public void parseText( String html ) {
    // Guesses one node per 32 characters plus 10; 3200 characters give room for 110 nodes.
    ArrayList list = new ArrayList( ( html.length( ) >> 5 ) + 10 );
    StringBuffer text = new StringBuffer( );
    int len = html.length( );
    int pos = 0;

    sizeHint = len;
    while( pos < len ) {
      char c = html.charAt( pos );
      // A '<' as the last character counts as plain text, like any other character here.
      if( c != '<' || pos + 1 >= len ) {
        text.append( c );
        pos++;
        continue;
      }

      char n = html.charAt( pos + 1 );
      int end;
      // An unclosed comment takes the rest of the page; otherwise the node holds only the text
      // between "<!--" and "-->".
      if( html.startsWith( "<!--", pos ) ) {
        //comment
        end = html.indexOf( "-->", pos + 4 );
        flushText( list, text );
        if( end == -1 ) {
          list.add( new CommentNode( html.substring( pos + 4 ) ) );
          pos = len;
        }
        else {
          list.add( new CommentNode( html.substring( pos + 4, end ) ) );
          pos = end + 3;
        }
      }
      else if( n == '!' || n == '?' ) {
        //<!DOCTYPE ...>, <?xml ...?>
        end = html.indexOf( '>', pos + 2 );
        // Without a closing '>' the rest is kept as text; the directive node keeps the leading '!'
        // or '?'.
        if( end == -1 ) {
          text.append( html.substring( pos ) );
          pos = len;
        }
        else {
          flushText( list, text );
          list.add( new DirectiveNode( html.substring( pos + 1, end ) ) );
          pos = end + 1;
        }
      }
      else if( n == '/' && pos + 2 < len && Character.isLetter( html.charAt( pos + 2 ) ) ) {
        //end tag
        end = html.indexOf( '>', pos + 2 );
        if( end == -1 ) {
          text.append( html.substring( pos ) );
          pos = len;
        }
        else {
          // The end tag's name stops at the first non-name character, and anything after it up to
          // '>' is dropped.
          int i = pos + 2;
          while( i < end && isNameChar( html.charAt( i ) ) ) {
            i++;
          }
          flushText( list, text );
          list.add( new HtmlEndTag( html.substring( pos + 2, i ).toLowerCase( ) ) );
          pos = end + 1;
        }
      }
      else if( Character.isLetter( n ) ) {
        //start tag
        ElementNode tag = new ElementNode( null );
        end = parseTag( html, pos + 1, tag );
        // An unclosed start tag, or one with an unterminated quote, turns the rest of the page
        // into text.
        if( end == -1 ) {
          text.append( html.substring( pos ) );
          pos = len;
        }
        else {
          flushText( list, text );
          list.add( tag );
          pos = end;
          if( charset == null && tag.hasName( "meta" ) ) {
            readCharset( tag );
          }
          if( !tag.isSelfClosing( ) && TagRegistry.isRawText( tag.getName( ) ) ) {
            //raw body up to the end tag
            end = indexOfEndTag( html, tag.getName( ), pos );
            if( end > pos ) {
              list.add( new ScriptNode( html.substring( pos, end ) ) );
            }
            pos = end;
          }
        }
      }
      else {
        text.append( c );
        pos++;
      }
    }
    flushText( list, text );

    nodes = new MarkupNode[list.size( )];
    list.toArray( nodes );
  }

  private static final void flushText( ArrayList list, StringBuffer text ) {
    if( text.length( ) > 0 ) {
      list.add( new TextNode( text.toString( ) ) );
      text.setLength( 0 );
    }
  }

  private static final boolean isNameChar( char c ) {
    // Quotes and every other printable character except '>', '/' and '=' count as name characters.
    return c > ' ' && c != '>' && c != '/' && c != '=';
  }

  //returns the offset after '>', or -1 if the tag is not closed
  private static final int parseTag( String html, int pos, ElementNode tag ) {
    int len = html.length( );
    int i = pos;
    while( i < len && isNameChar( html.charAt( i ) ) ) {
      i++;
    }
    tag.name = html.substring( pos, i ).toLowerCase( );

    while( i < len ) {
      char c = html.charAt( i );
      if( c <= ' ' ) {
        i++;
      }
      else if( c == '>' ) {
        return i + 1;
      }
      else if( c == '/' ) {
        // '/' marks the tag self-closing only when '>' follows directly: "<br/>" is self-closing,
        // "<a / href=x>" is not.
        i++;
        if( i < len && html.charAt( i ) == '>' ) {
          tag.setSelfClosing( true );
        }
      }
      else {
        //attribute name
        int start = i;
        while( i < len && isNameChar( html.charAt( i ) ) ) {
          i++;
        }
        if( i == start ) {
          //a stray '='
          i++;
          continue;
        }
        String name = html.substring( start, i ).toLowerCase( );
        int j = i;
        while( j < len && html.charAt( j ) <= ' ' ) {
          j++;
        }
        String value = null;
        // Without '=' the value stays null, as for a bare "checked".
        if( j < len && html.charAt( j ) == '=' ) {
          j++;
          while( j < len && html.charAt( j ) <= ' ' ) {
            j++;
          }
          // '=' at the end of the input, or an unclosed quote, returns -1 and makes the whole tag
          // plain text.
          if( j >= len ) {
            return -1;
          }
          char q = html.charAt( j );
          if( q == '"' || q == '\'' ) {
            int e = html.indexOf( q, j + 1 );
            if( e == -1 ) {
              return -1;
            }
            value = html.substring( j + 1, e );
            i = e + 1;
          }
          else {
            // An unquoted value ends at whitespace or '>', so "href=a/b" keeps "a/b".
            int e = j;
            while( e < len && html.charAt( e ) > ' ' && html.charAt( e ) != '>' ) {
              e++;
            }
            value = html.substring( j, e );
            i = e;
          }
        }
        tag.addAttributeIfAbsent( name, value );
      }
    }
    return -1;
  }

  //offset of "</name" (any case) from pos on, or the end of html
  private static final int indexOfEndTag( String html, String name, int pos ) {
    int len = html.length( );
    int nl = name.length( );
    while( ( pos = html.indexOf( "</", pos ) ) != -1 ) {
      // Matches the name in any case but needs a non-name character after it: for "script",
      // "</SCRIPT>" matches and "</scripts>" does not.
      if( html.regionMatches( true, pos + 2, name, 0, nl ) ) {
        int e = pos + 2 + nl;
        if( e >= len || !isNameChar( html.charAt( e ) ) || html.charAt( e ) == '/' ) {
          return pos;
        }
      }
      pos += 2;
    }
    return len;
  }

  //<meta http-equiv="content-type" content="text/html; charset=x"> or <meta charset="x">
  private final void readCharset( ElementNode tag ) {
    String value = null;
    // A content-type meta gives the charset parameter of its content attribute; any other meta is
    // read for a charset attribute.
    if( tag.hasAttributeValue( "http-equiv", "content-type" ) ) {
      String content = tag.getAttribute( "content" );
      if( content != null ) {
        value = MessageHandler.charsetParameter( content );
      }
    }
    else {
      value = tag.getAttribute( "charset" );
    }
    if( value != null ) {
      value = value.trim( ).toLowerCase( );
      if( value.length( ) > 0 ) {
        charset = value;
      }
    }
  }

  /**
   * Called after decoding with charset failed: normalises the name
   * (lower case, '_' to '-', no other signs) or sets it to null.
   */
  public void normalizeCharset( ) {
    if( charset == null ) {
      return;
    }
    int len = charset.length( );
    StringBuffer buffer = new StringBuffer( len );
    for( int i = 0; i < len; i++ ) {
      char c = Character.toLowerCase( charset.charAt( i ) );
      // Keeps letters, digits and '-', turns '_' into '-' and drops everything else: "UTF_8"
      // becomes "utf-8", and "ISO 8859-1" becomes "iso8859-1" and then "iso-8859-1" by the rule
      // below.
      if( c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' ) {
        buffer.append( c );
      }
      else if( c == '_' ) {
        buffer.append( '-' );
      }
    }
    String name = buffer.toString( );
    if( name.indexOf( "8859-1" ) != -1 ) {
      name = "iso-8859-1";
    }
    else if( name.indexOf( "1252" ) != -1 ) {
      name = "windows-1252";
    }
    // A name that is not supported gives null, and an illegal name makes isSupported throw, which
    // also ends in null.
    try {
      charset = Charset.isSupported( name ) ? name : null;
    }
    catch( Exception e ) {
      charset = null;
    }
  }

  /**
   * Returns the markup of all nodes.
   */
  public String getReport( ) {
    StringBuffer buff = new StringBuffer( sizeHint + 16 );
    // Before any parse the nodes array is null and the result is empty.
    if( nodes != null ) {
      for( int i = 0; i < nodes.length; i++ ) {
        nodes[i].writeMarkup( buff );
      }
    }
    return buff.toString();
  }
}
