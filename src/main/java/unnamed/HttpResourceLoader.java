package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
   This class reads a stored resource from disk, i.e. it parses the headers
   and delivers the body.
*/
public class HttpResourceLoader extends MessageHandler {
    public HttpInputStream input;
    public FileTailReader reader= new FileTailReader();

    public final void load(File source,
                       boolean keepAlive) throws Exception {
	url= null;
	// read the headers...
	readResponse(source, keepAlive);
    }

    public final void close() {
	if(input!=null)
	    try { input.close(); } catch(Exception exc) {}
    }

    /**
       @param source the resource to read
       @param keepAlive whether the connection may be reused
    */
    public final void load(AbsoluteRequestTarget source,
               boolean keepAlive) throws Exception {
      url= source;

      // read the headers....
      readResponse(source.getFile(),
        keepAlive);
    }

  /**
       Reads the headers and leaves the input stream in a state to read the
       body.
    */
    private final void readResponse(File source, boolean keepAlive) throws Exception {
	try {
	    close();                 // just in case
	    int startLine= detectFormat(source);
	    int offset= reader.getPosition();
            int contentLength= (int) source.length();
	    input= new HttpInputStream(new FileInputStream(source));

	    switch(startLine) {
		case 2:
                    contentLength= 0;
		    break;
		case 3:
            input.skip(offset);
            contentLength-= offset;
		    // remove headers from body
		    break;
	        case 4:
	            input.skip(offset+=3);
	            contentLength-= offset;
		    // remove headers from body
		    break;

		case 5:
		  contentLength= offset-4;
		  break;
		case 6:
		  contentLength= offset-7;
		  break;
		default:
                    break;
	    }

	    if(response.hasHeader("content-encoding")) {
		input.wrapWithGzipAndBuffer();// unzip afterwards
		response.removeHeader("content-encoding");
		if((contentLength= response.getIntHeader("content-length", -2))<0)
		    keepAlive= false;             // don't even try to reuse the connection
	    }
	    else {
		response.addHeader("content-length", contentLength);
	    }
	    response.setContentLength(contentLength);

	    if(keepAlive)
		response.addHeader("connection", "keep-alive");
	}
	catch(Exception exc) {
	  if(input!=null)
	      try {input.close();} catch(Exception ex) {}
	  throw exc;
	}
    }

    /**
       Tries to detect the resource's format. The signature is
       still part of the InputStream.

       @param file the resource to read

       @return specifies how the file begins:
       <dl>
       <dt>1</dt>
       <dd>A plain file without signature.</dd>
       
       <dt>2</dt>
       <dd>A signature line of its own; the next line holds a location.</dd>

       <dt>3</dt>
       <dd>A signature line with further text.</dd>

       <dt>4</dt>
       <dd>A signature inside an HTML comment.</dd>

       <dt>6</dt>
       <dd>The alternative signature line.</dd>

       </dl>
    */
    private final int detectFormat(File file) throws Exception {
	int fileType= 1;
	try {
	    reader.open(file);
	    String firstLine;
	    
	    if((firstLine= reader.readLineLimited())!= null &&
				firstLine.equals(">--ofni.tnatsissAbeW///*2"))
		fileType= 6;
	    else {
		    reader.rewind();
		    if((firstLine= reader.readLineLimited()) != null) {
		    	if(firstLine.startsWith("<!--de.mm3.WebAssistant 1"))
			    fileType= 4;
		    	else if(firstLine.startsWith("de.mm3.WebAssistant")) {
			    fileType= firstLine.length()==19
			       ?2:3;
		    	}
		    }
	    }

	    switch(fileType) {
		case 3:
		case 4:
		case 5:
		case 6: readHeaders(); break;
		case 2:
		    // parse the location
		    request= null;
		    response= new HttpResponse(0, 302);
		    try {
			response.addHeader("location", reader
			  .readLine().substring(9));
		    }
		    catch(Exception exc) {/*only a regular file*/}
		    break;
		default: // wrap it ;-)
		    request= null;
		    response= new HttpResponse(0, 200);
		    if(firstLine==null && file.length()>0)
			firstLine= ""; // force firstLine to be not null

		    // guess the mime type from the content
		    String mimeType;
                    if(firstLine!=null) {
            	    	if((mimeType= guessMimeType(firstLine, file))!=null) {
		        	response.addHeader("content-type",
                                   mimeType);
		    	}
            	        response.setContentType(mimeType, null);
            	    }
	    }
	}
	catch(Exception exc) {
	    reader.close();
	    throw exc;
	}
	reader.close();
	return fileType;
    }

    /**
       Guesses the mime type from the first bytes of the resource.

       @return the mime type or null if it is unknown.
    */
    private final String guessMimeType(String firstLine, File file) {
	try {
            byte[] tail= new byte[100];

            // append the next bytes
            int read;
            if((read= reader.readBytes(tail, tail.length))>0)
                firstLine= new StringBuffer(200)
                  .append(firstLine).append(new String(tail, 0, read)).toString();
        }
        catch(Exception exc) {
            // firstLine contains at least the first line
        }
        String test= firstLine.toLowerCase();
        if(test.startsWith("gif8")) {
            return "image/gif";
        }
        else if(test.indexOf("png", 1)==1) {
            return "image/png";
        }
        else if(test.startsWith("pk") || test.startsWith("\u001f\u008b\b")) {
            return "application/zip";
        }
        else if(test.startsWith("fws")) {
            return "application/futuresplash";
        }
        else if(test.startsWith("mscf")) {
            return "application/x-tar";
        }
        else if(test.startsWith("\u00ff\u00f8\u00ff") || test.indexOf("jfif")!=-1) {
            return "image/jpeg";
        }
        else if(test.startsWith("\u00ea\u00fe\u00ba\u00be")) {
            return "application/java";
        }
        else if(test.indexOf("**ace**")!=-1) {
            return "application/zip";
        }
        else if(test.startsWith("%pdf-")) {
            return "application/pdf";
        }
        else if(test.startsWith("mz")) {
            return "application/octet-stream";
        }
        else if(test.startsWith("bm")) {
            return "image/bmp";
        }
        else if(test.startsWith("fws") || test.startsWith("cws")) {
            return "application/x-shockwave-flash";
        }
        else if(test.startsWith("riff")) {
            return "audio/wav";
        }
        else if(test.startsWith("bzh91")) {
            return "application/x-bzip2";
        }
        else if(test.startsWith("mthd")) {
            return "audio/mid";
        }
        else if(test.startsWith("rar!\u001a\u0007")) {
            return "application/x-rar-compressed";
        }
        else if(test.startsWith("de.mm3.webassistant\n")) {
            return "application/location";
        }
	else if(test.indexOf("<html")!=-1
                || test.indexOf("<head")!=-1
                || test.indexOf("<body")!=-1
                || test.indexOf("<title")!=-1
                || test.indexOf("<a href=")!=-1
                || test.indexOf("<meta http-equiv=")!=-1
                || test.indexOf("frameset>")!=-1
                || test.indexOf("<img src=")!=-1
                || test.indexOf("<script language=")!=-1) {
            return "text/html";
        }
        else if(test.indexOf("document.write")!= -1
	          || test.indexOf("function")!=-1) {// if no html, then javascript
            return "text/javascript";
        }
        else {
            // try an even deeper test
            String moreText;
            try {
                byte[] tail= new byte[1000];

                // append some more characters
                int read;
                if((read= reader.readBytes(tail, tail.length))==0)
                    return null;
                moreText= new StringBuffer(1200)
                  .append(test).append(new String(tail, 0, read).toLowerCase()).toString();
            }
            catch(Exception exc) {
                return null;
            }

	    if(moreText.indexOf("<html")!=-1
		    || moreText.indexOf("<head")!=-1
		    || moreText.indexOf("<body")!=-1
		    || moreText.indexOf("<title")!=-1
		    || moreText.indexOf("<a href=")!=-1
		    || moreText.indexOf("<meta http-equiv=")!=-1
		    || moreText.indexOf("frameset>")!=-1
		    || moreText.indexOf("<img src=")!=-1
		    || moreText.indexOf("<script language=")!=-1) {
		    return "text/html";
	    }
	    else if(moreText.indexOf("document.write")!= -1
		      || moreText.indexOf("function")!=-1) {// if no html, then javascript
		    return "text/javascript";
            }
        }
        return null;
    }

    private final void readHeaders() throws Exception { // supposes reader is on start
	String inputLine= reader.readLine();

	if(inputLine==null)
	    throw new Exception((String) null);

	request= new HttpRequest(inputLine);
	while((inputLine= reader.readLine())!=null) {
	    request.addHeaderLine(inputLine);
	}
	int contentLength;
	if((contentLength= request.getIntHeader("content-length", -1))>=0) {    // special case
	    byte[] content= new byte[contentLength];
	    reader.readBytes(content, contentLength);
	    request.setBody(content, false);
	}

	inputLine= reader.readLine();
	response= new HttpResponse(0, Integer.parseInt(inputLine));
	while((inputLine= reader.readLine())!=null)
	    response.addHeaderLine(inputLine);
	super.parseContentType();
	response.setLastModified(response.getHeaderValue("last-modified"));
    }

    public final ContentResult parseDocument() throws Exception {
	int contentLength= response.getContentLength();
	int offset= 0;
	int bufferLength;
	byte[] newBytes;

	if(contentLength>0) {
	  newBytes= new byte[contentLength];

	  // read entire buffer
	  int read;
	  while(contentLength>0 &&
		(read= input.read(newBytes, offset, contentLength))!=-1) {
	    offset+= read;
	    contentLength-= read;
	  }
	}
	else if(contentLength==0) newBytes= new byte[0];
	else {
	  //Content-Length is missing, take our standard buffer
	  newBytes= buffer;
	  bufferLength= newBytes.length;
	  int bufferAvail= bufferLength;

	  for(int read; (read= input.read(newBytes, offset, bufferAvail))!=-1;
		bufferAvail= bufferLength-offset) {
	    if((offset+= read)==bufferLength) {
	      byte[] grown= new byte[bufferLength+= bufferLength];
	      System.arraycopy(newBytes, 0, grown, 0, offset);
	      newBytes= grown;
	    }
	  }
	  buffer= newBytes;

	  if(bufferLength!=offset) {
	    newBytes= new byte[offset];
		System.arraycopy(buffer, 0, newBytes, 0, offset);
	  }
	}
	close();    // close input stream afterwards
	 
	return new ContentResult(newBytes,
	  response.getCharset());
    }

    public final void writeContent(OutputStream out) throws Exception {
	byte[] bytes= this.buffer;
	int bufferLength= bytes.length;
	int contentLength= response.getContentLength();
	int offset= 0;

	if(contentLength>0) {
    	  while(contentLength>0) {
	    int read;
	    if((read= input.read(bytes, 0, contentLength>bufferLength
						?bufferLength
						:contentLength))==-1) {
		break;
	    }
	    offset+= read;
	    contentLength-= read;
	    out.write(bytes, 0, read);
    	  }
	}
	else if(contentLength==0) out.write(new byte[0], 0, 0);

	else {
    	  //Content-Length is missing, take our standard buffer
	  int read;

	  while((read= input.read(bytes,
				  0, bufferLength))!=-1) {
	    offset+= read;
	    out.write(bytes, 0, read);
	  }
	}

	out.flush();

	close();
	// update the content length with the number of bytes sent
	response.setContentLength(offset);
      }
    }
