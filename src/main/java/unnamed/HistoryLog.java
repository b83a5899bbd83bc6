/*
 * Records browsing history in files under the history directory of the data folder and renders
 * those files as HTML pages. The "online" and "message" logs are line-based, and the first
 * character of each line tags it: d for a date header, u for a URL, t for a title, f for an error,
 * b for the browser request and s for the server response. offline.db instead holds HTTP-like
 * request records (request line, optional referer and content-length headers, blank line, raw
 * body), which buildOfflineHtml and readOfflineEntry parse back through readRecord. The logging
 * methods are synchronized, so appends made through one instance do not interleave.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class HistoryLog {
	public MainWindow logger;
	public Settings settings;

	/**
	 * A failure to create the directory is only reported, and ensureLogFile then writes a fresh
	 * date header to each enabled log, so each construction starts a new dated section.
	 */
	public HistoryLog(MainWindow logger) {
		this.logger = logger;
		settings = AppState.settings;
		File dir = new File(AppState.dataDir, ConfigPaths.historyDir);
		try {dir.mkdirs();}
		catch (Exception e) {
			logger.appendErrorLog(
				Messages.text(555) + dir + " " + e + '\n');
		}
		ensureLogFile("online");
		ensureLogFile("message");
	}

	public synchronized void logOfflineRequest(HttpSession session) {
		writeRequest(session.request, "offline.db");
	}

	public synchronized void logMessage(HttpSession session, String message) {
		if (settings.messageLogging) {
			StringBuffer sb = new StringBuffer(500);
			sb.append('u').append(session.target.getUrl()).append('\n');
			if (message != null)
				sb.append('f').append(message).append('\n');
			HttpMessage req = session.request;
			if (req != null) {
				sb.append('b');
				req.appendTo(sb);
				sb.append('\n');
				HttpMessage response = session.response;
				if (response != null) {
					sb.append('s');
					response.appendTo(sb);
					sb.append('\n');
				} else sb.append("sno response\n");
			} else sb.append("bServer not found\ns\n");
			appendToFile("message", sb.toString(), session);
		}
	}

	/**
	 * The 't' line is written even when the title is empty, so each URL in the online log is
	 * followed by a title line.
	 */
	public synchronized void logOnlineText(
		HttpSession session, String title) {
		StringBuffer sb = new StringBuffer(200);
		sb.append('u').append(session.target.getUrl()).append("\nt");
		if (title.length() > 0) sb.append(title);
		sb.append('\n');
		appendToFile("online", sb.toString(), session);
	}

	public synchronized void logOfflineText(
		HttpSession session, String url) {
		appendRecord("offline.db", "GET ", url, null, null);
	}

	/**
	 * Lists each offline record as a link that carries its byte offset in offline.db, the same
	 * value readOfflineEntry later takes as position; the loop ends only when readRecord throws at
	 * the end of the file, and the catch then closes the reader.
	 */
	public String buildOfflineHtml() throws Exception {
		StringBuffer html = new StringBuffer(10000);
		Messages.startPage(html, 1);
		File db = new File(AppState.dataDir, ConfigPaths.historyDir + "offline.db");
		if (db.isFile()) {
			LineReader reader = new LineReader(db);
			try {
				// reads records until the end of the file raises an exception
				for (;;) {
					// The offset is taken before the read so that the link points at the record's
					// first line.
					long pos = reader.getPosition();
					HttpRequest req = readRecord(reader);
					RequestTarget url = req.getUrl();
					html.append("<a href=http://history.example/WebAssistant/history/offline?").append(pos).append('>').append(escapeHtml(String.valueOf(url))).append("</a><br>");
					String ref = req.getHeaderValue("referer");
					if (ref != null)
						html.append("referer: ").append(escapeHtml(ref)).append("<br>");
					byte[] content = url.getBody();
					if (content != null)
						html.append("POST: ").append(escapeHtml(new String(content)))
							.append("<br>");
				}
			} catch (Exception ignored) {
				if (reader != null) reader.close();
			}
		}
		html.append("</div><br><br>");
		Messages.writeFooter(html);
		return html.toString();
	}

	/**
	 * Negative positions, and positions with fewer than 18 bytes after them, return null without
	 * opening the file; any read failure also gives null.
	 */
	public HttpRequest readOfflineEntry(int position) throws Exception {
		if (position < 0) return null;
		File db = new File(AppState.dataDir, ConfigPaths.historyDir + "offline.db");
		if (!db.isFile() || db.length() < position + 18) return null;
		try {
			LineReader reader = new LineReader(db, position);
			HttpRequest req = readRecord(reader);
			reader.close();
			return req;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Messages.startPage writes the page head and names the log file for this view. In view 2 the
	 * URL's nobr is left open, so the following 't' line adds " - title" on the same row and
	 * closes it. Read errors silently end the listing.
	 */
	public String buildHistoryHtml(int view) {
		StringBuffer html = new StringBuffer(10000);
		String filename = Messages.startPage(html, view);
		File file = new File(AppState.dataDir, ConfigPaths.historyDir + filename);
		if (file.isFile()) {
			try {
				BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(file)));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0) {
						char type = line.charAt(0);
						// The text is escaped before use, both in the href and in the link text.
						line = escapeHtml(line.substring(1));
						if (type == 'd')
							html.append("<nobr><h1>").append(line)
								.append("</h1></nobr>\n");
						else if (type == 'u') {
							html.append("<nobr><a href='")
								.append(line).append("'>").append(line)
								.append("</a>");
							if (view != 2) html.append("</nobr><br>\n");
						} else if (type == 't')
							html.append(" - ").append(line)
								.append("</nobr><br>\n");
						else if (type == 'f')
							html.append(
								"<table border=0 cellpadding=0 cellspacing=0>\n"
									+ "<tr><td valign=top>Error: </td><td nowrap>")
								.append(line).append("</td></tr>\n");
						else if (type == 'b')
							html.append(
								"<tr><td valign=top>Browser:</td><td nowrap>")
								.append(breakLines(line)).append("</td></tr>\n");
						else if (type == 's')
							html.append(
								"<tr><td valign=top>Server: </td><td nowrap>")
								.append(breakLines(line)).append("</td></tr></table>\n");
					}
				}
				reader.close();
			} catch (Exception e) {
			}
		}
		html.append("</div>");
		Messages.writeFooter(html);
		return html.toString();
	}

	/**
	 * Cuts the last three characters from page (for example, "offline.db" gives "offline"), so a
	 * shorter string throws. The online and message logs are deleted and then get a new header if
	 * their logging is enabled, while offline.db is only deleted.
	 */
	public final String clearHistory(String page) {
		final String offline = "offline";
		String key = page.substring(0, page.length() - 3);
		File file;
		if (offline.equals(key)) {
			file = new File(AppState.dataDir, ConfigPaths.historyDir + offline + ".db");
			file.delete();
		} else if ("online".equals(key) || "message".equals(key)) {
			file = new File(AppState.dataDir, ConfigPaths.historyDir + key);
			file.delete();
			ensureLogFile(key);
		}
		return "http://history.example/WebAssistant/history/" + key + ".html";
	}

	// the message log stores requests and responses with <br> between the lines (HttpMessage.appendTo)
	private static String breakLines(String escaped) {
		// After escapeHtml, each stored "<br>" has become the ten-character "&lt;br&gt;", hence
		// the step of 10, and is turned back into a real line break here.
		StringBuffer sb = new StringBuffer(escaped.length());
		int pos = 0, next;
		while ((next = escaped.indexOf("&lt;br&gt;", pos)) != -1) {
			sb.append(escaped.substring(pos, next)).append("<br>");
			pos = next + 10;
		}
		return sb.append(escaped.substring(pos)).toString();
	}

	/**
	 * Escapes both quote kinds as well, because the result also goes into single-quoted href
	 * attributes.
	 */
	static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The method codes come from HttpRequest.getMethod, and the referer and body are taken from
	 * the request and its URL.
	 */
	private void writeRequest(HttpRequest req, String filename) {
		int type = req.getMethod();
		// only GET (1) and POST (2) requests are recorded
		if (type != 1 && type != 2) return;
		RequestTarget url = req.getUrl();
		String ref = req.getHeaderValue("referer");
		byte[] body = url.getBody();
		appendRecord(
			"offline.db",
			type == 1 ? "GET " : "POST ",
			url.toString(),
			ref, body);
	}

	private void appendRecord(
		String file, String cmd, String location, String ref, byte[] body) {
		StringBuffer hdr = new StringBuffer(200)
			.append(cmd).append(location).append('\n');
		if (ref != null)
			hdr.append("referer:").append(ref).append('\n');
		if (body != null) {
			int length = body.length;
			if (length > 0)
				hdr.append("content-length:").append(length).append('\n');
			else body = null;
		}
		hdr.append('\n');
		String what = hdr.toString();
		byte[] out;
		try {out = what.getBytes("US-ASCII");}
		catch (Exception ignored) {out = what.getBytes();}
		try {
			FileOutputStream fos = new FileOutputStream(
				new File(AppState.dataDir, ConfigPaths.historyDir + file), true
			);
			fos.write(out);
			if (body != null) fos.write(body);
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Method 0 means the first line is not a usable request. Header lines are read until readLine
	 * returns null, and then exactly content-length bytes are read as the body; a missing header
	 * (default -1) means no body.
	 */
	private HttpRequest readRecord(LineReader reader) throws Exception {
		String line;
		line = reader.readLine();
		if (line == null) throw new Exception();
		HttpRequest req = new HttpRequest(line);
		if (req.getMethod() == 0) throw new Exception();
		while ((line = reader.readLine()) != null)
			req.addHeaderLine(line);
		int len = req.getIntHeader("content-length", -1);
		if (len >= 0) {
			byte[] body = new byte[len];
			reader.readBytes(body, len);
			req.setBody(body, false);
		}
		return req;
	}

	/**
	 * Names other than "online" and "message" are ignored, as are logs whose setting is off.
	 */
	public final void ensureLogFile(String file) {
		if (("online".equals(file) && settings.onlineLogging)
			|| ("message".equals(file) && settings.messageLogging))
			writeHeader(file);
	}

	/**
	 * The directory is created again in case it was removed, and the trailing CR is harmless
	 * because buildHistoryHtml trims each line.
	 */
	private void writeHeader(String file) {
		try {
			new File(AppState.dataDir, ConfigPaths.historyDir).mkdirs();
			FileWriter writer = new FileWriter(
				new File(AppState.dataDir, ConfigPaths.historyDir + file), true);
			StringBuffer header = new StringBuffer(50)
				.append('d').append(AppState.timestamp()).append("\r\n");
			writer.write(header.toString());
			writer.close();
		} catch (Exception e) {
			logger.appendErrorLog(
				Messages.text(213) + file + " " + e + '\n');
		}
	}

	/**
	 * Failures are reported to the session's event log instead of the main window's error log.
	 */
	private void appendToFile(String file, String text, HttpSession session) {
		try {
			FileWriter writer = new FileWriter(
				new File(AppState.dataDir, ConfigPaths.historyDir + file), true);
			writer.write(text);
			writer.close();
		} catch (Exception ignored) {
			session.logEvent("",
				Messages.text(191) + file);
		}
	}
}
