package unnamed;

/**
 * Tag tables of the HTML parser: the elements whose body is raw text
 * (kept as one ScriptNode, up to the matching end tag).
 */
public class TagRegistry {

  public static final String rawTextNames[] = { "script", "style" };

  /**
   * The match is exact and case-sensitive, so the caller must pass a lower-case tag name; null
   * gives false.
   */
  public static final boolean isRawText( String name ) {
    int i = rawTextNames.length;
    while( i > 0 ) {
      if( rawTextNames[--i].equals( name ) ) {
        return true;
      }
    }
    return false;
  }
}
