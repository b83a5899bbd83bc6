/*
 * Wraps an input stream with read helpers and a line buffer that ChunkedInputStream reuses. The
 * stream field can be replaced so that reads decode gzip through a 32000-byte buffer.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class HttpInputStream {

	public InputStream stream;
	public byte[] lineBuffer = new byte[100];

	public HttpInputStream(InputStream stream) {
		this.stream = stream;
	}

	public final void close() throws IOException {stream.close();}

	/**
	 * Reads byte by byte and returns how many bytes were actually skipped before end of stream.
	 */
	public final int skip(int l) throws IOException {
		for(int i = 0; i < l; i++) {if(stream.read() == -1) {return i;}}
		return l;
	}
	
	public final int read(byte[] b, int off, int len) throws IOException { return stream.read(b, off, len); }
	
	/**
	 * Keeps reading until len bytes arrive or the stream ends, so a short count means end of
	 * stream.
	 */
	public final int readFully(byte[] b, int len) throws IOException {
			int count = 0;
			while(len > 0) {
				final int read = stream.read(b, count, len);
				if(read == -1) {
					return count;
				}
				count += read;
				len -= read;
			}
			return count;
		}
	
	public final void wrapWithGzipAndBuffer() throws Exception {
		stream = new BufferedInputStream(new GZIPInputStream(stream), 32000);
	}

}
