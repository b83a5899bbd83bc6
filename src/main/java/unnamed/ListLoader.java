/*
 * Builds a stop-word set and a short-word set from files in a directory and answers whether a word
 * is allowed. A word shorter than level is allowed only if a short-word file lists it. A longer
 * word is blocked if a stop-word file lists it, unless a short-word file also lists it. load reads
 * stop words before short words, because the short-word pass removes entries from the stop set.
 * Each file's first line must name its charset, which openReader checks.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Loads the word lists stored in a directory.
 */
public class ListLoader {

	public File dir;

	public HashSet stopWords, shortWords;

	public java.text.Collator collator;

	public WordFilter filter;

	/**
	 * -1 matches no level the constructor passes, so the first load always builds the sets.
	 */
	public int level = -1;

	public ListLoader(File dir) {

		this.filter = null;
		this.dir    = dir;
		collator = java.text.Collator.getInstance();
		// SECONDARY strength makes the sort ignore case differences but keep accent differences.
		collator.setStrength(java.text.Collator.SECONDARY);
		SearchConfigWriter.writeDefaultLists(dir);
		load(2, null);
	}

	public final void load(int level, WordFilter filter) {

		// The filter is compared by identity, so an equal but distinct filter object still
		// triggers a reload.
		if (level != this.level || this.filter != filter) {

			this.level = level;
			this.filter = filter;
			stopWords = new HashSet();
			shortWords = new HashSet();

			readStopWords();
			readShortWords();
		}
	}

	private final void readShortWords() {

		String names[] = dir.list(new PositiveFileFilter(this));
		int size;

		// A null listing, as for a missing directory, or no matching files, logs an error and
		// leaves the set empty.
		if (names == null || (size = names.length) == 0) {

			Log.error(
				Messages.text(42));

			return;
		}
		Log.printHeader(Messages.text(56));

		// Files are processed from the last listed name to the first.
		while (size-- > 0) {

			java.io.BufferedReader br = null;
			try {
				br = openReader(names[size]);
				WordEntry word;
				String line;

				while ((line = br.readLine()) != null) {

					if ((word = parseLine(line)) != null) {

						if (filter != null) {
							word = filter.filter(word);
						}
						// Length is tested after filtering here; readStopWords tests it before
						// filtering.
						if (word.letters < level) {

							shortWords.add(word.word);
						}
						else {

							if (stopWords.contains(word.word)) {

								stopWords.remove(word.word);
							}
						}
					}
				}
				Log.printItem(names[size]);
			}
			catch (Exception e) {

				// A failing file is logged and skipped, but words read from it before the failure
				// stay in the set.
				Log.error(
				 new StringBuffer().
				 append(Messages.text(461)).
				 append(names[size]).toString(), e);
			}
			finally {

				try { if (br != null) br.close(); } catch (Exception e) { }
			}
		}
		Log.print("\n");
	}

	/**
	 * If the first line reads ISO-8859-1, the reader is returned after that line. Otherwise the
	 * file is reopened in the named charset, and its first line must decode to the same name, or
	 * the stream is closed and an exception is thrown. An empty file also throws.
	 */
	private final java.io.BufferedReader openReader(String fileName) throws Exception {

		java.io.File file = new java.io.File(dir, fileName);
		java.io.BufferedReader br =
			new java.io.BufferedReader(
				new java.io.InputStreamReader(
					new java.io.FileInputStream(file), "ISO-8859-1"));

		String line; //auf metadaten pruefen
		String header;
		if ((line = br.readLine()) != null) {

			header = line.trim();

			if (!"ISO-8859-1".equals(header)) { //keep going

				br.close();
				br = new java.io.BufferedReader(
						 new java.io.InputStreamReader(
							 new java.io.FileInputStream(file), header));

				if ((line = br.readLine()) != null && header.equals(line.trim())) {

					return br;
				}
			}
			else { //take it

				return br;
			}
		}
		br.close();
		throw new Exception("unknow encoding");
	}

	private final void readStopWords() {

		String names[] = dir.list(new Messages(this));
		int size;

		if (names == null || (size = names.length) == 0) {

			Log.error(
				Messages.text(145));

			return;
		}
		Log.printHeader(Messages.text(552));

		while (size-- > 0) {

			java.io.BufferedReader br = null;
			try {
				br = openReader(names[size]);
				WordEntry word;
				String line;

				while ((line = br.readLine()) != null) {

					if ((word = parseLine(line)) != null) {

						if (word.letters >= level) {

							if (filter != null) {
								word = filter.filter(word);
							}
							stopWords.add(word.word);
						}
					}
				}
				Log.printItem(names[size]);
			}
			catch (Exception e) {

				Log.error(
				 new StringBuffer().
				 append(Messages.text(461)).
				 append(names[size]).toString(), e);
			}
			finally {

				try { if (br != null) br.close(); } catch (Exception e) { }
			}
		}
		Log.print("\n");
	}

	private final WordEntry parseLine(String line) {

		// Blank lines and lines starting with # are skipped; otherwise only the first word from
		// the tokenizer is taken.
		if (line != null && (line = line.trim()).length() > 0 &&
			line.charAt(0) != '#') {

			return new WordTokenizer(line).nextWord();
		}
		return null;
	}

	public final boolean isAllowed(WordEntry entry) {

		if (entry == null) {

			return false;
		}
		// With level 2, a one-letter word is allowed only if listed as a short word, and a longer
		// word is allowed unless it is a stop word.
		if (entry.letters < level) {

			return shortWords.contains(entry.word);
		}
		return !stopWords.contains(entry.word);
	}

	public final String getStopWordList() {

		return joinSorted(stopWords);
	}

	public final String getShortWordList() {

		return joinSorted(shortWords);
	}

	/**
	 * Copies the set into an array, sorts it with the collator and ends each word with a newline.
	 * An empty set gives an empty string.
	 */
	private final String joinSorted(Set set) {

		int i, size = set.size();
		String []keys = new String[size];
		Iterator it = set.iterator();

		for (i = 0; i < size; ++i) {
			keys[i] = (String)it.next();
		}
		Arrays.sort(keys, collator);

		StringBuffer sb = new StringBuffer(10 * size);
		for (i = 0; i < size; ++i) {
			sb.append(keys[i]).append('\n');
		}
		return sb.toString();
	}
}
