/*
 * Serves single bytes from one 100-byte block buffer, reloading it from the file whenever it runs
 * out. open() starts at the end, so readByte walks backwards block by block; rewind() switches to
 * forward reads from offset zero. readLine and readLineLimited cut that byte stream at '\n' and
 * drop '\r', while readBytes copies raw bytes. readByte moves position and bufferPos together.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// Reads a file line by line, either backwards from its end or forwards after rewind()
public class FileTailReader {
  public RandomAccessFile file;
  
  public int    length;
  public int    position;
  public boolean  reverse = true;

  public byte[] lineBuffer = new byte[100];
  public byte[] blockBuffer = new byte[100];

  /**
   * In reverse mode this counts the unread bytes left in blockBuffer, and 0 forces a reload. In
   * forward mode it is the index of the next byte, and blockBuffer.length forces a reload.
   */
  public int    bufferPos;

  public final void open(File source)
    throws Exception
  {
    file = new RandomAccessFile(source, "r");
    length = (int)source.length();
    position = length;
    reverse = true;
    bufferPos = 0;
  }

  public final void rewind()
    throws Exception
  {
    position = 0;
    bufferPos = blockBuffer.length;
    reverse = false;
    file.seek(0);
  }

  private final int readByte() throws Exception
  {
    if (reverse)
    {
      if (position > 0)
      {
        if (bufferPos == 0)
        {
          // Loads the block just before position. With length 250 the loads cover 150-249, then
          // 50-149, then 0-49, the last one when start goes negative.
          int start = bufferPos = position - blockBuffer.length;
          if (start < 0)
          {
            bufferPos = position;
            start = 0;
          }
          else
            bufferPos = blockBuffer.length;
          file.seek(start);
          file.read(blockBuffer, 0, bufferPos);
        }
        position--;
        return blockBuffer[--bufferPos] & 0xFF;
      }      
    }
    else // forward
    {
      if (position < length)
      {
        if (bufferPos == blockBuffer.length)
        {
          // Forward reads assume the file pointer sits at position. A short last block is stored
          // right-aligned, so 50 remaining bytes go to indexes 50-99.
          int len = blockBuffer.length;
          if ((position + len) < length)
            bufferPos = 0;
          else
          {
            len = length - position;
            bufferPos = blockBuffer.length - len;
          }
          file.read(blockBuffer, bufferPos, len);
        }
        position++;
        return blockBuffer[bufferPos++] & 0xFF;
      }
    }
    return -1;
  }

  public final int getPosition()
  {
    return position;
  }

  public final String readLine() throws Exception
  {
    int len = 0;
    byte[] line = lineBuffer;
    int max = line.length;
    int ch;
    // In reverse mode bytes arrive last-to-first, so the line's characters come out reversed.
    while ((ch = readByte()) != -1)
    {
      if (ch == '\r')
        continue;
      if (ch == '\n')
        break;
      if (len == max)
      {
        max += 100;
        byte[] newLine = new byte[max];
        System.arraycopy(line, 0, newLine, 0, len);
        line = newLine;
        lineBuffer = line;
      }
      line[len++] = (byte)ch;
    }
    // A bare line break gives null, but reaching the end of data with nothing read throws instead.
    if (len == 0)
    {
      if (ch == -1)
        throw new Exception((String) null);
      return null;
    }
    return new String(line, 0, len, "ISO-8859-1");
  }

  public final int readBytes(byte buffer[], int numBytes)
    throws Exception
  {
    int count = 0;
    if (reverse)
    {
      for (int n=numBytes; n-- > 0;)
      {
        int ch = readByte();
        if (ch == -1)
          return count;
        buffer[count++] = (byte)ch;
      }
    }
    else // forward
    {
      // Earlier block reads may have left the file pointer past position. Setting bufferPos to
      // 100, the block size, makes the next readByte reload from here.
      file.seek(position);

      int added;
      while (numBytes > 0 && (added = file.read(buffer, count, numBytes)) != -1)
      {
        count += added;
        numBytes -= added;
      }
      position += count;
      bufferPos = 100;
    }
    return count;
  }
  
  // reads at most 100 bytes of a line
  public final String readLineLimited() throws Exception
  {
    int len = 0;
    byte line[] = lineBuffer;
    int ch;
    while ((ch = readByte()) != -1)
    {
      if (ch == '\r')
        continue;
      if (ch == '\n')
        break;
      // lineBuffer is never smaller than 100 bytes, so no growth is needed here. The rest of a
      // longer line stays for the next call.
      line[len++] = (byte)ch;
      if (len == 100)
        break;
    }
    if (len == 0)
      return null;
    return new String(line, 0, len, "ISO-8859-1");
  }

  public final void close()
  {
    if (file != null)
    {
      try
      {
        file.close();
      }
      catch (IOException ex)
      {
      }
    }
  }
}
