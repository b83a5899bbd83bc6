/*
 * Models an HTTP response. It either parses a status line or takes a version and status code, and
 * it keeps the content type, charset, length and last-modified values in fields. toHeaderBytes
 * produces the wire format, appendTo an HTML line form and toString plain text. toBodyBytes
 * produces a separate line-based metadata block built from the fields rather than from the header
 * list.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpResponse extends HttpMessage {

	/**
	 * The English locale keeps day and month names independent of the default locale; the zone
	 * comes from the default time zone.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	public int contentLength = 0;
	public String contentType, charset, lastModified;
	public boolean gzipped;
	public int statusCode;

	static {
		DATE_FORMAT.setLenient(true);
	}
	
	/**
	 * For a line like "HTTP/1.1 404 Not Found", the text before the first space goes to
	 * parseVersion and the next token becomes status 404; any reason phrase is ignored. A line
	 * without a space throws, and a non-numeric code throws NumberFormatException.
	 */
	public HttpResponse(String startLine) throws Exception {
		int start = startLine.indexOf(' ');
		if(start == -1) {
			throw new Exception((String) null);
		}
		super.parseVersion(startLine.substring(0, start));
		start += 1;
		int end = startLine.indexOf(' ', start);
		String statCode;
		if(end == -1) {
			statCode = startLine.substring(start);
		}
		else {
			statCode = startLine.substring(start, end);
		}
		statusCode = Integer.parseInt(statCode);
	}
	
	public HttpResponse(int version, int status) {
		super.version = version;
		setStatusCode(status);
	}

	public final boolean hasStatusCode(int sc) {
		return statusCode == sc ? true : false;
	}
	
	public final int getStatusCode() {return statusCode;}

	/**
	 * Each phrase carries its leading space so it can be appended straight after the code;
	 * unlisted codes get a fallback text.
	 */
	public final String statusText() {
		switch (statusCode) {
			case 200: return " ok";
			case 100: return " cotinue";
			case 301:return " Moved Permanently";
			case 302:return " found to location";
			case 303:return " see other";
			case 304:return " Not Modified";
			case 307:return " temporary redirection";
			case 401:return " Unauthorized";
			case 403:return " Forbidden";
			case 404:return " Not Found";
			case 407:return " Proxy Authentication Required";
			case 417: return " Expectation Failed";
			case 501: return " Not Implemented";
			case 399: return " ftp ls";
			default:return " MM3-WebAssistant not implement";
		}
	}
	
	public final void setStatusCode(int value) {statusCode = value;}
	
	public final String getContentType() {return contentType;}
	public final String getCharset() {return charset;}
	public final void setContentType(String value, String charset) {
		contentType = value;
		this.charset = charset;
	}
	public final boolean startsWithContentType(String value) {
		return (contentType != null && contentType.startsWith(value)) ? true : false;
	}
	public final boolean isContentType(String value) {return value.equals(contentType);}
	public final String getLastModified() {return lastModified;}
	public final void setLastModified(String value) {lastModified = value;}
	public final String formatLastModified(long curTime) {
		// Adds a last-modified header with the formatted time but leaves the lastModified field
		// unchanged.
		String retvl = DATE_FORMAT.format(new Date(curTime));
		addHeader("last-modified", retvl);
		return retvl;
	}
	
	public final int getContentLength() {return contentLength;}
	public final void setContentLength(int contentLength) {this.contentLength = contentLength;}

	public final byte[] toHeaderBytes() {
		StringBuffer buffer = new StringBuffer(1000);
		buffer.append(super.getVersionString()).append(' ').append(statusCode).append(statusText()).append("\r\n");
		int i = headers.size();
		// Headers are written from last to first, so the most recently added entry comes first.
		while (i-- > 0) {((Header)headers.get(i)).appendTo(buffer);}
		buffer.append("\r\n");
		try {
			// ISO-8859-1 maps each character to a single byte; the platform default charset is the
			// fallback.
			return buffer.toString().getBytes("ISO-8859-1");
		} catch (Exception e) {
			return buffer.toString().getBytes();
		}
	}

	public final byte[] toBodyBytes() {
		StringBuffer buffer = new StringBuffer(150).append(statusCode).append('\n');
		// Encoding and length lines appear only for gzipped responses, and the length only when it
		// is not negative.
		if(gzipped) {
			buffer.append("content-encoding:zip\n");
			if(contentLength >= 0) {
				buffer.append("content-length:").append(contentLength).append('\n');
			}
		}
		if(lastModified != null) {
			buffer.append("last-modified:").append(lastModified).append('\n');
		}
		if(contentType != null) {
			buffer.append("content-type:").append(contentType);
			if(charset != null) {
				buffer.append("; charset=").append(charset);
			}
			buffer.append('\n');
		}
		// The block ends with a blank line and a fixed marker sequence before being converted to
		// bytes by HttpMessage.toBytes.
		buffer.append("\n*/\n--!<");
		return super.toBytes(buffer);
	}

	public final void appendTo(StringBuffer buffer) {
		buffer.append(super.getVersionString()).append(' ').append(statusCode).append(statusText()).append("<br>");
		int i = headers.size();
		while (i-- > 0) {buffer.append(headers.get(i)).append("<br>");}
		buffer.append("<br>");
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer(1000);
		buffer.append(super.getVersionString()).append(' ').append(statusCode).append(statusText()).append('\n');
		int i = headers.size();
		while (i-- > 0) {((Header)headers.get(i)).appendTo(buffer);}
		return buffer.toString();
	}

}
