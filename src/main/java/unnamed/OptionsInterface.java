package unnamed;

/**
 *  The choice lists of the options dialog: the same values as the settings file's.
 */
public interface OptionsInterface extends Configurable {
    int[] TIMEOUT_CHOICES = FONT_SIZE_OPTIONS;
    int[] RESULT_CHOICES = SEARCH_HIT_OPTIONS;
}
