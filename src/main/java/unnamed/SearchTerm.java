/*
 * Parses query terms of the form "name:text", with the name defaulting to word, into one of nine
 * types plus flags taken from leading and trailing asterisks. formatWithPrefix writes a term back
 * in that form. Site text is cut to lower-case letters, digits, '.', '-' and '_'. Word-like types
 * keep only the first word that WordTokenizer returns. URL text loses one asterisk at each end.
 * parse returns null for any input it cannot map.
 */
package unnamed;

public class SearchTerm {
    
    public static final int WORD_TERM = 1;
    public static final int WORD_ALPHABETICAL_TERM = 2;
    public static final int WORD_FREQUENCY_TERM = 3;
    public static final int WORD_LENGTH_TERM = 4;
    public static final int SITE_TERM = 5;
    public static final int SITE_ALPHABETICAL_TERM = 6;
    public static final int SITE_FREQUENCY_TERM = 7;
    public static final int URL_TERM = 8;
    public static final int SPELL_TERM = 9;
    
    /**
     * MATCH_ALL stands for a lone "*"; the other three are bits, e.g. "*foo*" gives PREFIXED |
     * SUFFIXED = 6, and EXACT is set only when no asterisk is present.
     */
    public static final int MATCH_ALL = 8;
    public static final int PREFIXED = 4;
    public static final int SUFFIXED = 2;
    public static final int EXACT = 1;
    
    public int type;
    public String text;
    public int flags;
    
    private SearchTerm(int type, String text, int flags) {
        this.type = type;
        this.text = text;
        this.flags = flags;
    }
    
    public final boolean equals(Object other) {
        SearchTerm t = (SearchTerm) other;
        
        // Terms are equal only when type, flags and text all match.
        if((type != t.type) || (flags != t.flags) || !text.equals(t.text)) {
            return false;
        }
        
        return true;
    }
    
    public static SearchTerm parse(String t) {
        // Null or blank input gives null.
        if((t == null) || ((t = t.trim()).length() == 0)) {
            return null;
        } else {
            int type;
            int flags;
            String name;
            
            int i = t.indexOf(':');
            
            if(i != -1) {
                name = t.substring(0, i).toLowerCase();
                t = t.substring(i + 1);
            } else {
                name = "word";
            }
            
            if("word".equals(name)) {
                type = SearchTerm.WORD_TERM;
            } else if("wordalphabetical".equals(name)) {
                type = SearchTerm.WORD_ALPHABETICAL_TERM;
            } else if("wordfrequency".equals(name)) {
                type = SearchTerm.WORD_FREQUENCY_TERM;
            } else if("wordlength".equals(name)) {
                type = SearchTerm.WORD_LENGTH_TERM;
            } else if("site".equals(name)) {
                type = SearchTerm.SITE_TERM;
            } else if("sitealphabetical".equals(name)) {
                type = SearchTerm.SITE_ALPHABETICAL_TERM;
            } else if("sitefrequency".equals(name)) {
                type = SearchTerm.SITE_FREQUENCY_TERM;
            } else if("url".equals(name)) {
                type = SearchTerm.URL_TERM;
            } else if("spell".equals(name)) {
                type = SearchTerm.SPELL_TERM;
            } else {
                return null;
            }
            
            // Flags come from the raw text before any asterisk is stripped, e.g. "*foo" →
            // PREFIXED.
            flags = SearchTerm.flagsFor(t);
            
            if(SearchTerm.URL_TERM == type) {
                if(t.length() > 0) {
                    // One asterisk is removed at each end. "*" becomes "" but is kept because it
                    // is MATCH_ALL; "**" also becomes "" with flags 6 and yields null.
                    if(t.startsWith("*")) {
                        t = t.substring(1);
                    }
                    
                    if(t.endsWith("*")) {
                        t = t.substring(0, t.length() - 1);
                    }
                    
                    if(t.length() > 0 || flags == SearchTerm.MATCH_ALL) {
                        return new SearchTerm(type, t, flags);
                    }
                }
            } else if(SearchTerm.SITE_TERM == type ||
                    SearchTerm.SITE_ALPHABETICAL_TERM == type ||
                    SearchTerm.SITE_FREQUENCY_TERM == type) {
                // Asterisks are dropped here; if nothing is left, the term matches all sites, e.g.
                // "site:*" or "site:!!".
                t = SearchTerm.sanitizeSite(t);
                
                if(t.length() == 0) {
                    flags = SearchTerm.MATCH_ALL;
                }
                
                return new SearchTerm(type, t, flags);
            } else if(SearchTerm.WORD_TERM == type ||
                    SearchTerm.WORD_FREQUENCY_TERM == type ||
                    SearchTerm.WORD_ALPHABETICAL_TERM == type ||
                    SearchTerm.WORD_LENGTH_TERM == type ||
                    SearchTerm.SPELL_TERM == type) {
                // flagsFor never returns 0, so a word-like term with no word is still built with
                // empty text and its flags.
                t = SearchTerm.extractWord(t);
                
                if(t != null) {
                    return new SearchTerm(type, t, flags);
                } else if(flags > 0) {
                    return new SearchTerm(type, "", flags);
                }
            }
        }
        
        return null;
    }
    
    private static String extractWord(String text) {
        WordTokenizer tokenizer = new WordTokenizer(text);
        WordEntry word = tokenizer.nextWord();
        
        if(word == null) {
            return null;
        }
        
        return word.word;
    }
    
    /**
     * WORD_TERM gets no prefix because parse defaults to word; parse lower-cases names, so the
     * mixed-case prefixes parse back.
     */
    public final String formatWithPrefix() {
        String name;
        
        switch(type) {
            case WORD_ALPHABETICAL_TERM:
                name = "wordAlphabetical:";
                break;
            case WORD_FREQUENCY_TERM:
                name = "wordFrequency:";
                break;
            case WORD_LENGTH_TERM:
                name = "wordLength:";
                break;
            case SITE_TERM:
                name = "site:";
                break;
            case SITE_ALPHABETICAL_TERM:
                name = "siteAlphabetical:";
                break;
            case SITE_FREQUENCY_TERM:
                name = "siteFrequency:";
                break;
            case URL_TERM:
                name = "url:";
                break;
            case SPELL_TERM:
                name = "spell:";
                break;
            default:
                name = "";
                break;
        }
        
        return name + formatBody();
    }
    
    /**
     * E.g. flags 6 with text "foo" → "*foo*"; MATCH_ALL gives "*" whatever the text.
     */
    public final String formatBody() {
        String t;
        
        if(SearchTerm.MATCH_ALL == flags) {
            return "*";
        } else {
            t = ((PREFIXED & flags) > 0) ? "*" + text : text;
            
            if((SUFFIXED & flags) > 0) {
                return t + "*";
            } else {
                return t;
            }
        }
    }
    
    public final boolean isSortType() {
        // True for every type except WORD_TERM, SITE_TERM and URL_TERM.
        return WORD_ALPHABETICAL_TERM == type || SITE_ALPHABETICAL_TERM == type
                || SITE_FREQUENCY_TERM == type || WORD_FREQUENCY_TERM == type || WORD_LENGTH_TERM == type
                || SPELL_TERM == type;
    }
    
    private static int flagsFor(String t) {
        if("*".equals(t)) {
            return SearchTerm.MATCH_ALL;
        }
        
        int flags = 0;
        
        if(t.startsWith("*")) {
            flags |= SearchTerm.PREFIXED;
        }
        
        if(t.endsWith("*")) {
            flags |= SearchTerm.SUFFIXED;
        }
        
        if(flags == 0) {
            flags |= SearchTerm.EXACT;
        }
        
        return flags;
    }
    
    /**
     * Lower-cases ASCII capitals by adding 32 and drops every other character, including '*' and
     * non-ASCII letters.
     */
    private static String sanitizeSite(String text) {
        int length = text.length();
        StringBuffer buf = new StringBuffer(length);
        
        for(int index = 0; index < length; index++) {
            char c = text.charAt(index);
            
            if((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_') {
                buf.append(c);
            } else if(c >= 'A' && c <= 'Z') {
                buf.append((char) (c + 32));
            }
        }
        
        return buf.toString();
    }
    
    public final String getText() {
        return text;
    }
    
    public final int getFlags() {
        return flags;
    }
    
    public final int getType() {
        return type;
    }
    
    public final String toString() {
        return formatWithPrefix();
    }
    
}
