/*
 * Runs an update check off the event thread and reports the result in the options dialog's spacer
 * label, stepping its status view as it goes. It always drops any earlier downloader and builds a
 * new one from the dialog's config before asking whether an update exists. When one exists, it
 * formats the update's date as year/week-and-day, picks a message by the download flag, and warns
 * when the session is expired at that date. The update-now button ends up enabled only when an
 * update was found with its download flag false.
 */
package unnamed;

import java.awt.Color;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Checks for an available update and shows its version.
 */
public class DateCheckThread extends Thread {

	public final OptionsDialog od;

	public DateCheckThread(OptionsDialog od, String text) {

		super(text);
		this.od = od;
	}

	public final void run() {

		long date;
		boolean mustUpdate = false;
		int year, week, day, version, size;

		od.spacerLabel.setForeground(Color.black);
		od.spacerLabel.setText(Messages.text(456));
		od.statusView.step();
		// Clearing the task first means the null check below always creates a new downloader.
		od.task = null;
		if (od.task == null) {
			od.task = new UpdateDownloader(od, od.config);
		}
		od.statusView.step();

		try {

			if (od.task.checkForUpdate(0L)) {

				date = UpdateDownloader.info.getLong("date", 1081116000415L);

				Calendar cal = new GregorianCalendar(Locale.ENGLISH);
				cal.setLenient(true);
				cal.setTimeInMillis(date);
				year = cal.get(Calendar.YEAR);
				week = cal.get(Calendar.WEEK_OF_YEAR);

				// Monday is 0, Sunday is 6
				day = cal.get(Calendar.DAY_OF_WEEK) - 2;
				// DAY_OF_WEEK gives Sunday 1, so 1 - 2 = -1 wraps to 6; Monday 2 gives 0.
				if (day == -1) {
					day = 6;
				}

				// With the download flag set, the size is -1 and the button stays disabled.
				// Otherwise the length, 800000 by default, is shown and the button is enabled.
				if (UpdateDownloader.info.getBoolean("download", false)) {
					version = 441;
					size = -1;
				}
				else {
					version = 249;
					size = UpdateDownloader.info.getInt("length", 800000);
					mustUpdate = true;
				}
				// Week and day are packed into one number: week 15 on a Wednesday (day 2) gives 15
				// * 10 + 2 = 152.
				od.spacerLabel.setText(Messages.format(version,
					new StringBuffer().append(year).append("/").
					append(week * 10 + day).toString(),
					size, "2004/150"));

				if (!od.session.isNotExpiredAt(date)) {
					JOptionPane.showMessageDialog(
						od,
						Messages.text(406),
						Messages.text(421),
						JOptionPane.ERROR_MESSAGE);
				}
			}
			else {
				od.spacerLabel.setText(Messages.text(48));
			}
		}
		catch (Exception e) {
			// Any failure of the check or the formatting ends here, and mustUpdate stays false.
			od.spacerLabel.setText(
				od.toHtml(Messages.text(229)));
		}
		od.updateNowButton.setEnabled(mustUpdate);
		od.statusView.step();
		od.statusView.setProgressMax(0);
	}
}
