package unnamed;

import java.io.File;

/**
 *  FileEntry is a file with selection state.
 */
public class FileEntry extends FileItem {

	// instance variables
	public boolean selected;

	/**
	 *  Instantiate FileEntry object.
	 */
    public FileEntry(File file, boolean selected) {
		super(file);
		// Initial selection state; the field stays public and can change later.
		this.selected = selected;
	}
}
