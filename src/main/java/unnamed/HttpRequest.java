/*
 * Models a request line plus headers, with the body kept on the RequestTarget. The constructors
 * split a "METHOD target VERSION" line at its first and last spaces. The settings variant also
 * rewrites the target and builds an AbsoluteRequestTarget with cache settings. Output comes as
 * wire bytes with CRLF, as '\n' text, as reversed display bytes, or as <br>-separated markup.
 */
package unnamed;

public class HttpRequest
  extends HttpMessage
{
  public RequestTarget url;

  /**
   * In toBytesFull and toString, selects either the full URL or only the request URI for the
   * request line.
   */
  public boolean    absoluteUrl = false; // true: mit abs. URL sonst mit Host Header in toString()

  public HttpRequest()
  {
  }

  public HttpRequest(int method, RequestTarget url, int versionId)
  {
    this.method = method;
    this.url = url;
    version = versionId;
  }

  /**
   * 1 is GET, 2 POST, 3 HEAD, 4 CONNECT, and 0 anything else; methodName writes 0 as GET.
   */
  public int method;
  
  public HttpRequest(String line) throws Exception
  {
    int posMethod;
    if ((posMethod = line.indexOf(' ')) == -1)
      throw new Exception((String) null);
    
    // For "GET /a HTTP/1.1" the first space is at 3 and the last at 6, giving method GET, version
    // 1 and target "/a". With only one space both positions match.
    int posUrl = line.lastIndexOf(' ');
        
    parseMethod(line.substring(0, posMethod));
    
    String urlText;
    if (posMethod == posUrl) // HTTP/0.9
    {
      version = 0;
      urlText = line.substring(posMethod + 1);      
    }
    else
    {
      super.parseVersion(line.substring(posUrl + 1));
      urlText = line.substring(posMethod + 1, posUrl);           
    }
    url = new RequestTarget(urlText);
  }
  
  public final void parseMethod(String strMethod)
  {
    strMethod = strMethod.toLowerCase();
    if ("get".equals(strMethod))
        method = 1;
    else
    {
      if ("post".equals(strMethod))
        method = 2;
      else
      {
        if ("head".equals(strMethod))
          method = 3;
        else
        {
          if ("connect".equals(strMethod))
            method = 4;
          else
            method = 0;
        }
      }
    }
  }
  
  public final boolean isMethod(int method)
  {
    return this.method == method;
  }
  
  public final void setMethod(int method)
  {
    this.method = method;
  }

  private final String methodName()
  {
    switch(method)
    {
      case 2:
        return "POST ";
      case 4:
        return "CONNECT ";
      case 3:
        return "HEAD ";
      default:
        return "GET ";
    }
  }
  
  public final int getMethod()
  {
    return method;
  }

  public final RequestTarget getUrl() { return url; }

  public final void setBody(byte[] data, boolean addContentLength)
  {
    url.setBody(data);
    if (addContentLength)
      super.setHeader("content-length", Integer.toString(data.length));
  }

  public final void fixRefererHost()
  {
    Header header = super.findHeader("referer");
    if (header != null)
    {
      String value = header.getValue();
      if (value.startsWith("http://surfhelper.example."))
        header.setValue("https://" + value.substring(26));
    }
  }
  
  public final void setUrl(String address) throws Exception
  {
    ((AbsoluteRequestTarget)url).setUrl(address);
    super.setHeader("host", url.getHostHeader());
  }
  
  public final String describeRequest()
  {
    StringBuffer sb = new StringBuffer(100);
    sb.append(methodName())
      .append(url).append(' ')
      .append(super.getVersionString());
    return sb.toString();
  }

  public final void useAbsoluteUrl()
  {
    absoluteUrl = true;
  }

  
  public final byte[] toBytesForDisplay()
  {
    StringBuffer sb = new StringBuffer(200);
    // Headers are left out. toBytes reverses the whole buffer, this first line included.
    sb.append(">--ofni.tnatsissAbeW///*2\n")
      .append(methodName())
      .append(url.toString())
      .append('\n');
    byte[] body;
    
    int bodyLen;
    if ((body = url.getBody()) == null ||  (bodyLen = body.length) <= 0)
    {
      sb.append('\n');
      return super.toBytes(sb);
    }
    else
    {
      // With a body, a content-length line is added, and toBytes(sb, body) reverses the text and
      // body together.
      sb.append("content-length:").append(bodyLen).append('\n').append('\n');
      return super.toBytes(sb, body);
    }
  }
  
  public final byte[] toBytesFull()
  {
    StringBuffer sb = new StringBuffer(1000);
    sb.append(methodName())
      .append(absoluteUrl ? this.url.toString() : this.url.getRequestUri())
      .append(' ')
      .append(super.getVersionString())
      .append("\r\n");
    // Headers are written from the last added to the first.
    int size = headers.size();
    while (size-- > 0)
      ((Header)headers.get(size)).appendTo(sb);
    sb.append("\r\n");
    
    return Messages.concat(sb.toString(), url.getBody());  
  }

  public final String toString()
  {
    StringBuffer sb = new StringBuffer(1000);
    sb.append(methodName())
      .append(absoluteUrl ? this.url.toString() : this.url.getRequestUri())
      .append(' ')
      .append(super.getVersionString())
      .append('\n');
    int size = headers.size();
    while (size-- > 0)
      ((Header)headers.get(size)).appendTo(sb);
    byte[] body;
    if ((body = url.getBody()) != null)
      sb.append('\n').append(new String(body)).append('\n');
    return sb.toString();
  }
  
  public final void appendTo(StringBuffer dest)
  {
    dest.append(methodName())
        .append(url).append(' ')
        .append(super.getVersionString())
        .append("<br>");
    int size = headers.size();
    while(size-- > 0)
      dest.append(headers.get(size)).append("<br>");
    dest.append("<br>");
    byte[] body;
    if ((body = url.getBody()) != null)
      dest.append(new String(body)).append("<br>");
  }
    
  public HttpRequest(String line, ServerConfig settings) throws Exception
  {
    this();
 
    int posMethod;
    if ((posMethod = line.indexOf(' ')) == -1)
      throw new Exception((String) null);
    
    int posUrl = line.lastIndexOf(' ');
    
    parseMethod(line.substring(0, posMethod));
    
    String urlText;
    if (posMethod == posUrl) // HTTP/0.9
    {
      version = 0;
      urlText = line.substring(posMethod + 1);      
    }
    else
    {
      super.parseVersion(line.substring(posUrl + 1));
      urlText = line.substring(posMethod + 1, posUrl);           
    }

    if (method == 4)
      urlText = "https://" + urlText;
    else if (!settings.keepSpecialHost && urlText.startsWith("http://surfhelper.example."))
    {
      urlText = "https://" + urlText.substring(26);
    }
    
    url = new AbsoluteRequestTarget(urlText, settings.cacheDirs, settings.cacheOptions);
  }
}
