/*
 * Base for a connection that sends a request and stores what comes back in the cache file of the
 * inherited url target. openOutputStream and writeResponse share the out field, so
 * openOutputStream must run first. The stream it returns, which may be a GZIP wrapper around out,
 * is the one to pass to writeResponse, which closes out and sets it to null.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.GZIPOutputStream;

public abstract class CacheResponse extends MessageHandler
{
    public Socket socket = null;
    public ServerConfig settings;
    public OutputStream out;

    public final OutputStream openOutputStream () throws Exception
    {
        out = new FileOutputStream (((AbsoluteRequestTarget)url).getFile());
        OutputStream dest = out;
        // Only text/ content is compressed, and only when compressText is on; gzipped records that
        // choice so writeResponse knows the cast to GZIPOutputStream holds.
        if (settings.compressText && (response.startsWithContentType ("text/")))
        {
            response.gzipped = true;
            dest = new GZIPOutputStream (dest);
        }
        return (dest);
    }

    public final void writeResponse (OutputStream dest) throws Exception
    {
        // Finishing the GZIP stream before the direct writes to out puts its compressed data and
        // trailer in the file ahead of those bytes.
        if (response.gzipped) 
        {
            ((GZIPOutputStream)dest).finish();
            dest.flush();
        }        
        out.write (response.toBodyBytes());
        out.write (request.toBytesForDisplay());
        out.flush();
        out.close();
        out = null;
    }

    public abstract boolean sendRequest (HttpRequest request, String host, int port) throws Exception;
    public abstract void closeAfterContent ();
    public abstract void close ();
    public abstract void cacheContent () throws Exception;
    public abstract void writeAndCacheContent (OutputStream out) throws Exception;
    public abstract ContentResult parseAndCacheDocument () throws Exception;
    /** true for a connection of the type: 1 http, 2 https, 3 ftp (HttpSession reuses it for that type) */
    public abstract boolean isType (int type);
    
    public final void setSettings (ServerConfig settings) {this.settings = settings;}
    
    public CacheResponse (ServerConfig settings)
    {
        super();
        this.settings = settings;
    }
}
