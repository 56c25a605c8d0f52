package emo.commonkit.spell.engine.tokenizer;

import emo.commonkit.spell.check.WordLists;
import emo.commonkit.spell.tokenizer.Tokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The spell lexicon: the words of the dictionary files in one folder (one word a line, in UTF-8),
 * the check options (bits, see setOption) and the scan that finds the next word it does not know.
 */
public class LayoutContext {
	/** What check returns when the text has no more words. */
	public static final int END_OF_TEXT = 8;
	/** What check returns for a word that the lexicon does not know. */
	public static final int UNKNOWN_WORD = 1;

	private final Set<String> words = new HashSet<String>();
	private int options;
	private boolean failed;

	/** Loads every file of the folder dictPath as a word list. */
	public LayoutContext(String dictPath) {
		File dir = dictPath != null ? new File(dictPath) : null;
		File[] files = dir != null && dir.isDirectory() ? dir.listFiles() : null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					load(f);
				}
			}
		}
		failed = words.isEmpty();
	}

	private void load(File f) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && line.charAt(0) != '#') {
					words.add(line.toLowerCase(Locale.ROOT));
				}
			}
		} catch (IOException e) {
			// An unreadable file adds no words.
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/** True when no word could be loaded: the lexicon cannot check. */
	public boolean loadFailed() {
		return failed;
	}

	/** Turns the option bits of mask on or off. */
	public void setOption(int mask, boolean on) {
		if (on) {
			options |= mask;
		} else {
			options &= ~mask;
		}
	}

	/** Whether all the option bits of mask are on. */
	public boolean getOption(int mask) {
		return (options & mask) == mask;
	}

	/** Whether the lexicon, or the shared list of known words, has the word. */
	public boolean contains(String word) {
		return word != null && (words.contains(word.toLowerCase(Locale.ROOT)) || WordLists.isKnown(word));
	}

	/**
	 * Moves the tokenizer to the next word that the lexicon does not know and returns
	 * UNKNOWN_WORD with the tokenizer left on that word and the word in buffer; returns END_OF_TEXT
	 * when no such word is left. Tokens without a letter (numbers, punctuation) are not checked.
	 */
	public int check(Tokenizer tokenizer, StringBuffer buffer) {
		try {
			while (tokenizer.hasMoreElements()) {
				String token = tokenizer.nextToken();
				if (token != null && hasLetter(token) && !contains(token)) {
					if (buffer != null) {
						buffer.setLength(0);
						buffer.append(token);
					}
					return UNKNOWN_WORD;
				}
				tokenizer.nextWord();
			}
		} catch (NoSuchElementException e) {
			// the text ends
		}
		return END_OF_TEXT;
	}

	private static boolean hasLetter(String token) {
		for (int i = 0; i < token.length(); i++) {
			if (Character.isLetter(token.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
