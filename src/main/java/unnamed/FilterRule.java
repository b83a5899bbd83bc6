package unnamed;

public class FilterRule
{
    // match mode bits: 1 exact, 2 prefix, 4 suffix, 6 substring, 8 anything
    public int flags;

    public FilterRule(int mode)
    {
        flags = mode;
    }
    /**
     * True if any bit of flag is set, so hasFlag(6) also holds for a prefix-only rule.
     */
    public final boolean hasFlag(int flag)
    {
        if ((flags & flag) != 0)
            return true;
        else
            return false;
    }
}
