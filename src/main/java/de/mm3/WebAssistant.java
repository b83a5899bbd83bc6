/*
 * Starts the application from the command line, but only on a Java platform whose specification
 * version is 1.4 or higher. On a supported runtime the arguments are parsed into a Parameters
 * object. A version or help option prints text and ends the process; otherwise control passes to
 * the launcher in the unnamed package, which also receives any startup exception. On an
 * unsupported runtime a two-language dialog shows the running VM's vendor, name and version and
 * suggests how to install or select a suitable runtime.
 */
package de.mm3;

import java.util.Hashtable;

import unnamed.Parameters;
import unnamed.HelpPrinter;
import unnamed.LocalizedDialog;
import unnamed.Messages;

public class WebAssistant {

		public static void main(String[] args) {
		// The version check runs before the arguments are parsed, so an unsupported runtime only
		// ever reaches the error dialog.
		if(isJavaVersionSupported()) {
			try {
				Parameters config = new Parameters(args, 0);
				if(config.containsKey("version")) {
					Messages.print("MM3-WebAssistant Professional 2004/150");
					// Both informational options end the process with the same exit status instead
					// of returning, so the launch below never runs after them.
					System.exit(130);
				}
				else if(config.containsKey("h") || config.containsKey("?") || config.containsKey("help")) {
					Messages.print("java -jar MM3-WebAssistant.jar [options]\r\n");
					HelpPrinter.printHelp();
					Messages.print("\r\n" + "\r\n" + "URL: http://www.product-home.example\r\n"+
										"URL: http://www.vendor-one.example or http://www.vendor-two.example");
					System.exit(130);
				}
				// Any exception from parsing or launching goes to reportFailure instead of
				// propagating out of main.
				new unnamed.WebAssistant().launch(config);
				return;
			} catch (Exception e) {unnamed.WebAssistant.reportFailure(e); return;}
		}
		showJavaVersionError();
	}

 	private static void showJavaVersionError() {
		StringBuffer buffer = new StringBuffer(100);
		// Values are cast to String, and each missing property is left out of the summary.
		Hashtable sysProps = System.getProperties();
		if(sysProps != null) {
			String text = (String)sysProps.get("java.vm.vendor");
			// Falls back to java.vendor when java.vm.vendor is absent or blank.
			if(text == null || text.trim().length() == 0) {
				text = (String)sysProps.get("java.vendor");
			}
			if(text != null) { buffer.append(text.trim()).append("\r\n"); }
			text = (String)sysProps.get("java.vm.name");
			if(text != null) { buffer.append(text.trim()).append("\r\n"); }
			text = (String)sysProps.get("java.version");
			if(text != null) { buffer.append("Version: ").append(text.trim()); }
		}
		// Both texts differ only in language, and each embeds the runtime summary built above.
		new LocalizedDialog(
		1,
		new String[] {
			new StringBuffer(1000)
			.append("\r\n")
			.append("MM3-WebAssistant Professional needs the")
			.append("\r\n")
			.append("Java 2 Platform, version 1.4 or higher.")
			.append("\r\n\r\n")
			.append("However, the following version was used:")
			.append("\r\n")
			.append(buffer.toString())
			.append("\r\n\r\n")
			.append("This can have the following reason:")
			.append("\r\n")
			.append("- The needed version isn't available.")
			.append("\r\n")
			.append("   Please, install these.")
			.append("\r\n\r\n")
			.append("   You can download a free version with the link:")
			.append("\r\n")
			.append("   http://www.vendor-two.example/WebAssistant/professional/en/").append("faq.html").append("#jre")
			.append("\r\n\r\n")
			.append("- The needed version isn't defined as default.")
			.append("\r\n")
			.append("   Please define the environment variable in the batch-file")
			.append("\r\n")
			.append("   MM3-WebAssistant.bat or MM3-WebAssistant.sh")
			.append("\r\n")
			.append("   and use the batch file.")
			.toString(),
			new StringBuffer(1000)
			.append("\r\n")
			.append("MM3-WebAssistant Professional benoetigt die ")
			.append("\r\n")
			.append("Java 2 Plattform, Version 1.4 oder hoeher.")
			.append("\r\n\r\n")
			.append("Es wurde aber folgende Version verwendet:")
			.append("\r\n")
			.append(buffer.toString())
			.append("\r\n\r\n")
			.append("Dies kann folgenden Grund haben:")
			.append("\r\n")
			.append("- Die benoetigte Version ist nicht vorhanden: ")
			.append("\r\n")
			.append("   Bitte installieren Sie diese.")
			.append("\r\n\r\n")
			.append("   Kostenlose Bezugsmoeglichkeiten finden Sie unter:")
			.append("\r\n")
			.append("   http://www.vendor-two.example/WebAssistant/professional/de/").append("faq.html").append("#jre")
			.append("\r\n\r\n")
			.append("- Die benoetigte Version ist nicht als Standard definiert.")
			.append("\r\n")
			.append("   Bitte passen Sie die Skript-Datei")
			.append("\r\n")
			.append("   MM3-WebAssistant.bat oder MM3-WebAssistant.sh")
			.append("\r\n")
			.append("   an und benutzen diese.")
			.toString()
		});
	}

	private static boolean isJavaVersionSupported() {
		try {
			// The specification version has a simple numeric form: "1.4" gives major 1 and minor 4
			// and passes, "1.3" fails, and "9" has no dot, giving major 9 and minor 0, which
			// passes.
			String version = System.getProperty("java.specification.version");
			if (version == null) {return false;}
			int major, minor, l = version.indexOf('.');
			if (l != -1) {
				major = Integer.parseInt(version.substring(0, l));
				minor = Integer.parseInt(version.substring(l+1));
			} else {
				major = Integer.parseInt(version);
				minor = 0;
			}
			return (major > 1) || ((major == 1) && (minor >= 4));
		} catch (Exception e) {
			return false;
		}
	}

}
