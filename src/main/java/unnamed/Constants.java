/*
 * Option lists for a surf set: most arrays hold the choice labels for one setting, and
 * RELOAD_VALUES is paired by index with RELOAD_LABELS.
 */
package unnamed;

/**
 *  The option lists of a surf set (config/surfSet/*.surfSet).
 */
public interface Constants {
    /**
     * RELOAD_VALUES[i] is the value for RELOAD_LABELS[i], so both arrays must keep the same length
     * and order; "always" pairs with 0.
     */
    long[] RELOAD_VALUES = {0L, 60000L, 300000L, 600000L, 1800000L, 3600000L, 21600000L, 43200000L,
        86400000L, 604800000L, 2419200000L, 290304000000L};
    String[] RELOAD_LABELS = {"always", "1min", "5min", "10min", "30min", "1h", "6h", "12h",
        "1d", "1w", "4w", "never"};
    String[] HTTP_VERSION_OPTIONS = {"1.0", "1.1"};
    String[] REFERER_OPTIONS = {"original", "none", "host"};
    String[] USER_AGENT_OPTIONS = {"browser", "none", "manual"};
    String USER_AGENT_MANUAL = "MM3-WebAssistant";
    String[] FTP_PASSWORD_OPTIONS = {"standard", "email", "manual"};
    String[] LOCAL_LINK_MARK_OPTIONS = {"standard", "manual"};
    String[] CHANGE_TEXT_MARK_OPTIONS = {"standard", "manual"};
    int[] FRETT_DEPTH_OPTIONS = {0, 1, 2, 3, 4, 5};
    String[] FRETT_FOLLOW_OPTIONS = {"host", "domain", "all", "dir"};
    String[] FILTER_OPTIONS = {"empty", "rule"};
}
