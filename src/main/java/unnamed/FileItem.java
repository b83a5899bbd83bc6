package unnamed;

import java.io.File;

/**
 *  A folder (or file) shown in a list or table; shown as its path.
 */
public class FileItem {
    public File file;

    public FileItem(File file) {
        this.file = file;
    }

    public String toString() {
        return file == null ? "" : file.getPath();
    }
}
