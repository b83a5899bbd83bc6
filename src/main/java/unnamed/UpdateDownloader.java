/*
 * Talks to the update server. checkForUpdate fetches update.txt and fills the static info
 * parameters. downloadUpdate saves the program archive as update.zip in the update folder, and
 * extractUpdate unpacks that archive into the program and cache folders, copying a program jar
 * through installJar. openRequest builds every request with the same headers and routes it through
 * the configured proxy. When an OptionsDialog is given, the step, onTotal and onProgress hooks
 * drive its status view; without one they do nothing.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class UpdateDownloader
{
    public ServerConfig settings;

    public OptionsDialog dialog;
    public void step () {if (dialog != null) dialog.statusView.step();}    
    public void onTotal (int total) {if (dialog != null) dialog.statusView.setProgressMax (total);}
    public void onProgress (int progress) {if (dialog != null) dialog.statusView.setProgress (progress);}
    
    private final boolean checkArchive () throws Exception
    {
        // Sends a method 3 request for the archive and closes the connection without reading a
        // body. The check succeeds only on status 200 with a content-length, which is stored in
        // info as length.
        HttpConnection client = openRequest (3, AppState.getLanguage() + "/MM3-WebAssistant.zip", -1);
        HttpResponse response = client.getResponse();
        client.close();
        if (response.hasStatusCode (200))
        {
            int len = response.getIntHeader ("content-length", -1);
            if (len != -1)
            {
                info.putInt ("length", len);
                return (true);
            }
            else {return (false);}
        }
        else {return (false);}
    }

    private final String fetchUpdateInfo (long updateSuffix) throws Exception
    {
        HttpConnection client = openRequest (1, "update.txt", updateSuffix);
        step();
        String result = client.parseDocument ().toString();
        client.close();
        return (result);
    }
    
    public UpdateDownloader (ServerConfig settings) {this.settings = settings;}
    public UpdateDownloader (OptionsDialog dialog, ServerConfig settings) {this (settings); this.dialog = dialog;}

    /**
     * info is static, so every instance shares one set of update values; checkForUpdate clears it
     * first.
     */
    public static Parameters info = new Parameters();
    
    public final boolean checkForUpdate (long updateSuffix) throws Exception
    {
        info.clear();
        int updateVersion = 1;
        try
        {
            String update = fetchUpdateInfo (updateSuffix);
            StringTokenizer tokenizer = new StringTokenizer (update, "\n\r");
            String line;
            if ((line = tokenizer.nextToken().trim()).startsWith ("MM3-WebAssistant Update"))
            {
                // The version is the number after the last space of the header line, so a header
                // ending in " 2" gives 2. It stays 1 when the header is missing.
                updateVersion = Integer.parseInt (line.substring (line.lastIndexOf (' ') + 1));
                while (tokenizer.hasMoreTokens())
                {
                    if ((line = tokenizer.nextToken().trim()).length() > 0 && line.charAt (0) != '#') 
                    {
                        info.putPair (line, '=');
                    }
                }
            }
        }
        catch (Exception x) {}
        // Fetch and parse errors are swallowed above, so a failed fetch shows up here as a missing
        // date, which is thrown.
        String dateString = info.getString ("date");
        if (dateString == null || (dateString = dateString.trim()).length() == 0) {throw new Exception ((String)null);}

        long serverTime = RegistrationData.dateFormat.parse (dateString).getTime();
        // Only a server date after this fixed time counts. The date is then stored as a long, and
        // a version above 1 flags a download at once, while version 1 depends on checkArchive
        // finding the archive.
        if (1081116000415L < serverTime)
        {
            info.putLong ("date", serverTime);
            if (1 < updateVersion) 
            {
                info.put ("download", Boolean.TRUE);
                return (true);
            }
            else {return (checkArchive());}
        }
        else {return (false);}
    }
    
    private final String toNativePath (String path)
    {
        if ('/' != File.separatorChar)
        {
            path = path.replace ('/', File.separatorChar);
        }
        return (path);
    }
 
    public final boolean extractUpdate (File cacheDir) throws Exception
    {
        File file = new File (AppState.appDir, ConfigPaths.updateDir + "update.zip");
        if (file.isFile() == false) {return (false);}
        ZipFile zip = new ZipFile (file);
        ZipEntry entry;
        byte[] buffer = new byte[32768];
        // The offsets are the lengths of "program/" and "cache/", and matching is case-insensitive
        // through tmp: "Program/lib/x.txt" becomes "lib/x.txt" under appDir.
        int cacheOffset = 6, programOffset = 8;
        Exception x = null;
        String path;
        String tmp;
        onTotal (zip.size());
        for (Enumeration items = zip.entries(); items.hasMoreElements();)
        {
            entry = (ZipEntry)items.nextElement();
            path = entry.toString();
            tmp = path.toLowerCase();
            step();
            File baseDir = null;
            if (tmp.startsWith ("program/"))
            {
                baseDir = AppState.appDir;
                path = path.substring (programOffset);
            }
            else if (tmp.startsWith ("cache/"))
            {
                baseDir = cacheDir;
                path = path.substring (cacheOffset);
            }
            // Entries under neither folder are skipped.
            if (baseDir == null) {continue;}
            // an entry that leads out of its folder (../) is skipped like one outside both folders
            if ((new File (baseDir, toNativePath (path)).getCanonicalPath() + File.separator).startsWith (baseDir.getCanonicalPath() + File.separator) == false) {continue;}
            if (entry.isDirectory())
            {
                new File (baseDir, toNativePath (path)).mkdirs();
            }
            else if (tmp.endsWith ("mm3-webassistant.jar"))
            {
                // A jar entry goes through installJar wherever it sits in the tree, and its error
                // is kept like any other.
                try {installJar (zip.getInputStream (entry));}
                catch (Exception y) {x = y;}
            }
            else
            {
                int index = path.lastIndexOf ('/');
                if (index != -1)
                {
                    tmp = toNativePath (path.substring (0, index + 1));
                    new File (baseDir, tmp).mkdirs();
                }
                // Parent folders are created first; a name ending in '/' has nothing left to
                // write.
                if ((index + 1) == path.length()) {continue;}
                try
                {
                    InputStream in = zip.getInputStream (entry);
                    OutputStream out = new FileOutputStream (new File (baseDir, path));
                    int nread;
                    try {while ((nread = in.read (buffer)) != -1) out.write (buffer, 0, nread);}
                    catch (Exception y) {x = y;}
                    out.flush();
                    out.close();
                    in.close();
                }
                catch (Exception y) {x = y;}
            }
        }
        zip.close();
        // Errors are kept in x rather than thrown at once, so every entry is tried; only the last
        // error is thrown, after zip is closed.
        if (x != null) {throw (x);}
        return (true);
    }
    
    public final void downloadUpdate () throws Exception
    {
        HttpConnection client = openRequest (1, AppState.getLanguage() + "/MM3-WebAssistant.zip", -1);
        HttpResponse response = client.getResponse();
        if (response.hasStatusCode (200))
        {
            byte[] buffer = new byte[32768];
            int nread, totalRead = 0;            
            File cacheDir = new File (AppState.appDir, ConfigPaths.updateDir);
            cacheDir.mkdirs();
            File file = new File (cacheDir, "update.zip");
            // Any old update.zip is deleted first. A non-200 status, or a read or write error,
            // leaves no partial file, closes client and throws.
            file.delete();
            BufferedOutputStream out = null;
            try
            {
                out = new BufferedOutputStream (new FileOutputStream (file));
                ChunkedInputStream in = client.getLineReader();
                while ((nread = in.read (buffer, 0, 32768)) != -1)
                {
                    out.write (buffer, 0, nread);
                    totalRead += nread;
                    onProgress (totalRead); 
                }
                out.flush();
                out.close();
                client.close();
                return;
            }
            catch (Exception x) {try {out.close();} catch (Exception y) {} file.delete();}
        }
        // Close client if the download failed.
        try {client.close();} catch (Exception x) {}
        throw new Exception ("broken Download");
    }

    private final void installJar (InputStream in) throws Exception
    {
        String file = "MM3-WebAssistant.jar";
        try
        {
            // The jar name comes from the URL of the /text.dat resource: for a URL ending
            // "/app/Foo.jar!/text.dat", the text between the last '/' and "!/text.dat" gives
            // "Foo.jar". Any failure, including a missing resource, keeps the default name.
            String url = getClass().getResource ("/text.dat").toString(), suffix = "!/text.dat";
            int offset, index;
            if 
            (
                url != null && 
                url.endsWith (suffix) && 
                (offset = url.length() - suffix.length()) > 0 && 
                (index = url.lastIndexOf ('/', offset)) > 0
            )
            {
                file = url.substring (index + 1, offset);
            }
        }
        catch (Exception x) {}
        // Copies the inner jar entry by entry into the program folder, overwriting the file of
        // that name.
        ZipInputStream zipInput = new ZipInputStream (in);
        OutputStream out = new FileOutputStream (new File (AppState.appDir, file));
        ZipOutputStream zipOutput = new ZipOutputStream (out);
        ZipEntry entry;
        byte[] buffer = new byte[32768];
        int nread;
        // a read or write error ends the copy and is thrown: the jar is then not whole
        try
        {
            while ((entry = zipInput.getNextEntry()) != null)
            {
                zipOutput.putNextEntry (entry);
                while ((nread = zipInput.read (buffer, 0, 0x8000)) != -1) {zipOutput.write (buffer, 0, nread);}
                zipOutput.flush(); zipOutput.closeEntry();
                zipInput.closeEntry();
            }
            zipOutput.close();
        }
        finally
        {
            zipInput.close();
            out.close();
        }
    }
    
    private final HttpConnection openRequest (int method, String file, long updateSuffix) throws Exception
    {
        step();
        AbsoluteRequestTarget document = new AbsoluteRequestTarget ("http://www.updates.example/WebAssistant/professional/update/" + file, settings.cacheDirs, settings.cacheOptions);
        HttpRequest request = new HttpRequest (method, document, settings.httpVersion);
        request.addHeader ("host", document.getHostHeader());
        request.addHeader ("accept", "*/*");
        request.addHeader ("accept-language", AppState.getLanguage());
        request.addHeader ("accept-charset", "ISO-8859-1");
        // Each connection carries one request and is closed by its caller, so no keep-alive is
        // asked for.
        request.addHeader ("connection", "close");
        request.addHeader ("proxy-connection", "close");
        StringBuffer userAgent = new StringBuffer (500);
        userAgent.append (WebAssistantHandler.userAgent);
        // When updateSuffix is given, the user agent gets a mode digit followed by the suffix: 0
        // when auto update is off, 1 for the 7-day interval and 4 otherwise. With interval 0 and
        // suffix 3, "1; 3; " is appended. checkArchive and downloadUpdate pass -1 to leave this
        // out.
        if (updateSuffix != -1) userAgent.append ((AppState.settings.autoUpdate == false) ? ("0") : ((AppState.settings.autoUpdateInterval == 0) ? ("1") : ("4"))).append ("; ").append (updateSuffix).append ("; ");
        request.addHeader ("user-agent", userAgent.toString());
        HttpConnection client = new HttpConnection (settings);
        String host;
        int port;
        if (settings.useProxy)
        {
            // Through a proxy, the request line uses the absolute URL and goes to the proxy's host
            // and port; otherwise it goes straight to the document's host.
            request.useAbsoluteUrl();
            host = settings.proxyHost;
            port = settings.proxyPort;
        }
        else
        {
            host = document.getHost();
            port = document.getPort();
        }
        // The request has already been sent when the connection is returned; the caller reads the
        // response and closes the connection.
        client.sendRequest (request, host, port);
        return (client);        
    }
}
