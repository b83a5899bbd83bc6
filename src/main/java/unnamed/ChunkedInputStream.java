/*
 * Reads an HTTP response body from the wrapped stream, stripping chunked framing once markChunked
 * was called and, after wrapWithGzip, gunzipping the de-chunked bytes. Both read methods share
 * chunkRemaining. The lazily created gzip stream pulls its compressed input back through
 * readChunkedAt, and the inflating flag stops that call from re-entering the inflater. reset
 * clears the chunk and gzip state.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ChunkedInputStream extends HttpInputStream {
	
	public boolean chunked = false;
	public int chunkRemaining = 0;
	
	public ChunkedInputStream(InputStream stream) {
		super(stream);
	}
	
	public final void markChunked() {chunked = true;}
	
	// the body is unzipped after the de-chunking: the zip stream is opened at the first read of the body
	public final void wrapWithGzip(long contentLength) {
		gzipPending = true;
		gzipLeft = contentLength;
	}

	public boolean gzipPending = false, inflating = false;
	public InputStream gzip;
	/** the zipped body's bytes still to read (its Content-Length), -1 when chunked or unknown */
	public long gzipLeft = -1;

	private final int inflate(byte buffer[], int offset, int length) throws IOException {
		if (gzip == null) {
			gzip = new GZIPInputStream(new InputStream() {
				public int read() throws IOException {
					byte[] one = new byte[1];
					return (read(one, 0, 1) == -1) ? -1 : one[0] & 0xFF;
				}
				public int read(byte[] b, int off, int len) throws IOException {
					// For an unchunked body of known length, len is capped to the compressed bytes
					// left, so the inflater never reads past the body; reaching zero reports end
					// of stream. For example, gzipLeft 10 with len 512 reads at most 10 bytes.
					if (!chunked && gzipLeft >= 0 && (len = (int) Math.min(len, gzipLeft)) == 0) return -1;
					inflating = true;
					try {
						int count = readChunkedAt(b, off, len);
						if (count > 0 && gzipLeft > 0) gzipLeft -= count;
						return count;
					}
					finally {inflating = false;}
				}
			});
		}
		return gzip.read(buffer, offset, length);
	}
	
	public final void reset() {
		gzipPending = false;
		gzip = null;
		chunked = false;
		chunkRemaining = 0;
	}
	
	public final int read(byte buffer[], int length) throws IOException {
		// While gzip is pending, callers get inflated bytes; the inflater's own reads have
		// inflating set and fall through to the raw de-chunking below.
		if (gzipPending && !inflating) return inflate(buffer, 0, length);
		if (!chunked) {
			return stream.read(buffer, 0, length);
		}
		// A new chunk starts here: its size line is parsed, and size zero marks the last chunk,
		// which is reported as end of stream.
		if (chunkRemaining == 0) {
			chunkRemaining = readChunkSize();
			if (chunkRemaining == 0) {
				return -1;
			}
		}
		// Never requests more than the chunk's remainder, so one call cannot cross a chunk
		// boundary.
		int count = stream.read(buffer, 0, chunkRemaining > length ? length : chunkRemaining);
		chunkRemaining -= count;
		if (chunkRemaining == 0) {
			// Consumes the CR LF that follows each chunk's data, so the next read starts at a size
			// line.
			stream.read();
			stream.read();
		}	
		return count;
	} 

	public final int readChunkedAt(byte buffer[], int offset, int length) throws IOException {
		if (gzipPending && !inflating) return inflate(buffer, offset, length);
		if (!chunked) {
			return stream.read(buffer, offset, length);
		}
		if (chunkRemaining == 0) {
			chunkRemaining = readChunkSize();
			if (chunkRemaining == 0) {
				return -1;
			}
		}
		int count = stream.read(buffer, offset, chunkRemaining > length ? length : chunkRemaining);
		chunkRemaining -= count;
		if (chunkRemaining == 0) {
			stream.read();
			stream.read();
		}	
		return count;
	} 

	public final boolean isChunked() {return chunked;}
	
	/**
	 * Reads one header line byte by byte, dropping every CR and stopping at LF; the shared
	 * lineBuffer grows by 100 bytes when full. An empty line returns null, and end of stream with
	 * nothing read throws. Bytes map one to one onto characters through ISO-8859-1.
	 */
	public final String readLine() throws Exception {
		int i = stream.read();
		int offset = 0;
		byte[] buf = lineBuffer;
		int l = buf.length;
		while (i != -1) {
			if (i == 13) {
				i = stream.read();
				continue;
			}
			if (i == 10) {
				break;
			}
			if (offset == l) {
				l += 100;
				byte[] grown = new byte[l];
				System.arraycopy(buf, 0, grown, 0, offset);
				lineBuffer = buf = grown;
			}
			buf[offset++] = (byte) i;
			i = stream.read();
		}
		if (offset == 0) {
			if (i == -1) {throw new Exception((String) null);}
			return null;
		}
		
		return new String(buf, 0, offset, "ISO-8859-1");
	}

	/**
	 * Accumulates hex digits until LF, skipping CR and ignoring everything after a semicolon and
	 * any non-hex character; for example "1a;ext" gives 26.
	 */
	private int readChunkSize() throws IOException {
		int result = 0;
		int b = stream.read();
		boolean semicolon = false;
		while (b != -1) {
			if (b == '\r') {
				b = stream.read();
				continue;
			}
			if (b == '\n') {
				break;
			}
			if (b == ';') {
				semicolon = true;
				b = stream.read();
				continue;
			}
			if (!semicolon) {
				final int hex = hex2int(b);
				if (hex != -1) {
					result = result << 4 | hex & 0xF;
					b = stream.read();
					continue;
				}
			}
			// chunk extensions and invalid characters are skipped
			b = stream.read();
		}
		return result;
	}
	
	private final static int hex2int(int c) {
		if (c <= '9' && c >= '0') {
			return c - '0';
		}
		if (c <= 'F' && c >= 'A') {
			return c - 'A' + 10;
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		return -1;
	}

}
