package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * One entry of the link prefetch ("Frett"): a URL, how many levels of its
 * links are still to be followed, the page that linked it and the surf set.
 * The entries wait in one shared list; a PageFetcher thread takes them one
 * after the other (next()) and ends when the list is empty (finish()).
 */
public class UrlQueue
{
    /**
     * A raw shared list; every access in this class, and every change of running, happens inside
     * synchronized (waiting).
     */
    public static LinkedList waiting = new LinkedList();
    /** prefetch threads running */
    public static int running = 0;

    public AbsoluteRequestTarget target;
    public int depth;
    public String referer;
    public ServerConfig settings;
    /** a followed link: only the types the surf set allows are kept; false for what a page includes */
    public boolean accepting;

    public UrlQueue(AbsoluteRequestTarget target, int depth, String referer, ServerConfig settings, boolean accepting)
    {
        this.target = target;
        this.depth = depth;
        this.referer = referer;
        this.settings = settings;
        this.accepting = accepting;
    }

    public final AbsoluteRequestTarget getTarget() {return target;}

    public final int getDepth() {return depth;}

    public final String getReferer() {return referer;}

    public final ServerConfig getSettings() {return settings;}

    public final boolean isAccepting() {return accepting;}

    /**
     * queues the URLs a page links (AbsoluteRequestTarget entries) that the
     * surf set's follow mode (host, domain, all, dir) allows, and starts a
     * prefetch thread if none runs
     */
    public static final void add(List links, int depth, String referer, ServerConfig settings, boolean accepting)
    {
        if (links == null || links.isEmpty()) return;
        RequestTarget page;
        // If the referer cannot be parsed, none of the links are queued.
        try {page = new RequestTarget(referer);}
        catch (Exception e) {return;}
        synchronized (waiting)
        {
            for (int i = 0; i < links.size(); i++)
            {
                AbsoluteRequestTarget link = (AbsoluteRequestTarget) links.get(i);
                // Entries with accepting false are queued whatever the follow mode says.
                if (accepting && !follows(settings.frettFollow, page, link)) continue;
                waiting.add(new UrlQueue(link, depth, referer, settings, accepting));
            }
            startFetcher();
        }
    }

    private static final void startFetcher()
    {
        // At most one fetcher runs at a time: running goes from 0 to 1, and the first entry is
        // handed straight to the new thread.
        if (running == 0 && !waiting.isEmpty())
        {
            running++;
            new PageFetcher((UrlQueue) waiting.removeFirst()).start();
        }
    }

    private static final boolean follows(int mode, RequestTarget page, RequestTarget link)
    {
        switch (mode)
        {
            // Modes: 0 same host header, 1 same domainOf, 2 everything, any other value same host
            // header and a path below the page's path ("/docs/" allows "/docs/a.html").
            case 0: return page.getHostHeader().equals(link.getHostHeader());
            case 1: return domainOf(page.getHost()).equals(domainOf(link.getHost()));
            case 2: return true;
            default: return page.getHostHeader().equals(link.getHostHeader()) && link.getPath().startsWith(page.getPath());
        }
    }

    /** the last two labels of a host name ("www.a.com" -> "a.com") */
    private static final String domainOf(String host)
    {
        return host.substring(host.lastIndexOf('.', host.lastIndexOf('.') - 1) + 1);
    }

    /** the next entry, or null when the list is empty */
    public static final UrlQueue next()
    {
        synchronized (waiting)
        {
            return waiting.isEmpty() ? null : (UrlQueue) waiting.removeFirst();
        }
    }

    /** a prefetch thread ends (-1); entries queued while it was ending get a new one */
    public static final void finish(int change)
    {
        synchronized (waiting)
        {
            // The count change and the restart check share one lock, so entries added after a
            // thread's last next() returned null still get a new thread.
            running += change;
            startFetcher();
        }
    }
}
