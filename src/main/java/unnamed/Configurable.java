package unnamed;

/**
 *  The option lists of the program settings file (config/MM3-WebAssistant.dat).
 *  A choice is written as its label, and read back by its label.
 */
public interface Configurable {
    String[] LANGUAGE_OPTIONS = {"en", "de"};
    int[] FONT_SIZE_OPTIONS = {10, 11, 12, 13, 14, 16, 18};
    int[] SEARCH_HIT_OPTIONS = {5, 10, 20, 30, 50, 100};
    String[] MIRROR_OPTIONS = {"name", "path"};
    String[] AUTO_UPDATE_OPTIONS = {"weekly", "monthly"};
    String[] NO_FOUND_OPTIONS = {"message", "online", "search"};
    String[] ACCESS_OPTIONS = {"local", "all", "ipRange"};
}
