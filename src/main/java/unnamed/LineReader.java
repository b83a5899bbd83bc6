package unnamed;

import java.io.File;

/** FileTailReader reading a file forwards, from its start or from a byte position */
public class LineReader extends FileTailReader
{
    public LineReader(File file) throws Exception
    {
        open(file);
        rewind();
    }

    public LineReader(File file, int position) throws Exception
    {
        this(file);
        this.position = position;
        this.file.seek(position);
    }
}
