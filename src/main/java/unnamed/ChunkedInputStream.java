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
	
	public final void wrapWithGzip() {
		try {
			stream = new GZIPInputStream(stream);
		} catch (Exception ze) {}
	}
	
	public final void reset() {
		chunked = false;
		chunkRemaining = 0;
	}
	
	public final int readChunked(byte buffer[], int length) throws IOException {
		if (!chunked) {
			return stream.read(buffer, 0, length);
		}
		if (chunkRemaining == 0) {
			chunkRemaining = readChunkSize();
			if (chunkRemaining == 0) {
				return -1;
			}
		}
		int count = stream.read(buffer, 0, chunkRemaining > length ? length : chunkRemaining);
		chunkRemaining -= count;
		if (chunkRemaining == 0) {
			stream.read();
			stream.read();
		}	
		return count;
	} 

	public final int readChunkedAt(byte buffer[], int offset, int length) throws IOException {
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
	
	public final String readLine() throws Exception {
		int i = stream.read();
		int offset = 0;
		byte[] r_buffer = lineBuffer;
		int l = r_buffer.length;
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
				byte[] buffer1 = new byte[l];
				System.arraycopy(r_buffer, 0, buffer1, 0, offset);
				lineBuffer = r_buffer = buffer1;
			}
			r_buffer[offset++] = (byte) i;
			i = stream.read();
		}
		if (offset == 0) {
			if (i == -1) {throw new Exception((String) null);}
			return null;
		}
		
		return new String(r_buffer, 0, offset, "ISO-8859-1");
	}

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
