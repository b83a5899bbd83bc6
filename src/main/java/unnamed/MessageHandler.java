/*
 * Abstract base for one proxied exchange, holding its target, request and response plus a 32 KB
 * buffer, with subclasses supplying writeContent and parseDocument. parseContentType needs
 * response to be set first: it splits the response's content-type header into a lowercase media
 * type and an optional trimmed charset, and stores both on the response.
 */
package unnamed;

import java.io.OutputStream;

public abstract class MessageHandler {

  public byte[] buffer = new byte[32768];

  public RequestTarget url;
  public HttpRequest request;
  public HttpResponse response;


  public abstract void writeContent(OutputStream out) throws Exception;

  public abstract ContentResult parseDocument() throws Exception;


  public final void parseContentType() {
    String contentType = null;
    String charset = null;

    Header header = response.findHeader("content-type");
    if (header != null) {
      contentType = header.getValue();
      // A header whose value is null is removed, which leaves both the type and the charset null.
      if (contentType == null) response.removeHeader("content-type");
      else {
        int semicolon = contentType.indexOf(';');
        if (semicolon != -1) {
          charset = charsetParameter(contentType);
          // For example, "Text/HTML; charset= " gives the type "text/html" and no charset, because
          // a blank charset becomes null.
          if (charset != null && (charset = charset.trim()).length() == 0) charset = null;

          contentType = contentType.substring(0, semicolon);
        }
        contentType = contentType.toLowerCase();
      }
    }

    response.setContentType(contentType, charset);
  }

  /** the value of a content type's "charset" parameter, up to the next ';', or null (also for a page's meta tag) */
  static final String charsetParameter(String contentType) {
    int i = contentType.toLowerCase().indexOf("charset=");
    if (i == -1) return null;
    int end = contentType.indexOf(';', i);
    return contentType.substring(i + 8, (end == -1) ? contentType.length() : end);
  }


  public final HttpResponse getResponse() {
    return response;
  }


  public final HttpRequest getRequest() {
    return request;
  }

}
