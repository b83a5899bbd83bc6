package unnamed;

/**
 * One entry of a FTP directory listing: a file, a directory
 * or a special entry.
 */
public class NamedItem implements Comparable {

  public String name;
  public String date;       // as listed, or null
  public int size;          // -1 link or special, -2 line not understood
  public boolean directory;

  public NamedItem(String name) {
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  /**
   * Orders by name only, case-sensitively per String.compareTo; directories are not grouped apart.
   * A null name throws.
   */
  public int compareTo(Object o) {
    return name.compareTo(((NamedItem) o).name);
  }

  public String toString() {
    return name;
  }
}
