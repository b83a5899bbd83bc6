/*
 * Downloads the update on its own thread with the dialog's existing downloader, showing progress
 * up to the reported length, 800000 by default. On success it shows a message and enables the
 * install button. On any exception it shows a red error and disables the button.
 */
package unnamed;

import java.awt.Color;

/**
 * Downloads the update.
 */
public class UpdateDownloadThread extends Thread {

	public final OptionsDialog od;

	public UpdateDownloadThread(OptionsDialog od, String text) {

		super(text);
		this.od = od;
	}

	public final void run() {

		String message;
		try {

			od.spacerLabel.setForeground(Color.black);
			od.spacerLabel.setText(Messages.text(255));

			od.statusView.setProgressMax(UpdateDownloader.info.getInt(
				"length", 800000));

			// A null od.task throws here and ends in the error branch.
			od.task.downloadUpdate();

			message = od.toHtml(
				Messages.text(407));

			od.spacerLabel.setText(message);
			od.installUpdateButton.setEnabled(true);
		}
		catch (Exception e) {
			od.spacerLabel.setForeground(Color.red);
			od.spacerLabel.setText(Messages.text(351));
			od.installUpdateButton.setEnabled(false);
		}
		// The progress maximum is reset to 0 on both paths.
		od.statusView.setProgressMax(0);
	}
}
