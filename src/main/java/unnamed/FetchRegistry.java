package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps two sessions (browser connections, prefetch threads) from fetching
 * the same URL into the same cache file at once. Each session holds one
 * registry; the URLs being fetched are shared by all of them.
 */
public class FetchRegistry
{
    /** URL -> the registry that fetches it */
    public static Map fetching = new HashMap();

    public List held = new ArrayList();

    /** true if this session may fetch the URL (no other session is fetching it); takes it */
    public final boolean claim(String key)
    {
        // Every registry locks the one shared map, so a claim, release or releaseAll in one
        // session never interleaves with another's.
        synchronized (fetching)
        {
            Object owner = fetching.get(key);
            // Claiming a URL this session already holds succeeds again, and held gets no duplicate
            // entry.
            if (owner != null && owner != this) return false;
            fetching.put(key, this);
            if (!held.contains(key)) held.add(key);
            return true;
        }
    }

    /** the exchange for the URL is over: others may fetch it */
    public final void release(RequestTarget target)
    {
        String key = target.getUrl();
        synchronized (fetching)
        {
            fetching.remove(key);
            held.remove(key);
        }
    }

    /** gives back every URL this session holds */
    public final void releaseAll()
    {
        synchronized (fetching)
        {
            for (int i = 0; i < held.size(); i++)
            {
                // Only entries still mapped to this registry are removed, so a URL another session
                // has claimed since stays claimed.
                if (fetching.get(held.get(i)) == this) fetching.remove(held.get(i));
            }
            held.clear();
        }
    }
}
