package unnamed;

/**
 * MarkupNode for representing document structure to HTML or well-formed XML.
 */
public interface MarkupNode {

  /**
   * Type for element node.
   */
  public static final int NODE_ELEMENT = 1;

  /**
   * Type for end tag.
   */
  public static final int NODE_END = 2;

  /**
   * Type for text node.
   */
  public static final int NODE_TEXT = 3;

  /**
   * Type for comment node.
   */
  public static final int NODE_COMMENT = 4;

  /**
   * Type for directive.
   */
  public static final int NODE_DIRECTIVE = 6;

  /**
   * Type for the body of a script or style element.
   */
  public static final int NODE_SCRIPT = 5;

  /**
   * Returns the node type.
   */
  int getType( );

  /**
   * Type check for the node.
   *
   * @param nodeType The type to check against.
   *
   * @return True if the type passed matches this node.
   */
  boolean isType( int nodeType );

  /**
   * Writes this node as highlighted HTML source.
   */
  void writeHtml( StringBuffer buff );

  /**
   * Writes the content of this node to markup. For ElementNode's, this includes attributes,
   * self-closing status, and so on.
   */
  void writeMarkup( StringBuffer buff );
}
