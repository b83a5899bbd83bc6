package unnamed;

public class StartupTask implements Runnable {

	public final Worker target;
	
	public StartupTask(Worker target) {
		this.target = target;
	}

	public final void run() {
		if (Globals.license.importRegisterFile(target)) {
			try {
				if (License.hasStatusFlag(16)) {
					Globals.settings.mode = 1;
					new SettingsFile().saveFile(Globals.settings);
				}
			} catch (Exception e) {}
			target.showPage(8);
		}
	}

}
