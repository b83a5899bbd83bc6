/*
 * Pairs a file with a string key; ordering, hashing and equality use only the key and ignore the
 * file.
 */
package unnamed;

import java.io.File;

public class FileKey implements Comparable {

  public File file;
  public String key;

  public FileKey(File file, String key) {
    this.file = file;
    this.key = key;
  }

  public final int compareTo(Object o) {
    return key.compareTo(((FileKey)o).key);
  }

  public final int hashCode() {
    return key.hashCode();
  }

  public final boolean equals(Object o) {
    return key.equals(((FileKey)o).key);
  }

}
