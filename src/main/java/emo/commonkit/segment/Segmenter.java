/*
 * Finds suspected misspellings in a text in two passes. segment sanitizes the text, splits it into
 * words and tags each word with a character position. buildTerms then walks those positions,
 * trying in fixed order a correction-dictionary match, a four-character code match, a listed
 * single character and a two-character code match, and emits Term objects with suggestions. Code
 * data and name counts come from the shared ControlUtil.segmenter. Code matches are added to
 * corrections, so later calls on this instance find them in the first stage.
 */
package emo.commonkit.segment;

import emo.commonkit.CharCodes;
import emo.commonkit.dict.CorrectionDict;
import emo.commonkit.dict.DictFiles;
import emo.commonkit.dict.WordList;
import emo.commonkit.segment2.CharUtil;
import emo.commonkit.segment2.WordItem;
import emo.commonkit.segment2.WordSplitter;
import emo.commonkit.spell.check.SpellCheckThread;
import app.wp.control.ControlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分词器
 * 
 */
public class Segmenter {

	// 纠错词典
	private CorrectionDict corrections = new CorrectionDict();
	/**
	 * Holds the stopword list from stopwords.dic and the single-character map from sing.dic.
	 */
	private WordList wordLists = new WordList();
	/**
	 * Words that are never flagged. After the constructor it is non-null, because loadCustomWords
	 * always gets a list.
	 */
	private ArrayList<String> customWords;

	/**
	 * 分词各类词典加载
	 * 
	 * @param path
	 *            词库所在文件路径
	 */

	public Segmenter(String path) {

		// 加载更正词库
		corrections.load(path + "wrong_right.dic");
		// 加载停止词库
		wordLists.load(path + "stopwords.dic", false);
		// 单字词库加载
		wordLists.load(path + "sing.dic", true);
		// 加载自定义词库
		loadCustomWords();
	}

	public ArrayList<Term> segment(String text) {
		// Stays null for empty text, text made only of commas, or text yielding no Chinese words.
		ArrayList<Term> result = null;
		// 文本只由逗号组成时不做检查
		boolean isTextValid = false;
		String cleanedText = SpellCheckThread.sanitize(text);
		int len = cleanedText.length();
		char[] chars = cleanedText.toCharArray();
		for (int i = 0; i < len; i++) {
			if (chars[i] != ',') {
				isTextValid = true;
				break;
			}
		}
		if (isTextValid) {
			// 分词语序
			ArrayList<WordItem> orders = new ArrayList<WordItem>();
			// 分词

			WordSplitter rwancxpServ = new WordSplitter(cleanedText);
			ArrayList<String> serwordv = rwancxpServ.getWords();

			// Created lazily and shared through a static field. buildTerms reads it without a
			// check, so it must already exist when buildTerms is called.
			if (ControlUtil.segmenter == null) {
				ControlUtil.segmenter = new emo.commonkit.segment2.Segmenter();
			}
			ArrayList<WordItem> data = new ArrayList<WordItem>();
			int curIndex = 0;
			int count = serwordv.size();
			for (int i = 0; i < count; i++) {
				String string = serwordv.get(i);
				// A comma piece counts as one position.
				if (string.equals(",")) {
					curIndex++;
					continue;
				}
				ArrayList<String> strv = CharUtil.segment(string);
				int strvSize = strv==null?0:strv.size();
				for (int j = 0; j < strvSize; j++) {
					String word = strv.get(j);
					data.clear();
					if (CharUtil.isChineseWord(word.substring(0, 1))) {
						data = ControlUtil.segmenter.segment(word);
						int w_count = data.size();
						int kindCount = 0;
						for (int w = 0; w < w_count; w++) {
							// Each item's flag is shifted by the running position, and the
							// position then advances by the sum of the items' getKind values.
							// buildTerms treats these flags as character positions.
							data.get(w).setFlag(
									data.get(w).getFlag() + curIndex);
							orders.add(data.get(w));
							kindCount += data.get(w).getKind();
						}
						curIndex += kindCount;
					} else {
						// A sub-word not starting with a Chinese character advances the position
						// by one.
						curIndex++;
					}
				}
			}

			int orderSize = orders.size();
			if (orderSize >= 1) {
				result = buildTerms(text, orders);
			} else {
				result = null;
			}
		}
		return result;
	}

	public ArrayList<Term> buildTerms(String text, ArrayList<WordItem> wordOrder) {
		// 未纠正的词
		HashMap<Integer, String> wrongWords = new HashMap<Integer, String>();
		ArrayList<Term> Tokens = new ArrayList<Term>();
		int wlength = 0;

		int size = wordOrder.size();
		// Walking backwards means that when two items share a flag, the earlier item is put last
		// and wins.
		for (int i = size - 1; i >= 0; i--) {
			if (wordOrder.get(i).getText().length() > 0) {
				wrongWords.put(wordOrder.get(i).getFlag(), wordOrder.get(i)
						.getText());
			}
		}

		// If no correction file was loaded this is 0, and the first stage then tries only the
		// single word at i.
		int maxEngWord = corrections.getMaxLength();

		HashMap<String, String> wordsM = null;
		String temp = "", Aword = "";
		boolean done = false;

		wordsM = ControlUtil.segmenter.getDictionary().getEncodedWords();

		ArrayList<String> sing = this.wordLists.getWords();

		String[] wordsPl = null;
		HashMap<String, Integer> nameFreMap = ControlUtil.segmenter
				.getDictionary().getNameFrequencies();
		int textLen = text.length();
		int i = 0;
		while (i < textLen) {
			done = false;
			// Positions where no word starts are passed one at a time.
			if (wrongWords.get(i) == null) {
				i++;
			} else {
				// 查找纠错词库中的词
				Aword = wrongWords.get(i);
				temp = "";
				int temp_i = i;
				// Example: with "A" at 3, "BC" at 4 and a limit of 3, the loop tries "A", then
				// "ABC". The length test comes before appending, so the last word can push the
				// candidate past the limit.
				while (temp_i < text.length() && temp.length() <= maxEngWord) {
					if (wrongWords.get(temp_i) == null
							|| wrongWords.get(temp_i).length() < 1) {
						break;
					}
					Aword = wrongWords.get(temp_i);
					temp = temp + Aword;
					// Custom words are never flagged even when the correction dictionary lists
					// them.
					if (corrections.contains(temp)
							&& !customWords.contains(temp)) {
						Term term = new Term();
						String[] wordvs = corrections.getCorrectionWords(temp);
						term.set(i, i + temp.length(), temp, wordvs, 1);
						Tokens.add(term);
						i += temp.length();
						done = true;
						break;
					}
					temp_i += Aword.length();
				}
				if (!done && wordsM != null) {
					// 词序提取
					Aword = wrongWords.get(i);
					// 词组长度
					wlength = Aword.length();
					// 按四字词的编码查找
					if (Aword != null && wlength < 4) {
						// The four-character stage runs only when the word at i is shorter than
						// four characters. Consecutive words are joined until they total exactly
						// four, and a word that would pass four stops the search.
						temp = "";
						String wcode = "";
						temp_i = i;
						int wlen = 0;
						while (wlen < 5) {
							if (wrongWords.get(temp_i) == null) {
								break;
							}

							String wsins = wrongWords.get(temp_i);
							if (wsins.length() < 1) {
								break;
							}

							wlen += wsins.length();
							if (wlen > 4) {
								break;
							}
							Aword = wrongWords.get(temp_i);
							temp = temp + Aword;

							// Example: with "AB" at 7 and "CD" at 9, the second pass makes "ABCD"
							// and builds its key in the same format as Lexicon.addLine.
							if (temp.length() == 4) {
								int temlen = temp.length();
								for (int w = 0; w < temlen; w++) {
									wcode += CharCodes.codeOf(temp.charAt(w)) +"|";
								}
							}
							String correctWords = wordsM.get(wcode);
							if (wlen == 4 && wordsM.containsKey(wcode)
									&& correctWords != null) {
								// No suggestion is made when the stored value is exactly the
								// candidate itself.
								if (!correctWords.equals(temp)
										&& !customWords.contains(temp)) {

									// The first correction recorded for the candidate is kept, and
									// a later first-stage lookup of the same text will hit it.
									corrections.addCorrection(temp,
											correctWords);

									Term term = new Term();
									wordsPl = new String[1];
									// The whole stored value, commas included, becomes a single
									// suggestion here.
									wordsPl[0] = correctWords;
									term.set(i, i + temp.length(), temp,
											wordsPl, 1);
									Tokens.add(term);
									i += temp.length();
									done = true;
									break;
								}

							}
							temp_i += wsins.length();
						}
					} else {
						temp = "";
					}
				}

				if (!done) {
					// A one-character Chinese word found in the sing.dic map is flagged with no
					// suggestions.
					Aword = wrongWords.get(i);
					// 词组长度
					if (Aword != null && Aword.length() == 1) {
						if (CharUtil.isChineseWord(Aword) && !customWords.contains(temp) && wordLists.contains(Aword)) {
							Term term = new Term();
							term.set(i, i + Aword.length(), Aword, null, 1);
							Tokens.add(term);
							i += Aword.length();
							done = true;
						}
						
					}
				}

				if (!done && wordsM != null) {
					// 按两字词的编码查找
					Aword = wrongWords.get(i);
					// 词组长度
					wlength = Aword.length();
					// The two-character stage runs only for a one-character word at i. temp holds
					// the previous word and words holds the current one.
					String CheckWord = "";
					String wcode = "";
					String words = "";
					temp_i = i;
					int wlen = 0;
					if (Aword != null && wlength < 2) {
						// 上一个词
						temp = "";
						// Example: with one-character words P at 10 and Q at 11, the first pass
						// sets CheckWord to "P" and moves on. The second pass makes "PQ" and
						// builds its key. A stored value of "PR,SQ" yields suggestions PR and SQ
						// and a Term spanning 10 to 12.
						while (wlen < 3) {
							if (wrongWords.get(temp_i) == null) {
								break;
							}
							String wsins = wrongWords.get(temp_i);
							if (wsins.length() < 1) {
								break;
							}
							wlen += wsins.length();
							if (wlen >= 3) {
								break;
							}
							Aword = wrongWords.get(temp_i);
							CheckWord += Aword;

							words = wrongWords.get(temp_i);

							if (words != null && words.length() == 1
									&& CheckWord.length() >= 2) {
								int temlen = CheckWord.length();
								for (int w = 0; w < temlen; w++) {
									wcode += CharCodes.codeOf(CheckWord
											.charAt(w)) + "|";
								}
							}
							String correctWords = wordsM.get(wcode);

							// Candidates are skipped if the stored value already contains the
							// checked pair, or if either word is in the stopword list.
							if (wlen >= 2 && wordsM.containsKey(wcode)
									&& correctWords != null
									&& correctWords.indexOf(CheckWord) < 0
									&& !sing.contains(words)
									&& !sing.contains(temp)) {

								wordsPl = null;
								if (correctWords != null) {
									wordsPl = correctWords.split(",");
								}

								if (wordsPl != null
										&& (correctWords.contains(temp) || correctWords
												.contains(words))
										&& !customWords.contains(CheckWord)
										&& !nameFreMap.containsKey(temp)) {

									String wSr = "";
									// Keeps only stored words sharing the previous or the current
									// word. Each kept word is followed by a comma, and the
									// trailing one is dropped by the split in getCorrectionWords.
									for (int w = 0; w < wordsPl.length; w++) {
										if (wordsPl[w].contains(temp)
												|| wordsPl[w].contains(words)) {
											wSr += wordsPl[w] + ",";
										}
									}

									corrections.addCorrection(CheckWord, wSr);

									Term term = new Term();
									// The suggestions are read back from corrections, so if
									// CheckWord already had an entry the older suggestions are
									// used.
									String[] words1 = corrections
											.getCorrectionWords(CheckWord);
									term.set(i, i + CheckWord.length(),
											CheckWord, words1, 1);
									Tokens.add(term);
									i += CheckWord.length();
									done = true;
									break;
								}

							} else {
								temp_i += wsins.length();
							}
							temp = words;
						}
					}
				}

				if (!done) {
					// When no stage matches, the whole word is skipped, not just one character.
					i += wrongWords.get(i).length();
				}
			}
		}
		return Tokens;
	}


	public void loadCustomWords() {
		// The location comes from CharUtil.lexiconDir, not from the constructor path. Calling this
		// again re-reads the file and replaces the list.
		String cus = CharUtil.lexiconDir() + "chineseDic" + File.separator + "custom.dic";
		if (customWords != null)
			this.customWords.clear();
		this.customWords = DictFiles.loadLines(cus);
	}

	
}
