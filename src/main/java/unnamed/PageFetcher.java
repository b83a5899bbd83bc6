/*
 * Worker that takes URLs from a UrlQueue, serves each one from the disk cache or fetches it,
 * stores the result and queues the links found in HTML pages. run loops over the queues that
 * UrlQueue.next hands out. For each target, validateCache decides whether the copy on disk is
 * fresh, needs a conditional request or must be fetched. A claim in fetches keeps a URL from being
 * fetched twice at once; claims are released after each pass and all together when the loop ends.
 * The request, response, target and transfer fields are shared with HttpSession and are replaced
 * on each pass.
 */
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

    /**
     * A new request is built for each target, so headers from an earlier target do not carry over.
     * userAgentMode 0 sends a fixed agent string, and 2 sends userAgentSuffix, prefixed by that
     * fixed string when userAgentSuffixEnabled is set. Any other mode sends no user-agent header.
     */
    public final void addRequestHeaders ()
    {
        request = new HttpRequest (1, target, config.httpVersion);
        request.addHeader ("accept", "*/*");
        request.addHeader ("accept-language", AppState.getLanguage());
        request.addHeader ("host", target.getHostHeader());
        request.addHeader ("connection", "keep-alive");
        request.addHeader ("proxy-connection", "keep-alive");
        if (referer != null) request.addHeader ("referer", referer);
        switch (config.userAgentMode)
        {
            case 0: request.addHeader ("user-agent", "Mozilla/4.0 (compatible)"); break;
            case 2: request.addHeader
            (   
                "user-agent",
                (config.userAgentSuffixEnabled) ? ("Mozilla/4.0 (compatible)" + config.userAgentSuffix) : (config.userAgentSuffix)
            );
            break;
        }        
    }
    
    // 1: local copy is used, 0: response is to be processed, -1: content skipped, -2: not fetched
    private final int validateCache () throws Exception
    {
        target.prepare ();

        if (super.isCached ())
        {
            // Paths under /WebAssistant/search/, and targets without a file, are not served from
            // this branch and count as not fetched.
            if ((target.getPath().startsWith ("/WebAssistant/search/") == false) && target.hasFile())
            {
                super.loadCached (false);
                return (1);
            }
            else {return (-2);}                    
        }
        else if (target.hasFile() == false)
        {
            // body not stored yet
            if (fetches.claim (target.getUrl()))
            {
                addRequestHeaders();
                try
                {
                    super.forwardRequest();
                    // When the queue no longer accepts, 0 is returned without the content-type
                    // check, so run still handles the response that is already open.
                    if (queue.isAccepting() == false) {return (0);}
                    if (isCacheable (response.getContentType()))  {return (0);}
                    else {return (-1);}
                }
                catch (Exception x) {transfer.close (); throw x;}
            }
            else {return (-2);}        
        }
        // cache hit possible
        else try
        {            
            super.loadCached (false);
            long expirationTime = 600000L;    // at least 10 minutes
            if (response == null) 
            {
                expirationTime = 10L * 60L * 1000L;
            }
            else
            {
                String contentType = response.getHeaderLowerCase ("content-type");
                // A text/html type takes htmlExpiry, a missing type takes defaultExpiry and
                // anything else takes otherExpiry; the next line raises the result to at least
                // 600000 ms, which is 10 minutes.
                expirationTime = (contentType == null) ? (config.defaultExpiry) : (("text/html".equals (contentType)) ? (config.htmlExpiry) : (config.otherExpiry));
                if (expirationTime < 600000L) {expirationTime = 600000L;}
            }
            File file = target.getFile();
            long lastModified = file.lastModified ();
            long now = System.currentTimeMillis();
            // The file's modification time counts as the time it was last fetched or confirmed,
            // which is why the 304 and same-Last-Modified cases below set it to now. With a 600000
            // ms expiry, a file modified 300000 ms ago is still fresh.
            if (lastModified + expirationTime >= now) {return (1);} // fresh in cache
            String url = target.getUrl();
            if (fetches.claim (url) == false) {return (-2);}
            addRequestHeaders ();
            String lastModifiedString = (response == null) ? null : response.getLastModified();
            // If-Modified-Since is sent only when the cached response carried a Last-Modified
            // value, so that the server can answer 304.
            if (lastModifiedString != null) {request.setHeader ("if-modified-since", lastModifiedString);}
            super.forwardRequest();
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
                // Unlike the 304 case, a full response arrived here, so transfer is closed without
                // reading its body.
                transfer.close ();
                return (1);
            }
            else
            {
                // The content changed: setUpdated(false) is called and the response goes back to
                // run to be stored like a first fetch.
                target.setUpdated (false);
                if (queue.isAccepting() == false) {return (0);}
                if (isCacheable (response.getContentType())) {return (0);}
                else {return (-1);}
            }
        }
        catch (Exception x) {if (transfer != null) {transfer.close();} throw x;}
    }

    private final boolean isCacheable (String contentType)
    {
        // A null type is never cacheable. allowAll accepts any other type, and text/html is always
        // accepted. Images, PDF and zip or x-compress archives each need their own flag.
        if (contentType == null) {return (false);}
        else if 
        (
            config.allowAll ||
            "text/html".equals (contentType) || 
            (config.allowImages && contentType.startsWith ("image/")) ||
            (config.allowPdf && "application/pdf".equals (contentType)) ||
            (config.allowArchives && 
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
            // -2 is the default, so if validateCache throws, no release happens at the end of the
            // pass.
            cacheCheckResult = -2;
            // Depth, target, referer and config are read again on every pass because queue changes
            // at the end of each loop.
            depth = queue.getDepth();
            target = queue.getTarget();
            referer = queue.getReferer();
            config = queue.getSettings();
            try
            {
                if ((cacheCheckResult = validateCache()) == 0)
                {
                    // response should be initialized here
                    switch (response.getStatusCode())
                    {
                        case 200:
                            super.makeCacheFolder ();
                            // Only HTML whose target is not a .js or .css file is parsed for
                            // links. linkCollector is created once and then reused. Links are
                            // queued one level shallower, so a page at depth 2 queues its links at
                            // depth 1.
                            if (response.isContentType ("text/html") && target.hasExtension ("js") == false && target.hasExtension ("css") == false)
                            {
                                if (linkCollector == null) {linkCollector = new HtmlLinkCollector (config);}
                                linkCollector.load (transfer.parseAndCacheDocument(), target);
                                super.queueLinks (depth - 1, true);
                            }
                            else {transfer.cacheContent();}
                            super.logPage ();
                            super.endExchange();
                            ++count;
                            break;
                        case 302:
                            // For a 302, the redirect response itself is written to the old
                            // target's cache file and that target's claim is released. target then
                            // becomes the resolved location, with the old URL as referer and a
                            // redirect count of 2.
                            transfer.closeAfterContent();
                            String location = response.getHeaderValue ("location");
                            String resolvedUrl = null;
                            if ((location != null) && ((resolvedUrl = resolveLocation (location)) != null))
                            {
                                super.makeCacheFolder ();
                                out = transfer.openOutputStream ();
                                transfer.writeResponse (out);
                                fetches.release (target);
                                referer = target.getUrl();
                                target = new AbsoluteRequestTarget (resolvedUrl, config.cacheDirs, config.cacheOptions);
                                target.setRedirectCount (2);
                            }
                            else {super.endExchange(); ++count;}
                            break;
                        default: 
                            // Any other status is logged with its code, and the page is counted.
                            super.logEvent ("", " (" + response.getStatusCode() + ')');
                            super.endExchange();
                            ++count;
                            break;
                    }
                }
            }
            catch (Exception x) {super.logEvent ("", x); response = null;}
            // Every result other than -2 releases the claim on whatever target holds at this
            // point.
            if (cacheCheckResult != -2) {fetches.release (target);}
        } while ((queue = UrlQueue.next ()) != null);
        // just before stopping
        fetches.releaseAll();
        super.close();
        UrlQueue.finish(-1);
    }
}
