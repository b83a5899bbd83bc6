/*
 * Extracts the update file chosen in the dialog's file combo, creating a downloader if none
 * exists, and reports the outcome in the spacer label. The message depends on whether extraction
 * reports that a restart is needed, and failures show a red error. The install button is disabled
 * afterwards in every case.
 */
package unnamed;

import java.awt.Color;
import java.io.File;

/**
 * Extracts the selected update file.
 */
public class UpdateInstallThread extends Thread {

	public final OptionsDialog od;

	public UpdateInstallThread(OptionsDialog od, String text) {

		super(text);
		this.od = od;
	}

	public final void run() {

		boolean restartUp;
		String message;

		od.spacerLabel.setForeground(Color.black);
		od.spacerLabel.setText(Messages.text(30));

		if (od.task == null) {
			od.task = new UpdateDownloader(od, od.config);
		}
		try {
			restartUp = od.task.extractUpdate((File)od.fileCombo.getSelectedItem());

			message =
				od.toHtml(Messages.text(restartUp ? 327 : 179));

			od.spacerLabel.setText(message);
		}
		catch (Exception e) {
			od.spacerLabel.setForeground(Color.red);
			od.spacerLabel.setText(Messages.text(642));
		}
		od.installUpdateButton.setEnabled(false);
	}
}
