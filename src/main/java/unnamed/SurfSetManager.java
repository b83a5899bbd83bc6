package unnamed;

import java.io.File;
import java.util.Arrays;

/**
 *  Loads the surf sets at the start: every config/surfSet/*.surfSet file (read
 *  with SettingsFile.applySurfSettings), the set of an old settings file (v<5),
 *  or a new "Surf Set" when there is none. Publishes them as AppState.surfSets
 *  (the main window's combo model) and the set named in surfSet.dat as the
 *  current one (AppState.proxySettings).
 */
public class SurfSetManager extends BaseSettingsFile {
    public SettingsFile settingsFile;
    /** reads the keys of the .surfSet files (its own instance: the launcher's holds the old file's set) */
    public SettingsFile reader = new SettingsFile();

    public SurfSetManager() {
    }

    public final SurfSetComboModel load(SettingsFile settingsFile) {
        this.settingsFile = settingsFile;
        // Surf keys from an old settings file, or null when there are none.
        ServerConfig migrated = settingsFile != null ? settingsFile.surfSettings : null;
        SurfSetComboModel model = new SurfSetComboModel();
        File dir = new File(AppState.appDir, ConfigPaths.surfSetDir);
        String[] names = dir.list(new SurfSetFilter());
        if (names != null) {
            // Sorted, so the files are read in a fixed order by file name.
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                ServerConfig surf = read(dir, names[i]);
                // A file that could not be read gives null and is skipped.
                if (surf != null) model.insertSorted(surf);
            }
        }
        // the surf keys of an old settings file become a set of their own
        if (migrated != null) {
            ServerConfig surf = model.addSurfSet(migrated);
            surf.saveSnapshot();
            new SurfSetWriter().write(surf);
            // Cleared after the set is written, so a second load() with the same settings file
            // adds no second copy.
            settingsFile.surfSettings = null;
        }
        // The model is never left empty: a default set is created and saved to its file.
        if (model.getSize() == 0) {
            ServerConfig surf = createDefault();
            model.insertSorted(surf);
            new SurfSetWriter().write(surf);
        }
        // The set named in surfSet.dat becomes current; an unknown or missing name falls back to
        // the first set.
        int index = model.indexOfName(new SurfSetConfig().loadSurfSet());
        model.selectedIndex = index == -1 ? 0 : index;
        AppState.surfSets = model;
        AppState.proxySettings = (ServerConfig) model.getSelectedItem();
        return model;
    }

    /** A set with every key at its default. */
    public final ServerConfig createDefault() {
        ServerConfig surf = reader.applySurfSettings(new Parameters());
        surf.setName("Surf Set");
        surf.saveSnapshot();
        return surf;
    }

    /** Reads one .surfSet file; the set is named after the file. */
    public final ServerConfig read(File dir, String fileName) {
        ServerConfig[] result = new ServerConfig[1];
        // -1 from the base reader means no set was read.
        if (super.readSettingsFile(dir, fileName, SurfSetWriter.HEADER, SurfSetWriter.VERSION, result) == -1) return null;
        ServerConfig surf = result[0];
        // Drops the ".surfSet" suffix: "Work.surfSet" gives the name "Work".
        surf.setName(fileName.substring(0, fileName.length() - ".surfSet".length()));
        surf.saveSnapshot();
        return surf;
    }

    /**
     * Callback of the base reader: stores the parsed set in slot 0 of the array passed to
     * readSettingsFile.
     */
    public final void applySettings(Parameters params, Object target) {
        ((ServerConfig[]) target)[0] = reader.applySurfSettings(params);
    }
}
