package unnamed;

import java.io.OutputStream;

public abstract class MessageHandler {

  public byte[] buffer = new byte[32768];

  public RequestTarget body;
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
      if (contentType == null) response.removeHeader("content-type");
      else {
        int i1 = contentType.indexOf(';');
        if (i1 != -1) {
          // the value of the "charset" parameter, up to the next ';'
          int i2 = contentType.toLowerCase().indexOf("charset=", i1);
          int i3 = contentType.indexOf(';', i2 + 1);
          if (i2 != -1) charset = contentType.substring(i2 + 8, (i3 == -1) ? contentType.length() : i3).trim();
          if (charset != null && charset.length() == 0) charset = null;

          contentType = contentType.substring(0, i1);
        }
        contentType = contentType.toLowerCase();
      }
    }

    response.setContentType(contentType, charset);
  }


  public final HttpResponse getResponse() {
    return response;
  }


  public final HttpRequest getRequest() {
    return request;
  }

}
