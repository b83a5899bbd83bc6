/*
 * Reads and writes a binary index file through one random-access handle. It supports big-endian
 * base-128 varints, four-byte unsigned ints, int arrays packed as 3 or 4 little-endian bytes per
 * value, and strings with a varint byte-length prefix in a UTF-8 form limited to 3-byte chars.
 * Reads and writes share one file pointer, so callers seek and then read fields back in the order
 * they were written. Format and range errors are thrown as a plain Exception with no message.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IndexFile {
    
    public RandomAccessFile file;
    
    public IndexFile(File file) throws IOException {
        // "rw" mode creates the file if it does not exist.
        this.file = new RandomAccessFile(file, "rw");
    }
    
    public final void close() throws IOException {
        file.close();
    }
    
    public final void finalize() throws Throwable {
    }
    
    public final long getPosition() throws IOException {
        return file.getFilePointer();
    }
    
    public final long length() throws IOException {
        return file.length();
    }
    
    /**
     * Each byte contributes 7 bits, most significant group first; a set high bit means another
     * byte follows, at most five. E.g. 0x82 0x2C → (2 << 7) | 44 = 300.
     */
    public final int readVarInt() throws Exception {
        int value;
        byte b1;
        
        value = (b1 = file.readByte()) & 0x7F;
        
        if((b1 & 0x80) != 0) {
            byte b2 = file.readByte();
            value = (value << 7) | (b2 & 0x7F);
            
            if((b2 & 0x80) != 0) {
                byte b3 = file.readByte();
                value = (value << 7) | (b3 & 0x7F);
                
                if((b3 & 0x80) != 0) {
                    byte b4 = file.readByte();
                    value = (value << 7) | (b4 & 0x7F);
                    
                    if((b4 & 0x80) != 0) {
                        byte b5 = file.readByte();
                        value = (value << 7) | (b5 & 0x7F);
                    }
                }
            }
        }
        
        return value;
    }
    
    /**
     * Returned as long so the full unsigned 32-bit range fits, e.g. FF FF FF FF → 4294967295.
     */
    public final long readInt() throws Exception {
        byte b[] = new byte[4];
        file.readFully(b, 0, 4);
        
        return (((long) (b[0] & 0xFF)) << 24) | (((long) (b[1] & 0xFF)) << 16)
            | (((long) (b[2] & 0xFF)) << 8) | ((long) (b[3] & 0xFF));
    }
    
    /**
     * utflen counts bytes, not chars; chararr can be utflen long because each char uses at least
     * one byte. E.g. C3 A9 → (0x03 << 6) | 0x29 = 0xE9.
     */
    public final String readUtf8(int utflen) throws Exception {
        byte[] bytearr = new byte[utflen];
        file.readFully(bytearr, 0, utflen);
        
        int c, char2, char3;
        int count = 0;
        int chararr_count = 0;
        char chararr[] = new char[utflen];
        
        while(count < utflen) {
            c = bytearr[count] & 0xFF;
            
            switch ((c >> 4)) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx*/
                    count++;
                    
                    chararr[chararr_count++] = (char) c;
                    
                    break;
                case 12:
                case 13:
                    /* 110x xxxx   10xx xxxx*/
                    count += 2;
                    
                    // The two-byte sequence would run past the declared byte count.
                    if(count > utflen) {
                        throw new Exception((String) null);
                    }
                    
                    char2 = bytearr[count - 1];
                    
                    if((char2 & 0xC0) != 0x80) {
                        throw new Exception((String) null);
                    }
                    
                    chararr[chararr_count++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
                    
                    break;
                case 14:
                    /* 1110 xxxx  10xx xxxx  10xx xxxx*/
                    count += 3;
                    
                    if(count > utflen) {
                        throw new Exception((String) null);
                    }
                    
                    char2 = bytearr[count - 2];
                    
                    char3 = bytearr[count - 1];
                    
                    if(((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                        throw new Exception((String) null);
                    }
                    
                    chararr[chararr_count++] =
                        (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
                    
                    break;
                // A lead byte of the form 10xxxxxx (continuation) or 1111xxxx (4-byte lead) is
                // rejected.
                default:
                    /* 10xx xxxx,  1111 xxxx*/
                    throw new Exception((String) null);
            }
        }
        
        return new String(chararr, 0, chararr_count);
    }
    
    public final String readString() throws Exception {
        // The prefix is the encoded byte count that writeString wrote.
        return readUtf8(readVarInt());
    }
    
    public final void seek(long position) throws IOException {
        file.seek(position);
    }
    
    public final void skip(int offset) throws Exception {
        file.skipBytes(offset);
    }
    
    /**
     * Writes the inverse of readVarInt, high groups first with the high bit set on every byte but
     * the last. E.g. 300 → 0x82 (300 >> 7 = 2) then 0x2C (300 & 0x7F = 44). Negative values are
     * rejected.
     */
    public final void writeVarInt(int v) throws Exception {
        if(v < 0) {
            throw new Exception((String) null);
        } else if(v < 128) {
            file.write((byte) v);
        } else if(v < (1 << 14)) {
            file.write((byte) (0x80 | ((v >> 7) & 0x7F)));
            file.write((byte) (v & 0x7F));
        } else if(v < (1 << 21)) {
            file.write((byte) (0x80 | ((v >> 14) & 0x7F)));
            file.write((byte) (0x80 | ((v >> 7) & 0x7F)));
            file.write((byte) (v & 0x7F));
        } else if(v < (1 << 28)) {
            file.write((byte) (0x80 | ((v >> 21) & 0x7F)));
            file.write((byte) (0x80 | ((v >> 14) & 0x7F)));
            file.write((byte) (0x80 | ((v >> 7) & 0x7F)));
            file.write((byte) (v & 0x7F));
        } else {
            file.write((byte) (0x80 | ((v >> 28) & 0x7F)));
            file.write((byte) (0x80 | ((v >> 21) & 0x7F)));
            file.write((byte) (0x80 | ((v >> 14) & 0x7F)));
            file.write((byte) (0x80 | ((v >> 7) & 0x7F)));
            file.write((byte) (v & 0x7F));
        }
    }
    
    
    /**
     * Writes count as a varint, then values[0..count) as packed ints that readPackedInt reads back
     * one at a time; count must not exceed values.length.
     */
    public final void writeIntArray(int[] values, int count) throws Exception {
        // Keeps count << 2 within int range for the buffer size.
        if(count > (1 << 29)) {
            throw new Exception((String) null);
        }
        
        writeVarInt(count);
        
        // Sized for the 4-byte worst case; only pos bytes are written.
        byte[] buf = new byte[(count << 2)];
        int pos = 0;
        
        // Values below 2^23 take three bytes, larger ones four
        for(int i = 0; i < count; i++) {
            int value = values[i];
            if(value < 0) {
                throw new Exception((String) null);
            }
            
            buf[pos] = (byte) value;
            buf[pos + 1] = (byte) ((value >> 8) & 0xFF);
            
            // Below 2^23 the value fits in 23 bits and bit 7 of the third byte stays clear as the
            // "no fourth byte" flag. E.g. 2^23 becomes 00 00 80 01: the third byte has only the
            // flag set, and the fourth holds value >> 23 = 1.
            if(value < (1 << 23)) {
                buf[pos + 2] = (byte) ((value >> 16) & 0x7F);
                pos += 3;
            } else {
                buf[pos + 2] = (byte) (((value >> 16) & 0x7F) | 0x80);
                buf[pos + 3] = (byte) ((value >> 23) & 0xFF);
                pos += 4;
            }
        }
        
        file.write(buf, 0, pos);
    }
    
    /**
     * Reads three little-endian bytes. If the third byte's high bit is set, it keeps the low 23
     * bits and takes bits 23 to 30 from a fourth byte. E.g. 00 00 80 01 → 0x800000, masked to 0,
     * then | (1 << 23) = 0x800000.
     */
    public final int readPackedInt() throws Exception {
        int value;
        byte b0, b1, b2, b3;
        
        b0 = (byte) file.read();
        b1 = (byte) file.read();
        b2 = (byte) file.read();
        
        value = ((b0 & 0xFF) | ((b1 & 0xFF) << 8) | ((b2 & 0xFF) << 16));
        
        if((b2 & 0x80) != 0) {
            b3 = (byte) file.read();
            value = (value & ((1 << 23) - 1)) | ((b3 & 0xFF) << 23);
        }
        
        return value;
    }
    
    public final void writeInt(long value) throws Exception {
        // Only the unsigned 32-bit range is accepted; bytes go out big-endian, matching readInt.
        if(value < 0L || value > 0xffffffffL) {
            throw new Exception((String) null);
        } else {
            byte[] b;
            (b = new byte[4])[0] = (byte) (value >> 24);
            b[1] = (byte) (value >> 16);
            b[2] = (byte) (value >> 8);
            b[3] = (byte) value;
            file.write(b, 0, 4);
        }
    }
    
    public final void writeString(String text) throws Exception {
        // Null and empty both write a zero length, so readString returns "" for either.
        if(text == null || text.length() == 0) {
            writeVarInt(0);
            return;
        }
        
        int len = text.length();
        int utflen = utf8Length(text, len);
        
        // The limit is on encoded bytes, not chars.
        if(utflen > 65535) {
            throw new Exception((String) null);
        }
        
        writeVarInt(utflen);
        
        byte[] bytearr = new byte[utflen];
        int count = 0;
        
        for(int i = 0; i < len; i++) {
            int c = text.charAt(i);
            
            // Per-char widths match utf8Length, so bytearr is filled exactly; each UTF-16 char,
            // surrogates included, is encoded on its own.
            if(c < 0x0080) {
                bytearr[count++] = (byte) c;
            } else if(c > 0x07FF) {
                bytearr[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                bytearr[count++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                bytearr[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            } else {
                bytearr[count++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                bytearr[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
        }
        
        file.write(bytearr, 0, count);
    }
    
    /**
     * Counts from the last char backwards using the same 1/2/3-byte thresholds as writeString.
     */
    private final int utf8Length(String text, int len) {
        int temp;
        int count;
        
        count = 0;
        
        while(len-- > 0) {
            if((temp = text.charAt(len)) < 0x80) {
                count++;
            } else if(temp < 0x800) {
                count += 2;
            } else {
                count += 3;
            }
        }
        
        return count;
    }
    
}
