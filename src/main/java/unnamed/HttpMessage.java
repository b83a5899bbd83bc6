/*
 * Holds an HTTP message's version and an ordered list of Header objects, and parses "name: value"
 * lines and version tokens. Lookups scan from the newest header back, so the last matching entry
 * wins. setHeader replaces a header by first removing every match. The toBytes helpers turn a text
 * buffer, optionally followed by a body, into bytes in reversed order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class HttpMessage
{
  public List headers = new ArrayList();

  /**
   * 1 means HTTP/1.1, 2 means HTTP/0.9, and 0 or any other value means HTTP/1.0, as parseVersion
   * and getVersionString map it.
   */
  public int version;

  public HttpMessage()
  {
  }

  public final void addRawHeader(String name, String value)
  {
    addHeader(name.toLowerCase(), value);
  }

  public final void addHeader(String name, String value)
  {
    // A null value adds nothing, so setHeader with null only removes the header.
    if (value != null)
     headers.add(new Header(name, value));
  }

  // parses a "name: value" line; malformed lines are ignored
  public final void addHeaderLine(String line)
  {
    try
    {
      int posColon;
      // A missing colon makes substring(0, -1) throw, and a line ending in a colon or spaces makes
      // charAt throw; both are swallowed. For example, "Host:  a" adds host = "a".
      int pos = posColon = line.indexOf(':');
      do
        pos++;
      while (line.charAt(pos) == ' ');
      addRawHeader(line.substring(0, posColon), line.substring(pos));
    }
    catch (Exception ex)
    {
    }
  }

  public final void addHeader(String name, int value)
  {
     addHeader(name, Integer.toString(value));
  }

  public final void setHeader(String name, String value)
  {    
    removeHeader(name);
    addHeader(name, value);
  }

 
  public final void setVersion(int version)
  {
    this.version = version;
  }

  public final void parseVersion(String strVersion)
  {
    strVersion = strVersion.toLowerCase();
    if ("http/1.1".equals(strVersion))
        version = 1;
    else
    {
      if ("http/1.0".equals(strVersion))
        version = 0;
      else
      {
        if ("http/0.9".equals(strVersion))
          version = 2;
        else
          version = 0;
      }
    }    
  }
  
  public final boolean isVersion(int version)
  {
    return this.version == version;
  }

  public final String getVersionString()
  {
    switch(version)
    {
      case 1:
        return "HTTP/1.1";
      case 2:
        return "HTTP/0.9";
      default:
        return "HTTP/1.0";
    }
  }

  public final String getHeaderValue(String name)
  {
    Header header;
    return (header = findHeader(name)) != null ? header.getValue() : null;         
  }

  public final Header findHeader(String name)
  {
    int size = headers.size();
    Header header;
    while (size-- > 0)
      if ((header = (Header)headers.get(size)).matchesName(name))
        return header;
    return null;
  }

  public final int getIntHeader(String name, int def)
  {
    String value;
    if ((value = getHeaderValue(name)) != null)
    {
      try
      {
        return Integer.parseInt(value);
      }
      catch(Exception ex)
      {
        return def;
      }
    }
    return def;
  }

  public final String getHeaderLowerCase(String name)
  {
    String value = getHeaderValue(name);
    return value != null ? value.toLowerCase() : null;
  }

  public final boolean headerEquals(String name, String value)
  {
    // Compares against the lowercased header value, so value must be lowercase to match. An absent
    // header gives false.
    return value.equals(getHeaderLowerCase(name));
  }

  public void appendTo(StringBuffer dest)
  {
  }

  public final boolean hasHeader(String name)
  {
    return findHeader(name) != null;
  }

  public final void removeHeader(String name)
  {
    int size = headers.size();
    // Walks backwards so that removing an entry doesn't shift the entries not yet checked.
    while (size-- > 0)
    {
      if (((Header)headers.get(size)).matchesName(name))
        headers.remove(size);
    }
  }
  
  // the bytes are written in reverse order
  public final byte[] toBytes(StringBuffer sb)
  {
    byte[] bytes = new byte[sb.length()];
    for (int i=0, c=bytes.length; c-- > 0;)
      bytes[i++] = (byte)sb.charAt(c);
    return bytes;
  }

  public final byte[] toBytes(StringBuffer sb, byte body[])
  {
    int slen = sb.length();
    int blen = body.length;
    byte[] bytes = new byte[slen + blen];
    int i = 0;
    // The result is the reverse of sb followed by body: body bytes last-to-first, then sb's
    // characters last-to-first, each char cut to its low byte.
    while(blen-- > 0)
      bytes[i++] = body[blen];
    while (slen-- > 0)
      bytes[i++] = (byte)sb.charAt(slen);
    
    return bytes;
  }
}
