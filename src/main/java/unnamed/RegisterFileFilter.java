/*
 * File chooser filter that always shows directories, so the user can navigate, and otherwise only
 * files whose path ends with the register file name.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class RegisterFileFilter extends FileFilter {
    public RegisterFileFilter(License license)
    {
    }
    public final boolean accept(File path)
    {
        if (path.isDirectory())
            return true;
        else
            return path.toString().endsWith("MM3-WebAssistantRegister.txt");
    }
    public final String getDescription()
    {
        return "MM3-WebAssistantRegister.txt";
    }
}
