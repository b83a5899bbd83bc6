/*
 * Holds a byte body with an optional charset and converts between bytes and text, falling back to
 * ISO-8859-1 and then the platform default when the charset is missing or unsupported.
 */
package unnamed;

public class ContentResult
{
    public byte[] bytes;
    public String charset = null;
    
    public final void setCharset (String charset) 
    {
        // The value is trimmed, and a null or blank charset is stored as null, so hasCharset is
        // false for it.
        this.charset = (charset == null || (charset = charset.trim()).length() == 0) ? (null) : (charset); 
    }
    public final String getCharset () {return (charset);} 
    public final boolean hasCharset () {return ((charset != null) ? (true) : (false));}
    
    public final void setBytes (byte[] bytes) 
    {
        this.bytes = bytes; 
        // New bytes drop the old charset, since it may not describe them.
        charset = null;
    }
    
    public final void setText (String text) 
    {
        // An unsupported charset throws here and falls through to ISO-8859-1.
        if (charset != null) try {bytes = text.getBytes (charset); return;} catch (Exception x) {}
        try {bytes = text.getBytes ("ISO-8859-1");} catch (Exception x) {bytes = text.getBytes();}
    }
    
    public final byte[] getBytes () {return (bytes);}
    
    public final int length () {return ((bytes != null) ? (bytes.length) : (0));}
    
    public final String toString ()
    {
        if (bytes == null) return (null);
        if (charset != null) try {return (new String (bytes, charset));} catch (Exception x) {}
        try {return (new String (bytes, "ISO-8859-1"));} catch (Exception x) {return (new String (bytes));}
    }

    public ContentResult (){}
    
    public ContentResult (byte[] bytes, String charset)
    {
        this.bytes = bytes;
        this.charset = charset;
    }
}
