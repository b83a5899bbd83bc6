package unnamed;

/**
 *  userAgentPrefix: replaces "MM3-WebAssistant" at the start of the licence name in the user agent.
 */
public interface DefaultValues {
    /**
     * The same text as Constants.USER_AGENT_MANUAL, so the two cannot drift apart.
     */
    String userAgentPrefix = Constants.USER_AGENT_MANUAL;
}
