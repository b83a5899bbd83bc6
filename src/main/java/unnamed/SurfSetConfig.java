/*
 * Stores a single name in surfSet.dat in the application's surf-set directory, using the same
 * header text and value 1 for reading and writing. readName appends the trimmed name to the
 * StringBuffer passed as output. loadSurfSet trims that buffer again and returns it, or null when
 * nothing was read.
 */
package unnamed;

import java.io.File;

/**
 * Reads and writes surfSet.dat.
 */
public class SurfSetConfig extends BaseSettingsFile {

	public SurfSetConfig() {}

	public final void writeName(StringBuffer buf, Object input) {

		if (input != null) {
			super.writeEntry(buf, "name", input.toString());
		}
	}

	public final void readName(Parameters cm, Object output) {

		String value;
		StringBuffer sb;

		if (output != null && (value = cm.getString("name", null)) != null &&
			(value = value.trim()).length() > 0) {

			// output must be a StringBuffer, or the cast fails.
			sb = (StringBuffer)output;
			sb.append(value);
		}
	}

	public final String loadSurfSet() {

		StringBuffer buf = new StringBuffer();

		super.readSettingsFile(
			new File(AppState.appDir, ConfigPaths.surfSetDir),
			"surfSet.dat", "MM3-WebAssistant SurfSetDat ", 1, buf);

		String value;

		return (value = buf.toString().trim()).length() > 0 ? value : null;
	}

	public final void saveSurfSet(ServerConfig ps) {

		// The content written is ps.toString(), so ps must not be null.
		super.writeSettingsFile(
			new File(AppState.appDir, ConfigPaths.surfSetDir),
			"surfSet.dat", "MM3-WebAssistant SurfSetDat ", 1, ps.toString());
	}
}
