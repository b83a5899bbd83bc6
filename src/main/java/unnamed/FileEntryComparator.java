package unnamed;

import java.util.Comparator;

/**
 *  FileEntryComparator implements a sorter for FileEntries.
 */
public class FileEntryComparator implements Comparator {

	/**
	 *  FileEntryComparator Constructor.
	 */    
	public FileEntryComparator() {
	}

	/**
	 *  Compare two FileEntries.
	 */    
	public final int compare(Object object1, Object object2) {
		// Orders by File comparison. Both arguments must be FileEntry objects, or the cast throws
		// ClassCastException.
		return ((FileEntry) object1).file.compareTo(((FileEntry) object2).file);
	}

	/**
	 *  Test for equality.
	 */    
	public final boolean equals(Object object) {
		// Only the same comparator instance counts as equal.
		return object == this;
	}
}
