/*
 * Imports the register file into the license for the given wizard. On success, status flag 16 also
 * sets settings mode 1 and saves it, ignoring failures; page 8 is then shown.
 */
package unnamed;

public class StartupTask implements Runnable {

	public final Wizard target;
	
	public StartupTask(Wizard target) {
		this.target = target;
	}

	public final void run() {
		if (AppState.license.importRegisterFile(target)) {
			try {
				if (License.hasStatusFlag(16)) {
					AppState.settings.mode = 1;
					new SettingsFile().saveFile(AppState.settings);
				}
			} catch (Exception e) {}
			target.showPage(8);
		}
	}

}
