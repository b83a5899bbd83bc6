package unnamed;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Takes every browser connection while the licence does not allow the proxy
 * (every status but 16). Reads each request on the connection and answers it
 * with a short page in the user's language that states the licence state,
 * with a link to the registration page. It never forwards a request and
 * never serves the cache.
 */
public class ClientHandler extends Thread
{
    public Socket socket;

    public ClientHandler(Socket socket)
    {
        super("");
        this.socket = socket;
    }

    /** the page for the current licence status */
    public static final String licencePage()
    {
        int title, text;
        switch (License.status)
        {
            case 8: title = 524; text = 301; break;
            case 32: title = 558; text = 128; break;
            default: title = 646; text = 645;
        }
        return new StringBuffer(500)
            .append("<html><head><meta http-equiv='content-type' content='text/html; charset=UTF-8'><title>")
            .append(Messages.text(title)).append("</title></head><body><h1>")
            .append(Messages.text(title)).append("</h1><p>")
            .append(Messages.text(text)).append("</p><p><a href='")
            .append(AppState.pageUrl("registerEvaluation.html")).append("'>")
            .append(Messages.text(90)).append("</a></p></body></html>").toString();
    }

    public final void run()
    {
        try
        {
            ChunkedInputStream in = new ChunkedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            boolean keepAlive;
            do
            {
                HttpRequest request = new HttpRequest(in.readLine().trim());
                String line;
                while ((line = in.readLine()) != null)
                    request.addHeaderLine(line);
                int length = request.getIntHeader("content-length", -1);
                if (length > 0)
                    in.readFully(new byte[length], length);
                keepAlive = request.headerEquals("proxy-connection", "keep-alive")
                    || request.headerEquals("connection", "keep-alive");
                byte[] page = licencePage().getBytes("UTF-8");
                HttpResponse response = new HttpResponse(1, 403);
                response.addHeader("content-type", "text/html; charset=UTF-8");
                response.addHeader("content-length", page.length);
                response.addHeader("cache-control", "no-cache");
                response.addHeader("connection", keepAlive ? "keep-alive" : "close");
                out.write(response.toHeaderBytes());
                out.write(page);
                out.flush();
            } while (keepAlive);
        }
        catch (Exception e)
        {
        }
        try {socket.close();}
        catch (Exception e) {}
    }
}
