package unnamed;

import java.io.File;

  /**
     An element in the left table. The primary flag marks the main
     file of the package.
  */
public class TableFileItem extends FileItem {
    /**
     * In setFiles only the first file gets true.
     */
    public boolean primary; // primary flag

    public TableFileItem(boolean primary, File file) {
	super(file);
	this.primary= primary;
    }
  }
