package unnamed;

/**
 * The URL filter of a surf set (also called ConnectionState by the callers):
 * the filter switch and its four word lists (domain, subdomain, directory,
 * file), the switch and entries of the custom list, and the snapshot of both
 * switches the surf set panel shows for the saved state.
 * The main window toggles filterEnabled and sessionEnabled while it runs.
 */
public class CacheOptions implements Cloneable
{
    /** "isFilter": the URL filter lists are applied */
    public boolean filterEnabled = false;
    /** "isSession": the custom list is on */
    public boolean sessionEnabled = true;
    /** filterDomain, filterSubDomain, filterDir, filterFile: lower-case words */
    public String[][] filterLists = {new String[0], new String[0], new String[0], new String[0]};
    /** custom list: entries of at least two lower-case words */
    public String[][] customListEntries = new String[0][];
    /** the switches when the surf set was saved */
    public boolean listFlag, customListFlag;
    /** other files are served: links to filtered targets stay in the pages (else they are emptied) */
    public boolean allowOther = false;
    /** the options are in use (set on the search page's copy) */
    public boolean active = false;

    public final void saveSnapshot()
    {
        // Records the switches as saved. differsFrom compares this snapshot with another object's
        // live switches.
        listFlag = filterEnabled;
        customListFlag = sessionEnabled;
    }

    /** a copy with a list array of its own (ServerConfig.clone) */
    public final Object clone()
    {
        try
        {
            CacheOptions copy = (CacheOptions) super.clone();
            // Only the outer array is copied. The word arrays and customListEntries are still
            // shared, so a list replaced in the copy stays separate, but a word changed in place
            // does not.
            copy.filterLists = (String[][]) filterLists.clone();
            return copy;
        }
        catch (CloneNotSupportedException e) {return new CacheOptions();}
    }

    /** true if the other options differ from these (ServerConfig.equalsSettings) */
    public final boolean differsFrom(CacheOptions other)
    {
        // The lengths are compared first, so the loop below stays within other.customListEntries.
        if (listFlag != other.filterEnabled || customListFlag != other.sessionEnabled
            || customListEntries.length != other.customListEntries.length)
            return true;
        // filterLists must hold at least four arrays in both objects.
        for (int i = 0; i < 4; i++)
            if (!java.util.Arrays.equals(filterLists[i], other.filterLists[i])) return true;
        for (int i = 0; i < customListEntries.length; i++)
            if (!java.util.Arrays.equals(customListEntries[i], other.customListEntries[i])) return true;
        return false;
    }
}
