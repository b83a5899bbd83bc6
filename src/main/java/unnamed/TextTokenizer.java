/*
 * Scans a string from a position kept on the object, so repeated nextWord calls return successive
 * words until null; setText restarts at 0. Digits, a fixed set of symbols and apostrophes join a
 * token but break its letter runs. Any other character ends the token once it holds a letter.
 * After each scan longestRun holds the longest letter run, and nextWord copies it into the
 * WordEntry.
 */
package unnamed;

/**
 * Splits the text of a page into lower-case words for the index; a number alone is no word.
 * The letters of a WordEntry are the word's longest run of letters.
 */
public class TextTokenizer {
    
    public String text;
    /**
     * Index of the next character to read; it carries over between scans.
     */
    public int position;
    public int length;
    /**
     * Overwritten by every scanWord call.
     */
    public int longestRun;
    
    /**
     * Leaves text unset; setText must run before nextWord.
     */
    public TextTokenizer() {}
    
    public TextTokenizer(String text) {
        this();
        setText(text);
    }
    
    public final void setText(String text) {
        this.text = text;
        // Throws NullPointerException for null text.
        this.length = text.length();
        this.position = 0;
    }
    
    public final WordEntry nextWord() {
        String word;
        
        if((word = scanWord(true)) != null) {
            return new WordEntry(word, longestRun);
        } else {
            return null;
        }
    }
    
    public String scanWord(boolean sanitize) {
        boolean haveDigit = false;
        boolean isApostrophe = false;
        
        // consecutive counts the current letter run and feeds longestRun whenever a non-letter
        // breaks it, e.g. "ab1cde" → token "ab1cde", runs 2 and 3, longestRun 3.
        int consecutive = 0;
        longestRun = 0;
        
        int index;
        StringBuffer sb = new StringBuffer();
        
        while(position < length) {
            char c = text.charAt(position);
            
            if(c >= 'a' && c <= 'z') {
                sb.append(c);
                consecutive++;
            } else if(c >= 'A' && c <= 'Z') {
                sb.append((char) (c + 32));
                consecutive++;
            } else if("\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00e1\u0107\u00e9\u00ed\u00f3\u00fa\u00fd\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u0109\u00ea\u00ee\u00f4\u00fb\u0103\u0115\u010d\u010f\u011b\u00e3\u00f1\u00f5\u00e5\u010b\u0117\u00e6\u0339\u00e7\u00f8\u0111\u00fe\u0105\u0119\u0101\u0113\u00df".indexOf(c) != -1) {
                sb.append(c);
                consecutive++;
            } else if((index = "\u00c4\u00cb\u00cf\u00d6\u00dc\u0178\u00c1\u0106\u00c9\u00cd\u00d3\u00da\u00dd\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u0108\u00ca\u00ce\u00d4\u00db\u0102\u0114\u010c\u010e\u011a\u00c3\u00d1\u00d5\u00c5\u010a\u0116\u00c6\u0338\u00c7\u00d8\u00d0\u00de\u0104\u0118\u0100\u0112".indexOf(c)) != -1) {
                // Upper-case diacritic: append its lower-case counterpart
                sb.append("\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00e1\u0107\u00e9\u00ed\u00f3\u00fa\u00fd\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u0109\u00ea\u00ee\u00f4\u00fb\u0103\u0115\u010d\u010f\u011b\u00e3\u00f1\u00f5\u00e5\u010b\u0117\u00e6\u0339\u00e7\u00f8\u0111\u00fe\u0105\u0119\u0101\u0113".charAt(index));
                consecutive++;
            } else if("€$¢£¥".indexOf(c) != -1) {
                sb.append(c);
                haveDigit = true;
                
                if(consecutive > longestRun) {
                    longestRun = consecutive;
                }
                
                consecutive = 0;
            } else if(c >= '0' && c <= '9') {
                sb.append(c);
                haveDigit = true;
                
                if(consecutive > longestRun) {
                    longestRun = consecutive;
                }
                
                consecutive = 0;
            } else if(c == '\''||c == '´' || c == '`') {
                sb.append('\'');
                isApostrophe = true;
                
                if(consecutive > longestRun) {
                    longestRun = consecutive;
                }
                
                consecutive = 0;
            } else {
                if(consecutive > longestRun) {
                    longestRun = consecutive;
                }
                
                consecutive = 0;
                
                // A '.' or ',' between two digits stays in a token that already holds a digit,
                // e.g. "3.5kg" → "3.5kg"; haveDigit ensures position - 1 is in range.
                if(haveDigit && (c == '.' || c == ',') && position < (length - 1)) {
                    char p1 = text.charAt(position - 1);
                    
                    if(p1 >= '0' && p1 <= '9') {
                        char p2 = text.charAt(position + 1);
                        
                        if(p2 >= '0' && p2 <= '9') {
                            sb.append(c);
                            position++;
                            continue;
                        }
                    }
                }
                
                // A separator ends the token only if it contains a letter; the separator is
                // consumed on the next call. Tokens of only digits or apostrophes are discarded,
                // so "42 cats" yields "cats".
                if(longestRun > 0) {
                    break;
                } else if(haveDigit || isApostrophe) {
                    haveDigit = false;
                    isApostrophe = false;
                    sb.setLength(0);
                }
            }
            
            position++;
        }
        
        if(consecutive > longestRun) {
            longestRun = consecutive;
        }
        
        if(longestRun > 0) {
            // Drops an "l'" or "d'" prefix and a trailing "'s", then trims apostrophes at both
            // ends, e.g. "l'homme" → "homme" and "John's" → "john".
            if(isApostrophe) {
                String word = sb.toString();
                
                if(word.startsWith("l'") || word.startsWith("d'")) {
                    sb.delete(0, 2);
                    word = sb.toString();
                }
                
                int length = sb.length() - 1;
                
                if(word.endsWith("'s")) {
                    sb.delete(length - 1, length + 1);
                    length -= 2;
                }
                
                while((length > 0) && (sb.charAt(0) == '\'')) {
                    sb.deleteCharAt(0);
                    length--;
                }
                
                while((length >= 0) && (sb.charAt(length) == '\'')) {
                    sb.deleteCharAt(length);
                    length--;
                }
                
                // Nothing is left, e.g. for "'s", so the scan moves on to the next word from the
                // current position.
                if(sb.length() == 0) {
                    return scanWord(sanitize);
                }
            }
            
            return sb.toString();
        } else {
            return null;
        }
    }
    
    /**
     * Like the no-argument constructor, leaves text unset; setText must come first.
     */
    public TextTokenizer(int size) {
        this();
    }
   
}
