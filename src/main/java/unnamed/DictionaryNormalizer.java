/*
 * Normalizes input by returning what the held EmailValidator's decode gives for it.
 */
package unnamed;

public class DictionaryNormalizer extends StringFilter {
    public EmailValidator normalizer = new EmailValidator();

    public final String normalize(String input) {
        return normalizer.decode(input);
    }
}
