/*
 * Holds one HTTP header as a name and value. Name matching is case-sensitive, and appendTo writes
 * the "name: value" line ending in CRLF, which toString returns without the CRLF.
 */
package unnamed;

public class Header {
	public String name, value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public final boolean matchesName(String name) {return this.name.equals(name);}
	public final String getValue() {return value;}
	public final void setValue(String value) {this.value = value;}
	public final void appendTo(StringBuffer buffer) {buffer.append(name).append(": ").append(value).append("\r\n");}
	public final String toString() {return new StringBuffer(50).append(name).append(": ").append(value).toString();}
}
