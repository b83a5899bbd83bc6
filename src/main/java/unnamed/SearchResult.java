package unnamed;

import java.io.File;

/**
 * Mutable record of one search result; index starts at -1 and every other field at null.
 */
public class SearchResult {
    
    public int index = -1;
    public String name = null;
    public RequestTarget target = null;
    public File file = null;
    public String title = null;
    public String description = null;
    public String text = null;
    
}
