package unnamed;

/**
 *  The choice lists of the options dialog: those of the settings file.
 */
public interface OptionsInterface extends Configurable {
}
