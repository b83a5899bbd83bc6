/*
 * Opens the stored URL through WebAssistant when run; the dialog argument is not kept.
 */
package unnamed;

public class UrlOpenTask implements Runnable {

	public final String url;

	public UrlOpenTask(
		OptionsDialog od,
		String url) {

		this.url = url;
	}

	public final void run() {

		WebAssistant.openUrl(url);
	}
}
