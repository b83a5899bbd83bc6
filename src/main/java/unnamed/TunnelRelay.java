/*
 * Opens a connection to host:port, tells the client with a 200 response that the tunnel is up, and
 * then relays bytes both ways. A StreamPipe thread carries the remote side to the client, while
 * relay copies input to the remote side until input ends or fails.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TunnelRelay
{
    public ChunkedInputStream input;
    public OutputStream client;
    public String host;
    public int port;
    
    public TunnelRelay (ChunkedInputStream input, OutputStream client, String host, int port)
    {
        this.input = input;
        this.client = client;
        this.host = host;
        this.port = port;
    }

    public final void relay () throws Exception
    {
        Socket socket = new Socket (host, port);
        OutputStream dest = socket.getOutputStream();
        InputStream src = socket.getInputStream();
        
        HttpResponse response = new HttpResponse (0, 200);
        response.addHeader ("connection", "close");
        response.addHeader ("Proxy-Server", "SampleProxy");
        // The new socket is closed here only when the header cannot be written, before the error
        // propagates.
        try {client.write (response.toHeaderBytes()); client.flush();}
        catch (Exception x) {socket.close(); throw x;}
        new StreamPipe (src, client).start();
        
        int nread;
        byte[] buffer = new byte[32768];
        // Each chunk of up to 32768 bytes is flushed at once. Read or write errors end the copy
        // quietly, and both dest and input are then closed.
        try {while ((nread = input.read (buffer, 0, 32768)) != -1) {dest.write (buffer, 0, nread);dest.flush();}}
        catch (Exception x) {}        
        finally {try {dest.close();} catch (Exception x) {} try {input.close();} catch (Exception x) {}}
    }
}
