/*
 * Checked exception that carries a numeric error code and a detail string alongside its message.
 */
package unnamed;

public class SettingsException extends Exception {
    public int errorCode;
    public String detail;

    public SettingsException(int errorCode, String message, String detail) {
        super(message);
        this.errorCode = errorCode;
        this.detail = detail;
    }
}
