package unnamed;

import java.io.File;
import java.io.OutputStream;

public class PageFetcher extends HttpSession
{
    public String referer;
    public UrlQueue queue;
    
    public PageFetcher (UrlQueue queue)
    {
        super (2, queue.getSettings());
        this.queue = queue;
    }

    public final void addRequestHeaders ()
    {
        request = new HttpClientRequest (1, body, settings.httpVersion);
        request.addHeader ("accept", "*/*");
        request.addHeader ("accept-language", AppConfig.getLanguage());
        request.addHeader ("host", body.getHostHeader());
        request.addHeader ("connection", "keep-alive");
        request.addHeader ("proxy-connection", "keep-alive");
        if (referer != null) request.addHeader ("referer", referer);
        switch (settings.userAgentMode)
        {
            case 0: request.addHeader ("user-agent", "Mozilla/4.0 (compatible)"); break;
            case 2: request.addHeader
            (   
                "user-agent",
                (settings.userAgentSuffixEnabled) ? ("Mozilla/4.0 (compatible)" + settings.userAgentSuffix) : (settings.userAgentSuffix)
            );
            break;
        }        
    }
    
    // 1: local copy is used, 0: response is to be processed, -1: content skipped, -2: not fetched
    private final int validateCache () throws Exception
    {
        body.prepare ();

        if (super.isCached ())
        {
            if ((body.getPath().startsWith ("/WebAssistant/search/") == false) && body.isStored())
            {
                super.setStale (false);
                return (1);
            }
            else {return (-2);}                    
        }
        else if (body.isStored() == false)
        {
            // body not stored yet
            if (store.isAllowed (body.getUrlString()))
            {
                addRequestHeaders();
                try
                {
                    super.execute();
                    if (queue.isAccepting() == false) {return (0);}
                    if (isCacheable (response.getContentType()))  {return (0);}
                    else {return (-1);}
                }
                catch (Exception x) {cache.close (); throw x;}
            }
            else {return (-2);}        
        }
        // cache hit possible
        else try
        {            
            super.setStale (false);
            long expirationTime = 600000L;    // at least 10 minutes
            if (response == null) 
            {
                expirationTime = 10L * 60L * 1000L;
            }
            else
            {
                String contentType = response.getHeaderLowerCase ("content-type");
                expirationTime = (contentType == null) ? (settings.defaultExpiry) : (("text/html".equals (contentType)) ? (settings.htmlExpiry) : (settings.otherExpiry));
                if (expirationTime < 600000L) {expirationTime = 600000L;}
            }
            File file = body.getCacheFile();
            long lastModified = file.lastModified ();
            long now = System.currentTimeMillis();
            if (lastModified + expirationTime >= now) {return (1);} // fresh in cache
            String url = body.getUrlString();
            if (store.isAllowed (url) == false) {return (-2);}
            addRequestHeaders ();
            String lastModifiedString = response.getLastModified();
            if (lastModifiedString != null) {request.setHeader ("if-modified-since", lastModifiedString);}
            super.execute();
            if (response.hasStatusCode (304))
            {
                // not modified, attempt to touch file
                try {file.setLastModified (now);} catch (Exception x) {}
                return (1);
            }
            else if ((lastModifiedString != null) && lastModifiedString.equals (response.getLastModified()))
            {
                // same Last-Modified as before, attempt to touch file
                try {file.setLastModified (now);} catch (Exception x) {}
                cache.close ();
                return (1);
            }
            else
            {
                body.setStored (false);
                if (queue.isAccepting() == false) {return (0);}
                if (isCacheable (response.getContentType())) {return (0);}
                else {return (-1);}
            }
        }
        catch (Exception x) {if (cache != null) {cache.close();} throw x;}
    }

    private final boolean isCacheable (String contentType)
    {
        if (contentType == null) {return (false);}
        else if 
        (
            settings.allowHtml ||
            "text/html".equals (contentType) || 
            (settings.allowImages && contentType.startsWith ("image/")) ||
            (settings.allowPdf && "application/pdf".equals (contentType)) ||
            (settings.allowArchives && 
                (
                    "application/zip".equals (contentType) || 
                    "application/x-compress".equals (contentType)
                )
            )
        )              {return (true); }
        else {return (false);}
    }
    
    public final void run ()
    {
        int depth, cacheCheckResult;
        OutputStream out;
        do
        {
            cacheCheckResult = -2;
            depth = queue.getDepth();
            body = queue.getBody();
            referer = queue.getReferer();
            settings = queue.getSettings();
            try
            {
                if ((cacheCheckResult = validateCache()) == 0)
                {
                    // response should be initialized here
                    switch (response.getStatusCode())
                    {
                        case 200:
                            super.beginBody ();
                            if (response.isContentType ("text/html") && body.hasExtension ("js") == false && body.hasExtension ("css") == false)
                            {
                                if (validator == null) {validator = new HtmlValidator (settings);}
                                validator.load (cache.createBody(), body);
                                super.pushBack (depth - 1);
                            }
                            else {cache.finish3();}
                            bridge.handle (super.getResult());
                            super.complete();
                            ++pageCount;
                            break;
                        case 302:
                            cache.onBegin();
                            String location = response.getHeaderValue ("location");
                            String resolvedUrl = null;
                            if ((location != null) && ((resolvedUrl = resolveLocation (location)) != null))
                            {
                                super.beginBody ();
                                out = cache.openOutputStream ();
                                cache.writeResponse (out);
                                store.record (body, null);
                                referer = body.getUrl();
                                body = new DocumentSource (resolvedUrl, settings.cacheDirs, settings.cacheOptions);
                                body.setRedirectCount (2);
                            }
                            else {super.complete(); ++pageCount;}
                            break;
                        default: 
                            super.logError ("", " (" + response.getStatusCode() + ')');
                            super.complete();
                            ++pageCount;
                            break;
                    }
                }
            }
            catch (Exception x) {super.logError ("", x); response = null;}
            if (cacheCheckResult != -2) {store.record (body, response);}
        } while ((queue = pool.next ()) != null);
        // just before stopping
        store.flush();
        pool.finish(-1);
    }
}
