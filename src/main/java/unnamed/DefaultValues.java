package unnamed;

/**
 *  defaultMode: the prefetch ("frett") depths offered in the surf-set editor's marker combo.
 *  userAgentPrefix: replaces "MM3-WebAssistant" at the start of the licence name in the user agent.
 */
public interface DefaultValues {
    int[] defaultMode = {0, 1, 2, 3, 4, 5};
    String userAgentPrefix = Constants.userAgentTag;
}
