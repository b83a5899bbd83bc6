/*
 * Word plus a letter count; ordering, equality and hash use only the word, so entries differing
 * only in letters are equal. The one-argument constructor leaves letters at 0.
 */
package unnamed;

public class WordEntry implements Comparable {
    
    public String word;
    public int letters;
    
    public WordEntry(String word) {
        this.word = word;
    }
    
    public WordEntry(String word, int letters) {
        this(word);
        this.letters = letters;
    }
    
    public final int compareTo(Object other) {
        return word.compareTo(((WordEntry) other).word);
    }
    
    public final boolean equals(Object other) {
        return word.equals(((WordEntry) other).word);
    }
    
    public final int hashCode() {
        return word.hashCode();
    }
    
    public final String toString() {
        return word;
    }
    
}
