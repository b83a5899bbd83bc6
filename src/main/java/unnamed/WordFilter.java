package unnamed;

/**
 * Its filter method returns null for any word passed in.
 */
public class WordFilter {
    
    public WordFilter() {}
    
    public final WordEntry filter(WordEntry word) {
        return null;
    }
    
}
