/*
 * Checked exception that carries an integer code next to its message, readable through the public
 * field or getCode.
 */
package unnamed;

public class CodedException extends Exception {
	public int code;

	public CodedException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
