/*
 * Finds the words of a dictionary inside a document and records where they occur. The constructor
 * loads a word list from ContentManage/key.txt beside the code source, splitting it on commas and
 * line breaks. It then builds a lookup table keyed by first character and registers for document
 * events. searchKeyWords walks the paragraphs of a range, and searchOne matches the shortest
 * listed word at each position while skipping hidden, field-code, autoshape, note and deleted
 * leaves. Hits are kept in start order in offsets and positions up to vSize, and insert, remove
 * and change events reset the searched range.
 */
package emo.wp.funcs.contentmanager;

import emo.doc.model.DocumentEvent;
import emo.doc.model.IDocumentListener;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class ContentManager implements IDocumentListener, IContentManagerHandler {

	/**
	 * Each row is one line of the key file, split on ASCII or full-width commas; getKeys returns a
	 * row's other words for a hit.
	 */
	public String[][] dictionary;

	/**
	 * One array per distinct first character, in ascending order: slot 0 holds the character, then
	 * (row, column) pairs into dictionary sorted by the remaining characters, shorter prefixes
	 * first.
	 */
	public int[][] indexes;

	/**
	 * Entries are {start, end + 1} document offsets of hits, sorted by start; only the first vSize
	 * entries are current, later ones are stale arrays kept for reuse.
	 */
	private Vector offsets;

	/**
	 * Parallel to offsets: the dictionary row and column of the word found at the same index.
	 */
	private Vector positions;

	/**
	 * theStart and theEnd bound the range already searched; -1 means nothing has been searched
	 * since the last reset.
	 */
	private long theStart = -1;

	private long theEnd = -1;

	private int vSize = 0;

	private Document2 doc;

	public ContentManager(Document2 doc) {

		this.doc = doc;

		this.initDictionary();

		this.doc.addDocumentListener(this);
	}

	/**
	 * Keeps index sorted by first character with a word count per character, which later sizes the
	 * index arrays; keys "b", "a", "b" give [{'a',1},{'b',2}].
	 */
	private void addIndex(Vector index, String key) {

		char c = key.charAt(0);
		if (index.size() == 0) {
			index.add(new int[] { c, 1 });
		}
		else {
			for (int i = 0; i < index.size(); i++) {
				int[] o = (int[]) index.get(i);
				if (c == o[0]) {
					o[1]++;
					break;
				}
				else if (c < o[0]) {
					index.insertElementAt(new int[] { c, 1 }, i);
					break;
				}
				else if (i == index.size() - 1) {
					index.add(new int[] { c, 1 });
					break;
				}
			}
		}
	}

	/**
	 * A hit whose start equals an existing entry is dropped, so rescanning a searched span adds
	 * nothing twice.
	 */
	private void addOffsets(long s, long e, int it, int jt) {

		boolean flag = false;
		for (int i = 0; i < vSize; i++) {
			long[] os = (long[]) offsets.get(i);

			if (s < os[0]) {
				vSize++;
				// vSize is raised first so insertV keeps the new entry and trims only one stale
				// tail element.
				insertV(offsets, new long[] { s, e + 1 }, i);
				insertV(positions, new int[] { it, jt }, i);
				flag = true;
				break;
			}
			else if (s == os[0]) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			addVLong(offsets, s, e + 1);
			addVInt(positions, it, jt);
			vSize++;
		}
	}

	/**
	 * Reuses the array at the logical end when one is left over from before a reset, otherwise
	 * appends.
	 */
	private void addVInt(Vector v, int i, int j) {

		if (v.size() > vSize) {
			int[] a = (int[]) v.get(vSize);
			a[0] = i;
			a[1] = j;
		}
		else {
			v.add(new int[] { i, j });
		}
	}

	private void addVLong(Vector v, long i, long j) {

		if (v.size() > vSize) {
			long[] a = (long[]) v.get(vSize);
			a[0] = i;
			a[1] = j;
		}
		else {
			v.add(new long[] { i, j });
		}
	}

	private void clearUp() {

		theStart = -1;
		theEnd = -1;
		vSize = 0;
	}

	private void initDictionary() {

		if (dictionary == null) {
			// The key file is looked up next to the jar or class directory the code was loaded
			// from.
			String path = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
			int t = 0;
			// decode the %20 escapes of the code source path
			int start = path.indexOf("%20");
			Vector v = new Vector();
			while (start >= 0) {
				v.add(start);
				start = path.indexOf("%20", start + 1);
			}

			int size = v.size();
			t = size;
			if (t != 0) {
				// Replacing from the last escape backwards keeps the earlier recorded indexes
				// valid, since each replacement shortens the string by two.
				while (t-- > 0) {
					int n = (Integer) v.get(t);
					path = path.substring(0, n).concat(" ").concat(path.substring(n + 3, path.length()));
				}

			}
			if (path.indexOf('\\') != -1) {
				path = path.replace('\\', File.separatorChar);
			}
			if (path.indexOf('/') != -1) {
				path = path.replace('/', File.separatorChar);
			}
			t = path.lastIndexOf(File.separatorChar);
			if (t != -1) {
				path = path.substring(0, t);
			}
			path = path.concat(File.separator).concat("ContentManage").concat(File.separator).concat("key.txt");

			File file = new File(path);
			if (!file.exists()) {
				return;
			}

			try {
				FileReader fr = new FileReader(file);
				Vector dic = new Vector();
				Vector line = new Vector();
				Vector index = new Vector();
				char[] buf = new char[1];
				StringBuffer word = new StringBuffer();
				while (fr.read(buf) != -1) {
					// A line break ends the current word and, if the line has any words, the row;
					// blank lines add no row.
					if (buf[0] == '\n' || buf[0] == '\r') {
						if (line.size() > 0) {
							if (word.length() > 0) {
								String s = word.toString();
								line.add(s);
								this.addIndex(index, s);
								word.delete(0, word.length());
							}
							String[] words = new String[line.size()];
							line.copyInto(words);
							dic.add(words);
							line.clear();
						}
					}
					else if (buf[0] == ',' || buf[0] == '\uff0c') {
						if (word.length() > 0) {
							String s = word.toString();
							line.add(s);
							this.addIndex(index, s);
							word.delete(0, word.length());
						}
					}
					else {
						word.append(buf[0]);
					}
				}
				if (word.length() > 0) {
					String s = word.toString();
					line.add(s);
					this.addIndex(index, s);
				}
				// Whatever remains after the last line break becomes the final row.
				String[] words = new String[line.size()];
				line.copyInto(words);
				dic.add(words);

				fr.close();

				dictionary = new String[dic.size()][];
				dic.copyInto(dictionary);

				this.makeIndex(index);
			}
			catch (Exception e) {

				// Any read failure leaves both tables null.
				dictionary = null;
				indexes = null;
				return;
			}
		}

		offsets = new Vector();
		positions = new Vector();
	}

	/**
	 * Inserts pair (i, j) into a, which has one free pair for each word not yet placed. Comparison
	 * starts at the second character, since all words here share the first. A key that runs out
	 * first or is smaller at the first difference goes before, so "ab" lands ahead of "abc". The
	 * arraycopy drops only the trailing unused -1 pair.
	 */
	private void insertIndex(int[] a, int i, int j) {

		String key = dictionary[i][j];
		boolean flag = false;
		int t = 1;
		while (t < a.length - 1 && a[t] != -1) {
			String[] words = dictionary[a[t]];
			String word = words[a[t + 1]];
			// entries with the same first character stay sorted by the following characters
			for (int k = 1;; k++) {
				if (k > key.length() - 1) {
					flag = true;
					break;
				}
				else if (k > word.length() - 1) {
					break;
				}
				else if (key.charAt(k) < word.charAt(k)) {
					flag = true;
					break;
				}
				else if (key.charAt(k) > word.charAt(k)) {
					break;
				}
			}
			if (flag) {

				System.arraycopy(a, t, a, t + 2, a.length - t - 2);
				a[t] = i;
				a[t + 1] = j;
				break;
			}
			t += 2;
		}
		if (!flag) {
			a[t] = i;
			a[t + 1] = j;
		}
	}

	private void insertV(Vector v, Object o, int index) {

		v.insertElementAt(o, index);

		if (v.size() > vSize) {
			v.setSize(v.size() - 1);
		}
	}

	private void makeIndex(Vector index) {

		Vector dic = new Vector(index.size());
		for (int i = 0, length = index.size(); i < length; i++) {
			int[] o = (int[]) index.get(i);
			int t = o[1];
			// Two slots per word plus the character slot; -1 marks a free pair.
			int[] a = new int[t * 2 + 1];
			a[0] = o[0];
			for (int k = 1; k < a.length; k++) {
				a[k] = -1;
			}
			dic.add(a);
		}
		// Rows go in from last to first and an equal word is placed before its twin, so among
		// equal words the earlier row ends up first.
		for (int i = dictionary.length - 1; i >= 0; i--) {
			String[] temp = dictionary[i];
			for (int j = 0, length = temp.length; j < length; j++) {
				char c = temp[j].charAt(0);
				for (int k = 0; k < dic.size(); k++) {
					int[] a = (int[]) dic.get(k);
					if (c == a[0]) {
						this.insertIndex(a, i, j);
					}
				}
			}
		}

		indexes = new int[dic.size()][];
		dic.copyInto(indexes);
	}

	private void searchIt(String text, long s, Paragraph cel, long cs) {

		if (text == null || text.length() == 0) {
			return;
		}
		char[] txtArr = text.toCharArray();

		long start = cel.getStartOffset(doc);
		// i is the offset of s in the paragraph text; each searchOne result moves it past a hit, a
		// skipped leaf or one character until the position passes cs.
		int i = (int) (s - start);

		while (i < txtArr.length) {

			int length = searchOne(txtArr, i, start, cel);
			i += length;
			if (i + start > cs) {
				break;
			}
		}
	}

	/**
	 * Returns how far to advance: the leaf length for a non-body leaf, the word length on a hit,
	 * the rest of the text when no leaf exists, else 1.
	 */
	private int searchOne(char[] txtArr, int i, long start, Paragraph cel) {

		char c = txtArr[i];
		int keyLength;
		// the leaf may not exist; check for it
		Paragraph cur = doc.getLeaf(start + i);
		if (cur == null) {
			return txtArr.length - i;
		}

		//非正文元素跳过 (choice: an object leaf is an autoshape leaf, isAutoshapeElement)
		if (WpTextUtils.isHiddenLeaf(cur, doc) || WpTextUtils.isFieldCodeLeaf(cur, doc) || WpTextUtils.isAutoshapeElement(cur, doc) || WpTextUtils.isNoteTextNode(cur, doc) || WpTextUtils.isDeletedLeaf(cur, doc)) {
			return (int) cur.getLength(doc);
		}
		// indexes is sorted by character, so the loop stops once it passes c.
		for (int m = 0; m < indexes.length; m++) {
			int[] o = indexes[m];
			if (o[0] == c) {
				// [a, b] is the window of candidate pairs still matching the first keyLength
				// characters; each round narrows it to the first and last candidates matching the
				// next character.
				int a = 1;
				int b = o.length - 1;
				keyLength = 0;
				while (keyLength < txtArr.length - i) {
					int r = a;
					boolean f = false;
					int last = b;
					for (int z = a; z <= b; z += 2) {
						String word = dictionary[o[z]][o[z + 1]];
						if (keyLength < word.length()) {
							if (word.charAt(keyLength) == txtArr[keyLength + i]) {
								// Shorter words sort first, so the first word to end here is the
								// shortest match: with "ab" and "abc" listed, text "abcd" matches
								// "ab" and returns 2.
								if (keyLength == word.length() - 1) {
									long end = keyLength + i + start;
									start = end - (word.length()) + 1;
									// The hit is rejected, advancing by 1, if any leaf inside it
									// is a non-body leaf.
									for (long k = start; k < end;) {
										Paragraph cel2 = doc.getLeaf(k);
										if (cel2 == null) {
											break;
										}
										//非正文元素跳过
										if (WpTextUtils.isHiddenLeaf(cel2, doc) || WpTextUtils.isFieldCodeLeaf(cel2, doc) || WpTextUtils.isAutoshapeElement(cel2, doc) || WpTextUtils.isNoteTextNode(cel2, doc) || WpTextUtils.isDeletedLeaf(cel2, doc)) {
											return 1;
										}
										k = k + cel2.getLength(doc);
									}

									addOffsets(start, end, o[z], o[z + 1]);
									return word.length();
								}
								else if (!f) {
									r = z;
									f = true;
								}
								last = z;
							}
							else if (txtArr[keyLength + i] < word.charAt(keyLength)) {
								break;
							}
						}
					}
					if (!f) {
						break;
					}
					a = r;
					b = last;
					keyLength++;
				}
			}
			else if (c < o[0]) {
				break;
			}
		}
		return 1;
	}

	/**
	 * Insert, remove and change events reset the range and hit count; the vectors keep their
	 * arrays for reuse.
	 */
	public void changedUpdate(DocumentEvent evt) {

		this.clearUp();
	}

	public void dispose() {

		dictionary = null;
		indexes = null;
		offsets = null;
		positions = null;
		doc = null;
		theStart = -1;
		theEnd = -1;
		vSize = 0;
	}

	public Document2 getDocument() {

		return doc;
	}

	public long getEnd() {

		return theEnd;
	}

	public int getHandlerType() {

		return 19;
	}

	/**
	 * Returns the other words of hit i's dictionary row, leaving out the matched word.
	 */
	public String[] getKeys(int i) {

		int[] a = (int[]) positions.get(i);
		int x = a[0];
		int y = a[1];
		String[] words = new String[dictionary[x].length - 1];
		for (int z = 0, k = 0; z < dictionary[x].length; z++) {
			if (z != y) {
				words[k++] = dictionary[x][z];
			}
		}
		return words;
	}

	/**
	 * Only the first getSize() entries are current.
	 */
	public Vector getOffsets() {

		return offsets;
	}

	public int getSize() {

		return vSize;
	}

	public long getStart() {

		return theStart;
	}

	public void insertUpdate(DocumentEvent evt) {

		this.clearUp();
	}

	public void removeUpdate(DocumentEvent evt) {

		this.clearUp();
	}

	/**
	 * A range already inside [theStart, theEnd] is not searched again. Otherwise, with at most 66
	 * hits, the range grows to cover the request and scanning resumes at theEnd, or at s if s lies
	 * before theStart. With more hits, the results are dropped and only the request is searched.
	 * Example: with range [100, 200], s = 150 and length = 100, the range becomes [100, 250] and
	 * scanning starts at 200.
	 */
	public void searchKeyWords(long s, long length) {

		long cs = s + length;
		long ts;
		if (theStart != -1) {
			if (!(s >= theStart && s <= theEnd && cs >= theStart && cs <= theEnd)) {

				if (vSize <= 66) {
					ts = s < theStart ? s : this.theEnd;
					long e = cs <= theEnd ? theStart : cs;
					theStart = Math.min(ts, theStart);
					theEnd = Math.max(e, theEnd);
				}
				else {
					vSize = 0;
					theStart = s;
					theEnd = cs;
					ts = s;
				}
			}
			else {
				return;
			}
		}
		else {
			theStart = s;
			theEnd = cs;
			ts = s;
		}
		do {
			Paragraph cel = doc.getParagraph(ts);
			if (cel == null) {
				return;
			}
			else {
				long start = cel.getStartOffset(doc);
				// The paragraph straddling s is scanned from s, any other from its start, with
				// theEnd as the limit.
				searchIt(doc.getTextString(start, cel.getLength(doc)), start < s && cel.getEndOffset(doc) > s ? s : start, cel, this.theEnd);
				ts = cel.getEndOffset(doc);
				// Stops once a paragraph ends at or past theEnd, or at the end of the last
				// section.
				if (ts >= theEnd) {
					return;
				}
			}
		} while (ts < doc.getSectionElement(doc.getSectionCount() - 1).getEndOffset(doc));
	}

	public void updateStructure(DocumentEvent evt) {
	}
}
