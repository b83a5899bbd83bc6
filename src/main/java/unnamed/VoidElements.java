package unnamed;

/**
 * Names of HTML elements that take no closing tag.
 */
public interface VoidElements {

  /**
   * Lowercase names of tags that take no end tag. "!--" is listed so a comment opening is treated
   * the same way.
   */
  static final String names[] =
  {

      "link",
      "br",
      "img",
      "hr",
      "frame",
      "input",
      "meta",
      "param",
      "area",
      "!--",
      "base",
      "col"
  };

  /**
   * Number of elements defined in names.
   */
  static final int count = names.length;
}
