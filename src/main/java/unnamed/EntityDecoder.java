/*
 * Turns HTML character references into characters. A static map, built once from two parallel
 * arrays, serves the named entities; numeric references are parsed in decimal or hex. normalize
 * runs decode on a link URL taken from a page and then removes line breaks, tabs and the fragment.
 * References that are unknown or out of range stay in the text unchanged, starting with their '&'.
 */
package unnamed;

import java.util.HashMap;

/**
 * Decodes HTML character references: the named entities of HTML 4
 * and numeric ones (&amp;#n; and &amp;#xh;).
 */
public class EntityDecoder {

  /**
   * names[i] is the entity for the character codes[i], so both arrays must keep the same order.
   * The static block reads codes at each index of names, so codes must be at least as long.
   */
  private static final String names[] = {
    "quot", "amp", "lt", "gt", "nbsp", "iexcl", "cent", "pound", "curren", "yen",
    "brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
    "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1",
    "ordm", "raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde",
    "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute",
    "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
    "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave", "aacute",
    "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml",
    "igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde",
    "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml",
    "OElig", "oelig", "Scaron", "scaron", "Yuml", "fnof", "circ", "tilde", "Alpha", "Beta",
    "Gamma", "Delta", "Epsilon", "Zeta", "Eta", "Theta", "Iota", "Kappa", "Lambda", "Mu",
    "Nu", "Xi", "Omicron", "Pi", "Rho", "Sigma", "Tau", "Upsilon", "Phi", "Chi",
    "Psi", "Omega", "alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta",
    "iota", "kappa", "lambda", "mu", "nu", "xi", "omicron", "pi", "rho", "sigmaf",
    "sigma", "tau", "upsilon", "phi", "chi", "psi", "omega", "thetasym", "upsih", "piv",
    "ensp", "emsp", "thinsp", "zwnj", "zwj", "lrm", "rlm", "ndash", "mdash", "lsquo",
    "rsquo", "sbquo", "ldquo", "rdquo", "bdquo", "dagger", "Dagger", "bull", "hellip", "permil",
    "prime", "Prime", "lsaquo", "rsaquo", "oline", "frasl", "euro", "image", "weierp", "real",
    "trade", "alefsym", "larr", "uarr", "rarr", "darr", "harr", "crarr", "lArr", "uArr",
    "rArr", "dArr", "hArr", "forall", "part", "exist", "empty", "nabla", "isin", "notin",
    "ni", "prod", "sum", "minus", "lowast", "radic", "prop", "infin", "ang", "and",
    "or", "cap", "cup", "int", "there4", "sim", "cong", "asymp", "ne", "equiv",
    "le", "ge", "sub", "sup", "nsub", "sube", "supe", "oplus", "otimes", "perp",
    "sdot", "lceil", "rceil", "lfloor", "rfloor", "lang", "rang", "loz", "spades", "clubs",
    "hearts", "diams"
  };

  private static final int codes[] = {
    0x0022, 0x0026, 0x003C, 0x003E, 0x00A0, 0x00A1, 0x00A2, 0x00A3, 0x00A4, 0x00A5,
    0x00A6, 0x00A7, 0x00A8, 0x00A9, 0x00AA, 0x00AB, 0x00AC, 0x00AD, 0x00AE, 0x00AF,
    0x00B0, 0x00B1, 0x00B2, 0x00B3, 0x00B4, 0x00B5, 0x00B6, 0x00B7, 0x00B8, 0x00B9,
    0x00BA, 0x00BB, 0x00BC, 0x00BD, 0x00BE, 0x00BF, 0x00C0, 0x00C1, 0x00C2, 0x00C3,
    0x00C4, 0x00C5, 0x00C6, 0x00C7, 0x00C8, 0x00C9, 0x00CA, 0x00CB, 0x00CC, 0x00CD,
    0x00CE, 0x00CF, 0x00D0, 0x00D1, 0x00D2, 0x00D3, 0x00D4, 0x00D5, 0x00D6, 0x00D7,
    0x00D8, 0x00D9, 0x00DA, 0x00DB, 0x00DC, 0x00DD, 0x00DE, 0x00DF, 0x00E0, 0x00E1,
    0x00E2, 0x00E3, 0x00E4, 0x00E5, 0x00E6, 0x00E7, 0x00E8, 0x00E9, 0x00EA, 0x00EB,
    0x00EC, 0x00ED, 0x00EE, 0x00EF, 0x00F0, 0x00F1, 0x00F2, 0x00F3, 0x00F4, 0x00F5,
    0x00F6, 0x00F7, 0x00F8, 0x00F9, 0x00FA, 0x00FB, 0x00FC, 0x00FD, 0x00FE, 0x00FF,
    0x0152, 0x0153, 0x0160, 0x0161, 0x0178, 0x0192, 0x02C6, 0x02DC, 0x0391, 0x0392,
    0x0393, 0x0394, 0x0395, 0x0396, 0x0397, 0x0398, 0x0399, 0x039A, 0x039B, 0x039C,
    0x039D, 0x039E, 0x039F, 0x03A0, 0x03A1, 0x03A3, 0x03A4, 0x03A5, 0x03A6, 0x03A7,
    0x03A8, 0x03A9, 0x03B1, 0x03B2, 0x03B3, 0x03B4, 0x03B5, 0x03B6, 0x03B7, 0x03B8,
    0x03B9, 0x03BA, 0x03BB, 0x03BC, 0x03BD, 0x03BE, 0x03BF, 0x03C0, 0x03C1, 0x03C2,
    0x03C3, 0x03C4, 0x03C5, 0x03C6, 0x03C7, 0x03C8, 0x03C9, 0x03D1, 0x03D2, 0x03D6,
    0x2002, 0x2003, 0x2009, 0x200C, 0x200D, 0x200E, 0x200F, 0x2013, 0x2014, 0x2018,
    0x2019, 0x201A, 0x201C, 0x201D, 0x201E, 0x2020, 0x2021, 0x2022, 0x2026, 0x2030,
    0x2032, 0x2033, 0x2039, 0x203A, 0x203E, 0x2044, 0x20AC, 0x2111, 0x2118, 0x211C,
    0x2122, 0x2135, 0x2190, 0x2191, 0x2192, 0x2193, 0x2194, 0x21B5, 0x21D0, 0x21D1,
    0x21D2, 0x21D3, 0x21D4, 0x2200, 0x2202, 0x2203, 0x2205, 0x2207, 0x2208, 0x2209,
    0x220B, 0x220F, 0x2211, 0x2212, 0x2217, 0x221A, 0x221D, 0x221E, 0x2220, 0x2227,
    0x2228, 0x2229, 0x222A, 0x222B, 0x2234, 0x223C, 0x2245, 0x2248, 0x2260, 0x2261,
    0x2264, 0x2265, 0x2282, 0x2283, 0x2284, 0x2286, 0x2287, 0x2295, 0x2297, 0x22A5,
    0x22C5, 0x2308, 0x2309, 0x230A, 0x230B, 0x2329, 0x232A, 0x25CA, 0x2660, 0x2663,
    0x2665, 0x2666
  };

  /**
   * Sized at twice the entry count so the fill does not force the map to grow.
   */
  private static final HashMap table = new HashMap( names.length * 2 );

  static {
    for( int i = 0; i < names.length; i++ ) {
      table.put( names[i], new Character( ( char ) codes[i] ) );
    }
  }

  public int mode;

  public EntityDecoder( int mode ) {
    this.mode = mode;
  }

  /**
   * Replaces every character reference in text by its character;
   * unknown or broken references stay as they are.
   */
  public final String decode( String text ) {
    if( text == null ) {
      return null;
    }
    int amp = text.indexOf( '&' );
    if( amp == -1 ) {
      return text;
    }
    int len = text.length( );
    StringBuffer buff = new StringBuffer( len );
    int pos = 0;
    // Each pass copies the plain text before the next '&' and then tries to read one reference
    // right after it.
    do {
      buff.append( text.substring( pos, amp ) );
      pos = amp + 1;
      int end = pos;
      int value = -1;
      if( end < len && text.charAt( end ) == '#' ) {
        end++;
        int radix = 10;
        if( end < len && ( text.charAt( end ) == 'x' || text.charAt( end ) == 'X' ) ) {
          radix = 16;
          end++;
        }
        int start = end;
        // At most 8 digits are read. Long.parseLong therefore always fits, and "&#x41;" gives
        // radix 16, digits "41" and the character 'A'.
        while( end < len && end - start < 8 && Character.digit( text.charAt( end ), radix ) != -1 ) {
          end++;
        }
        if( end > start ) {
          // Math.min caps huge numbers at 0x10000 before the int cast, and that value is then
          // rejected, because only characters up to 0xFFFF can be stored as one char.
          value = ( int ) Math.min( Long.parseLong( text.substring( start, end ), radix ), 0x10000 );
          if( value > 0xFFFF ) {
            value = -1;
          }
        }
      }
      else {
        // A name may have up to 8 letters or digits, enough for "thetasym", the longest in the
        // table. "&amplifier" reads "amplifie", finds nothing and stays unchanged.
        while( end < len && end - pos < 8 && Character.isLetterOrDigit( text.charAt( end ) ) ) {
          end++;
        }
        Character c = ( Character ) table.get( text.substring( pos, end ) );
        if( c != null ) {
          value = c.charValue( );
        }
      }
      // On failure only the '&' is written and pos stays just after it, so the following
      // characters are copied as plain text on the next pass.
      if( value == -1 ) {
        buff.append( '&' );
      }
      else {
        buff.append( ( char ) value );
        // The semicolon is optional: "&lt" followed by a space still decodes, and a ';' directly
        // after a reference is consumed with it.
        if( end < len && text.charAt( end ) == ';' ) {
          end++;
        }
        pos = end;
      }
    } while( ( amp = text.indexOf( '&', pos ) ) != -1 );
    // The text after the last reference is appended here, or after the last '&' when that
    // reference did not decode.
    return buff.append( text.substring( pos ) ).toString( );
  }

  /**
   * Cleans a link URL taken from a page: decodes the character references
   * (&amp;amp;), removes CR, LF and TAB and drops the #fragment.
   */
  public final String normalize( String url ) {
    // Decoding comes first, so a "&#35;" in the link becomes '#' and cuts off the rest, just like
    // a literal '#'.
    url = decode( url );
    int len = url.length( );
    StringBuffer buff = new StringBuffer( len );
    for( int i = 0; i < len; i++ ) {
      char c = url.charAt( i );
      if( c == '#' ) {
        break;
      }
      // Line breaks and tabs inside an attribute value are removed instead of being kept in the
      // URL.
      if( c != '\r' && c != '\n' && c != '\t' ) {
        buff.append( c );
      }
    }
    return buff.toString( );
  }
}
