package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 *  The common form of the program's settings files: ISO-8859-1 text, first line
 *  "<prefix><version>", then one "key=value" per line; '#' lines and lines of up
 *  to two characters are skipped. Subclasses turn the keys into objects and back
 *  through the hooks applySettings/writeSettings (or readName/writeName).
 */
public class BaseSettingsFile {
    /** the version read from the header of the last file read; -1 if none */
    public int fileVersion = -1;

    public BaseSettingsFile() {
    }

    // readSettingsFile ========================================================
    /** Reads dir/name into target; returns the file's version, or -1 if it could not be read. */
    public final int readSettingsFile(File dir, String name, String headerPrefix, int version, Object target) {
        File file = new File(dir, name);
        // A missing file gives -1 with no error message. A read error is reported and also gives
        // -1.
        if (!file.isFile()) return -1;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
            String header = reader.readLine();
            // A wrong header gives -1, leaves the target untouched and keeps the fileVersion of
            // the previous read.
            if (header == null || !header.startsWith(headerPrefix)) return -1;
            try {
                // The rest of the header is trimmed, so "<prefix> 3" gives 3. A header that is not
                // a number reads as version 0, and the file is still read.
                fileVersion = Integer.parseInt(header.substring(headerPrefix.length()).trim());
            } catch (NumberFormatException e) {
                fileVersion = 0;
            }
            readSettingsFrom(reader, target);
            return fileVersion;
        } catch (Exception e) {
            Messages.printError(e);
            return -1;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }

    // readSettingsFrom ========================================================
    /** Reads the key lines (no header) and hands them to the hook. */
    public final void readSettingsFrom(BufferedReader reader, Object target) throws java.io.IOException {
        Parameters params = new Parameters();
        String line;
        while ((line = reader.readLine()) != null) {
            // Blank lines and lines of up to two characters are skipped, so "a=b" is the shortest
            // line kept.
            if (line.length() <= 2 || line.charAt(0) == '#') continue;
            params.putDecoded(line, '=');
        }
        // The hook runs once, after all lines are read, so it sees every key together (as
        // migrateKey needs).
        applySettings(params, target);
    }

    // writeSettingsFile =======================================================
    /** Writes "<prefix><version>" and the hook's text to dir/name; false if that failed. */
    public final boolean writeSettingsFile(File dir, String name, String headerPrefix, int version, Object source) {
        Writer writer = null;
        try {
            // A failed mkdirs shows up when the file is opened, and the result is then false.
            dir.mkdirs();
            // The whole text is built before the file is opened. A hook that throws therefore
            // leaves the old file untouched, because opening a FileOutputStream empties the file.
            StringBuffer buffer = new StringBuffer(4000);
            // Lines end in CRLF.
            buffer.append(headerPrefix).append(version).append("\r\n");
            writeSettings(buffer, source);
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "ISO-8859-1");
            writer.write(buffer.toString());
            return true;
        } catch (Exception e) {
            Messages.printError(e);
            return false;
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (Exception e) {
            }
        }
    }

    // hooks ===================================================================
    public void applySettings(Parameters params, Object target) {
        // The default hooks hand over to readName/writeName, which do nothing here.
        readName(params, target);
    }

    public void writeSettings(StringBuffer buffer, Object source) {
        writeName(buffer, source);
    }

    public void readName(Parameters params, Object target) {
    }

    public void writeName(StringBuffer buffer, Object source) {
    }

    // choice ==================================================================
    /** The index of the label, or the default index. */
    public final int choice(String value, String[] labels, int defaultIndex) {
        if (value != null) {
            value = value.trim();
            // Trimmed and compared without case. A null or unknown label gives the default.
            for (int i = 0; i < labels.length; i++)
                if (labels[i].equalsIgnoreCase(value)) return i;
        }
        return defaultIndex;
    }

    /** The number if it is one of the options, or the default value. */
    public final int choice(String value, int[] options, int defaultValue) {
        if (value != null) {
            try {
                // Only a number listed in options is taken. For example "7" against 0..5 gives the
                // default, and so does text that is not a number.
                int number = Integer.parseInt(value.trim());
                for (int i = 0; i < options.length; i++)
                    if (options[i] == number) return number;
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /** The value whose label is given, or the default value. */
    public final long choice(String value, String[] labels, long[] values, long defaultValue) {
        int index = choice(value, labels, -1);
        // labels and values are parallel arrays.
        return index == -1 ? defaultValue : values[index];
    }

    // migrateKey ==============================================================
    /** Moves the value of an old key name to the new one, unless the new one is set. */
    public final void migrateKey(Parameters params, String newKey, String oldKey) {
        // When both keys are present the new key wins, and the old one stays in params.
        if (!params.containsKey(newKey) && params.containsKey(oldKey)) {
            params.put(newKey, params.get(oldKey));
            params.remove(oldKey);
        }
    }

    // writeEntry ==============================================================
    public final void writeEntry(StringBuffer buffer, String key, String value) {
        buffer.append(key).append('=').append(Encoder.encodeForConfig(value)).append("\r\n");
    }

    public final void writeEntry(StringBuffer buffer, String key, boolean value) {
        // Booleans are written as "yes"/"no".
        buffer.append(key).append('=').append(value ? "yes" : "no").append("\r\n");
    }

    public final void writeEntry(StringBuffer buffer, String key, int value) {
        buffer.append(key).append('=').append(value).append("\r\n");
    }

    /** Writes the label of the chosen option. */
    public final void writeEntry(StringBuffer buffer, String key, int index, String[] labels) {
        // An index out of range writes an empty value, which choice() reads back as the default.
        writeEntry(buffer, key, index >= 0 && index < labels.length ? labels[index] : "");
    }

    /** Writes the label of the value (the first label if the value is not listed). */
    public final void writeEntry(StringBuffer buffer, String key, long value, String[] labels, long[] values) {
        // The last matching position wins. With no match labels[0] is written.
        int index = 0;
        for (int i = 0; i < values.length; i++)
            if (values[i] == value) index = i;
        writeEntry(buffer, key, labels[index]);
    }
}
