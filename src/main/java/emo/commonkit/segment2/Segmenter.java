/*
 * Splits a sentence into words using a dictionary trie and name tables. segment clears the
 * candidate list, then tokenize records every dictionary word that starts at every character.
 * resolveOverlaps reduces these overlapping candidates to one sequence, running again on its own
 * output up to ten more times while the item lengths do not add up to the sentence length. refine
 * then hands the result to combineNames, which tags each item with a name-role letter and merges
 * runs that match surname patterns. The tokens and text fields carry state between these steps, so
 * the private methods depend on the order that segment uses.
 */
package emo.commonkit.segment2;

import emo.commonkit.CharCodes;
import emo.commonkit.dict.Lexicon;
import emo.commonkit.dict.TrieLeaf;
import emo.commonkit.dict.TrieNode;
import emo.commonkit.dict.WordValues;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分词类，用于对句子进行分词。
 */
public class Segmenter {
	/**
	 * Static, so one loader is shared by every Segmenter; getDictionary creates it on first use.
	 */
	private static DictionaryLoader dictionary; // 本分词器的字典加载类
	/**
	 * Set by segment before tokenize runs; coversAll compares the total item length against its
	 * length.
	 */
	private String text; // 输入的句子
	/**
	 * Candidate list that tokenize fills and resolveOverlaps reads; segment clears it on each call
	 * and may replace it with an intermediate result, so its contents belong to the latest call.
	 */
	private ArrayList<WordItem> tokens = new ArrayList<WordItem>(); // 全切分结果

	/**
	 * 对算法结果进行优化处理。
	 * @param output 需要处理的算法结果
	 * @return 合并修正后的结果
	 */
	private ArrayList<WordItem> refine(ArrayList<WordItem> output) {
		return combineNames(output);
	}

	/**
	 * 对两两个词项之间进行重补优化。
	 * @return 分词的结果
	 */
	private ArrayList<WordItem> resolveOverlaps() {
		// An empty candidate list yields an empty result instead of failing on get(0).
		ArrayList<WordItem> output = new ArrayList<WordItem>();
		if (this.tokens.size() < 1) {
			return output;
		}
		int i = 0;
		int j = 1;
		// The first candidate is always kept; later branches may replace or remove this last
		// output item when they trim an overlap.
		output.add(this.tokens.get(0));
		int size = this.tokens.size();
		// i and j always point to neighbouring candidates; branches that take the item after next
		// set i = j and advance j, so the loop's own increments step past the item already
		// consumed.
		for (i = 0, j = 1; i < size - 1; i++, j++) {
			WordItem current = this.tokens.get(i+0);
			WordItem next    = this.tokens.get(j+0);
			Object insertLastItem = next; // 默认项为取下一项的结果。
			int charCombRepeatGap;   // 当前项末尾与下一项开头重叠的字数
			// Next starts exactly where current ends, so there is no overlap and next is taken
			// unchanged.
			if (current.getOffset() + current.getLength() == next.getOffset()) { // 向后头相连的方式
				output.add(next);
				continue;
			} else if (next.getLength() != 1) {
				// An overlap can be no longer than the shorter of the two items.
				int minCharGap = Math.min(current.getLength(), next.getLength());
				String curStr, tmpStr; // 帮助变量的作用
				if (current.getLength() == next.getLength()) {
					// 两词等长
					if (current.getWeight() <= next.getWeight()) {
						// Counts how many leading characters of next repeat at the end of current,
						// stopping at the first mismatch; for 中国 followed by 国人, the prefix 国
						// matches and 国人 does not, giving 1.
						for (charCombRepeatGap = 0; charCombRepeatGap < minCharGap && current.getText().endsWith(next.getText().substring(0, charCombRepeatGap+1)); charCombRepeatGap++);
						if (charCombRepeatGap != 0) {
							// 下下项以下一项去掉重叠部分后的内容开头且与当前项等长时，直接取下下项
							if (j+1 < size && (tmpStr = tokens.get(j+1).getText()).startsWith((curStr = next.getText()).substring(charCombRepeatGap)) && tokens.get(j+1).getLength() == current.getLength()) {
								// The item after next begins with the rest of next past the
								// overlap and has current's length, so it is taken in place of
								// next.
								output.add(tokens.get(j+1));
								i = j; j++;
							} else {
								// Otherwise the last output item is replaced by current without
								// its overlapping tail, but only when that item is no longer than
								// current and the prefix left over is not empty; next is then
								// added whole.
								if (output.get(output.size() - 1).getText().length() <= (curStr = current.getText()).length() && (tmpStr = curStr.substring(0, curStr.length() - charCombRepeatGap)).length() > 0) {
									WordItem injItem = new WordItem(tmpStr, current.getWeight(), tmpStr.length(), current.getOffset());
									output.set(output.size() - 1, injItem);
								}
								output.add(tokens.get(j));
							}
						} else if (!tokens.get(i).getText().contains(tokens.get(j).getText())) {
							// No overlap was found; next is added unless its text already occurs
							// inside current.
							output.add(tokens.get(j));
						}
					} else {
						// Here current outweighs next, so next is the item that gets trimmed
						// below.
						boolean countlessSkip = false;
						int skipCount = 0;
						String curStrm = current.getText(), nexStrm = next.getText();
						// 求当前项末尾与下一项开头重叠的字数，首字不重叠时继续向后探索
						for (charCombRepeatGap = 0; charCombRepeatGap < minCharGap; charCombRepeatGap++) {
							// A mismatch on the first character does not end the search; the loop
							// goes on to compare longer prefixes, and only a mismatch after at
							// least one step breaks out.
							if (!curStrm.endsWith(nexStrm.substring(0, charCombRepeatGap+1))) {
								if (charCombRepeatGap != 0) {
									if (skipCount == 1) {
										skipCount--;
										countlessSkip = false;
									}
									break;
								}
								skipCount++;
								countlessSkip = true;
							}
						}
						if (countlessSkip) {
							skipCount--;
						}
						if (skipCount == 1) {
							charCombRepeatGap--;
						}
						if (charCombRepeatGap != 0) {
							if (current.getLength() >= next.getLength()) {
								if (j+1 < size && (tmpStr = tokens.get(j+1).getText()).startsWith((curStr = next.getText()).substring(charCombRepeatGap)) && tokens.get(j+1).getLength() == current.getLength()) {
									output.add(tokens.get(j+1));
									i = j; j++;
								} else if ((tmpStr = nexStrm.substring(charCombRepeatGap)).length() > 0) {
									// Next keeps only the part after the overlap, and its offset
									// moves forward by the overlap: 国人 at offset 1 with overlap 1
									// becomes 人 at offset 2.
									WordItem injItem = new WordItem(tmpStr, next.getWeight(), tmpStr.length(), next.getOffset() + charCombRepeatGap);
									output.add(injItem);
								}
							} else {
								if ((tmpStr = curStrm.substring(0, curStrm.length() - charCombRepeatGap)).length() <= 0) {
									output.add(next);
								} else {
									WordItem injItem = new WordItem(tmpStr, current.getWeight(), tmpStr.length(), current.getOffset());
									output.set(output.size() - 1, injItem);
									output.add(next);
								}
							}
						} else if (!tokens.get(i).getText().contains(tokens.get(j).getText())) {
							insertLastItem = tokens.get(j);
							output.add((WordItem)insertLastItem);
						}
					}
				} else if (next.getText().startsWith(current.getText())) {
					// 下一项以当前项开头
					if (output.get(output.size() - 1).getText().length() <= current.getText().length()) {
						// The last output item is dropped if it is no longer than current, because
						// next begins with current's text and covers it.
						output.remove(output.size() - 1);
					}
					WordItem lastItem;
					// Next is added only when the output has at most one item or its last item
					// ends at or before next's offset.
					if (output.size() <= 1 || (lastItem = output.get(output.size() - 1)).getOffset() + lastItem.getLength() <= next.getOffset()) {
						output.add(tokens.get(j));
					}
				} else if (current.getWeight() > next.getWeight()) {
					// The lengths differ and current weighs more; the same prefix search as above
					// decides how much to cut.
					boolean countlessSkip = false;
					int skipCount = 0;
					String curStrm = current.getText(), nexStrm = next.getText();
					// 求当前项末尾与下一项开头重叠的字数，首字不重叠时继续向后探索
					for (charCombRepeatGap = 0; charCombRepeatGap < minCharGap; charCombRepeatGap++) {
						if (!curStrm.endsWith(nexStrm.substring(0, charCombRepeatGap+1))) {
							if (charCombRepeatGap != 0) {
								if (skipCount == 1) {
									skipCount--;
									countlessSkip = false;
								}
								break;
							}
							skipCount++;
							countlessSkip = true;
						}
					}
					if (countlessSkip) {
						skipCount--;
					}
					if (skipCount == 1) {
						charCombRepeatGap--;
					}
					if (charCombRepeatGap != 0) {
						// The longer item stays whole: when current is at least as long, next
						// loses its leading overlap; otherwise the last output slot gets current
						// without its tail, and next is added whole.
						if (current.getLength() >= next.getLength()) {
							if ((tmpStr = nexStrm.substring(charCombRepeatGap)).length() > 0) {
								WordItem injItem = new WordItem(tmpStr, next.getWeight(), tmpStr.length(), next.getOffset() + charCombRepeatGap);
								output.add(injItem);
							}
						} else {
							// If trimming would leave nothing of current, next is simply added.
							if ((tmpStr = curStrm.substring(0, curStrm.length() - charCombRepeatGap)).length() <= 0) {
								output.add(next);
							} else {
								WordItem injItem = new WordItem(tmpStr, current.getWeight(), tmpStr.length(), current.getOffset());
								output.set(output.size() - 1, injItem);
								output.add(next);
							}
						}
					} else if (!tokens.get(i).getText().contains(tokens.get(j).getText())) {
						insertLastItem = tokens.get(j);
						output.add((WordItem)insertLastItem);
					}
				} else if (current.getWeight() <= next.getWeight()) { 
					// Current weighs no more than next; the overlap is counted the plain way,
					// stopping at the first mismatch.
					String curStrm = current.getText(), nexStrm = next.getText();  
					for (charCombRepeatGap = 0; charCombRepeatGap < minCharGap && curStrm.endsWith(nexStrm.substring(0, charCombRepeatGap+1)); charCombRepeatGap++);
					if (charCombRepeatGap != 0) {
			            // With a one-character overlap and current at least two characters longer
			            // than next, current stays and next loses its first character.
			            if (charCombRepeatGap == 1 && curStrm.length() - nexStrm.length() >= 2) {
							if ((tmpStr = nexStrm.substring(charCombRepeatGap)).length() > 0) {
								WordItem injItem = new WordItem(tmpStr, next.getWeight(), tmpStr.length(), next.getOffset() + charCombRepeatGap);
								output.add(injItem);
							}
			            } else if (output.get(output.size() - 1).getText().length() <= (curStr = current.getText()).length() && current.getOffset() + current.getLength() != next.getOffset() + next.getLength()) {
			            	tmpStr = curStr.substring(0, curStr.length() - charCombRepeatGap);
							if (tmpStr.length() > 0) {
								WordItem injItem = new WordItem(tmpStr, current.getWeight(), tmpStr.length(), current.getOffset());
								output.set(output.size() - 1, injItem);
							}
							output.add(tokens.get(j));
						} else if (current.getOffset() + current.getLength() == next.getOffset() + next.getLength()) {
							// curStr was set while the previous condition was evaluated; its left
							// operand always runs because <= does not short-circuit.
							WordItem injItem = new WordItem(curStr, current.getWeight(), curStr.length(), current.getOffset());
							output.set(output.size() - 1, injItem);
						} else {
							output.add(tokens.get(j));
						}
					} else if (!tokens.get(i).getText().contains(tokens.get(j).getText())) {
						output.add(tokens.get(j));
					}
				}
			} else {
				// 下一项为单字词
				String lastToken = output.get(output.size() - 1).getText();
				String nextToken = this.tokens.get(j+0).getText();
				// A single character is skipped when the last output text already contains it;
				// this compares text, not positions.
				if (lastToken.endsWith(nextToken) || lastToken.contains(nextToken)) {
					continue;
				}
				current = output.get(output.size() - 1);
				// If a gap remains between the last output item and next, current's candidate is
				// emitted in place of the single character.
				if (current.getOffset() + current.getText().length() < this.tokens.get(j+0).getOffset()) {
					insertLastItem = this.tokens.get(i+0); // 当间隙超过本身字符长度时，前面的优先。 
				}
				output.add((WordItem)insertLastItem);
			} 
		}
		return output;
	}

	/**
	 * 全切分算法结果
	 * @param sentence 为一个句子内容的String对象。
	 * @return 全切分的全部列表
	 */
	private ArrayList<WordItem> tokenize(String sentence) {
		// 取得整个中文词典树的根节点
		HashMap<Character, TrieNode> startWords = getDictionary().getTrie();
		WordItem emitemitem;
		char[] senchar = sentence.toCharArray();
		HashMap<Character, TrieLeaf> nearHashMap; 
		// k always equals i and gives each candidate its start offset; every position is visited,
		// so candidates that start at neighbouring characters overlap.
		for (int k = 0, i = 0, j = sentence.length(); i < j; i++, k++) {
			char theChar = senchar[i];
			try {
				if (startWords.containsKey(theChar)) {
					// At the last character this index runs past the array; the outer catch then
					// records the remaining text, which is that one character, as a single item.
					char nextChar = senchar[i + 1];
					nearHashMap = startWords.get(theChar).getChildren();
					if (nearHashMap.containsKey(nextChar)) {
						TrieLeaf twoItem = nearHashMap.get(nextChar);
						// A terminal pair is itself a two-character word, weighted by its
						// dictionary frequency.
						if (twoItem.isTerminal()) {
							emitemitem = new WordItem(sentence.substring(i, i+2), twoItem.getFrequency(), 2, k);
							this.tokens.add(emitemitem);
						}
						WordValues threeItem = nearHashMap.get(nextChar).getWords(); // 以这两个字开头的更长的词
						if (threeItem != null) {
							int wordLength = threeItem.getMaxLength();
							ArrayList<char[]> terms = threeItem.getSequences();
							int termCount = 0;
							if (terms != null) {
								termCount = terms.size();
							}
							boolean matched = false;
							// Tries every tail length up to the longest one stored for this pair;
							// each length can add its own word, so one position may yield several
							// candidates of different lengths.
							for (int n = 1; n <= wordLength; n++) {
								try {
									// substring throws once the tail would pass the end of the
									// sentence, and the catch ends the search for this position.
									char[] nearchar = sentence.substring(i + 2, i + 2 + n).toCharArray();
									for (int t = 0; t < termCount; t++) {
										if (String.valueOf(terms.get(t)).equals(new String(nearchar))) {
											// The frequency list runs parallel to the sequence
											// list, so index t picks the weight of the matched
											// tail.
											emitemitem = new WordItem(sentence.substring(i, i + 2 + n), (Long) threeItem.getFrequencies().get(t), n + 2, k);
											this.tokens.add(emitemitem);
											matched = true;
											break;
										}
									}
								} catch (Exception e) {
									if (!matched && !twoItem.isTerminal()) {
										emitemitem = new WordItem(String.valueOf(theChar), 1, 1, k);
										this.tokens.add(emitemitem);
									}
									break;
								}
							}
							// A pair that is neither a word nor the start of a matched longer word
							// still leaves its first character as an item of weight 1.
							if (!twoItem.isTerminal() && !matched) {
								emitemitem = new WordItem(String.valueOf(theChar), 1, 1, k);
								this.tokens.add(emitemitem);
							}
						}
					} else if (this.tokens.size() == 0 || this.tokens.get(this.tokens.size() - 1).getText().indexOf(theChar) >= 0) {
						// The pair is not in the trie, so the character stands alone with weight
						// 1.
						emitemitem = new WordItem(String.valueOf(theChar), 1, 1, k);
						this.tokens.add(emitemitem);
					} else {
						emitemitem = new WordItem(String.valueOf(theChar), 1, 1, k);
						this.tokens.add(emitemitem);
					}
				} else if (this.tokens.size() == 0 || this.tokens.get(this.tokens.size() - 1).getText().indexOf(theChar) >= 0) {
					// A character that starts no dictionary word becomes a single item of weight
					// 1.
					emitemitem = new WordItem(String.valueOf(theChar), 1, 1, k);
					this.tokens.add(emitemitem);
				} else {
					emitemitem = new WordItem(String.valueOf(theChar), 1, 1, k);
					this.tokens.add(emitemitem);
				}
			} catch (Exception e) {
				// Any exception at position i records everything from i to the end as one item of
				// weight 1, and the loop still goes on to later positions.
				if (this.tokens.size() == 0 || this.tokens.get(this.tokens.size() - 1).getText().indexOf(theChar) >= 0) {
					emitemitem = new WordItem(sentence.substring(i), 1, sentence.substring(i).length(), k);
				} else {
					emitemitem = new WordItem(sentence.substring(i), 1, sentence.substring(i).length(), k);
				}
				this.tokens.add(emitemitem);
			}
		}
		return this.tokens;
	}

	/**
	 * 根据姓名结构规则合并人名词项。
	 * @param arrayWordItem 需要处理的分词结果
	 * @return 合并人名后的结果
	 */
	private ArrayList<WordItem> combineNames(ArrayList<WordItem> arrayWordItem) {
		String combinedPatternTokenString;
		
		// Words that may stand before a name; they are tagged F.
		String[] prelinkStrings = new String[]{"小", "老", "大"};
		// Titles that may follow a surname; they are tagged G.
		String[] aftlinkStrings = new String[]{"哥", "公", "姐", "老", "某", "嫂", "氏", "帅", "总"};
		// Patterns are tried in this order at each position, so longer ones win over their
		// prefixes; the empty string ends the list.
		String[] patternStrings = {
				"BBCD", "BBC", "BBE", "BBZ", "BCD",
				"BEE", "BC", "BG", "BXD", "BZ",
				"CDCD", "CD", "EE",
				"FB", "Y", "XD", "BB", ""}; // 姓名中字的结构规则
		// Each ratio belongs to the pattern at the same index.
		double[] patternRatio   = {
				0.003606, 0.000021, 0.001314, 0.000315, 0.656624,
				0.000021, 0.146116, 0.009136, 0.000042, 0.038971,
				0, 0.090367, 0.000273,
				0.009157, 0.034324, 0.009735, 0.001314, 0}; // 姓名中字的结构规则的概率权值。
		int n1=0, templen=0;  // 辅助变量
		String tempstr="", tempstr1=""; // 辅助变量
		boolean isnotBreak=false, afterName=false, operateok=true, isbreak; // 辅助开关
		if (arrayWordItem != null) {
			templen = arrayWordItem.size();
			HashMap<String, Integer> lastnameMap = this.getDictionary().getNameFrequencies();
			
			// 先获取姓名预处理字符串：
			combinedPatternTokenString = "";
			isnotBreak = false;
			// First pass: one role letter per item, with B for a surname, C for a single character
			// after a surname, D for a single character after a C, F and G for the words above,
			// and * otherwise.
			for (int i = 0; i < templen; i++) {
				tempstr = arrayWordItem.get(i).getText();
				isbreak = false;
				if (!afterName) {
					for (int k = 0; k < 3; k++) {
						if (prelinkStrings[k].equals(tempstr)) { 
							combinedPatternTokenString += "F"; // 人名前的设定值
							isbreak = true;
						}
					}
				} else {
					for (n1 = 0; n1 < 9; n1++) {
						if (aftlinkStrings[n1].equals(tempstr)) {
							combinedPatternTokenString += "G"; // 人名后身份用词
							isbreak = true;
							afterName = false;
						} 
					}
				}
				// A surname match sets afterName, so the next item can be read as a title or as
				// the first character of a given name.
				if (!isbreak && lastnameMap != null && lastnameMap.get(tempstr) != null) {
					combinedPatternTokenString += "B"; // 姓氏
					tempstr1 += tempstr;
					afterName = true;
					isbreak = true;
				} else {
					if (afterName && tempstr.length() == 1) {
						combinedPatternTokenString += "C"; // 姓后的单字、名的首单字
						tempstr1 += tempstr;
						isbreak = true;
						isnotBreak = true;
					} else {
						if (isnotBreak && tempstr.length() == 1) {
							combinedPatternTokenString += "D"; // 名的末单字
							String nameString = tempstr1 + tempstr;
							HashMap<String, String> lastnameAfterMap = this.getDictionary().getEncodedWords(); 
							isbreak = true;
							// For a name of three or more characters, the surname is dropped, and
							// the codes of the next two characters, each followed by |, form the
							// lookup key.
							if (nameString.length() > 2) {
								final int NEXTCHARCOUNT = 2;
								String tempString1 = nameString.substring(1, nameString.length());
								String lastnameSecondString = "";
								for (int k = 0; k < NEXTCHARCOUNT; k++) {
									lastnameSecondString += CharCodes.codeOf(tempString1.charAt(k)) + "|";
								}
								if (lastnameAfterMap.containsKey(lastnameSecondString)) {
									String lastnameAfterString = lastnameAfterMap.get(lastnameSecondString);
									// indexOf > 0 means a match at position 0 of the stored string
									// does not count.
									if (lastnameAfterString != null && (lastnameAfterString.indexOf(tempString1.charAt(0)) > 0 ||	lastnameAfterString.indexOf(tempString1.charAt(1)) > 0)) {
										// When the table lists either given-name character, the
										// last three letters are rewritten as *, so this run is
										// not merged.
										isbreak = false;								
										// 将最后三位模式改为不属于人名
										combinedPatternTokenString = combinedPatternTokenString.substring(0, combinedPatternTokenString.length() - NEXTCHARCOUNT - 1) + "***";
									}
								}
							}
						}
						// Any item that is not a surname ends the current name run.
						tempstr1 = "";
						isnotBreak = false;
					}
					afterName = false;
				}
				if (!isbreak) {
					combinedPatternTokenString += "*"; // 标识该词不属于人名
					tempstr1 = "";
				}
			}
		} else {
			combinedPatternTokenString = "";
		}

		// 按姓名结构规则合并词项
		operateok = false;
		String hefuiWordpri="", crtWord="";
		ArrayList<WordItem> frequentTokenArrayList = new ArrayList<WordItem>();
		if (arrayWordItem != null) {
			// Second pass: walk the letters and merge the items a pattern matches; letter i is
			// taken to belong to item i.
			for (int i = 0; combinedPatternTokenString != null && i < combinedPatternTokenString.length(); ) {
				operateok = false;
				for (n1 = 0; !operateok && patternStrings[n1].length() > 0; n1++) {
					if (combinedPatternTokenString.substring(i).indexOf(patternStrings[n1]) == 0) { // 符合其中的信息
						// No merge happens if the first or last item of the span is the middle
						// dot.
						if (!"·".equals(arrayWordItem.get(i).getText()) && !"·".equals(arrayWordItem.get(i - 1 + patternStrings[n1].length()).getText())) {
							operateok = true;
							// Takes the letter at i + 2, which for the two-letter patterns FB and
							// BB is the one right after the match.
							hefuiWordpri = combinedPatternTokenString.substring(i + 2);
							if (hefuiWordpri.length() > 1) {
								hefuiWordpri = hefuiWordpri.substring(0, 1); 
							}
							if ("FB".equals(patternStrings[n1]) && ("E".equals(hefuiWordpri) || "C".equals(hefuiWordpri) || "G".equals(hefuiWordpri))) {
								operateok = false;
							} else if ("BB".equals(patternStrings[n1]) && "G".equals(hefuiWordpri)) {
								operateok = false;
							} else {
								int lastFreqInd = arrayWordItem.get(i) != null ? arrayWordItem.get(i).getOffset() : i; // 相对应的原文字串的指向
								for (int j = i; j < patternStrings[n1].length() + i; j++) {
									crtWord += arrayWordItem.get(j).getText();
								}
								// The length is the number of items merged, not characters; every
								// ratio is below 1, so log(1 + ratio) stays under 0.51 and the
								// cast gives 0 (for BCD, log(1.656624) is about 0.505).
								frequentTokenArrayList.add(new WordItem(crtWord, (long)Math.log(patternRatio[n1] + 1), patternStrings[n1].length(), lastFreqInd));
								// Moves past all the items just merged.
								i += patternStrings[n1].length();
								crtWord = "";
							}
						}
					}
				}
				if (!operateok) {
					// Letters beyond the end of the item list only advance i.
					if (i >= arrayWordItem.size()) {
						i++;
						continue;
					}
					// Unmatched items pass through unchanged.
					frequentTokenArrayList.add(arrayWordItem.get(i++));
				}
			}
		}
		return frequentTokenArrayList;
	}

	/**
	 * 判断当前原句子与已获得单元项汇总结果的冗特殊字符余量是否为0——即，该结果能覆盖原句子的所有字。 
	 * @param tokens 需要判断的分词结果。
	 * @return 该结果能覆盖句子内容，则返回true，不能覆盖则返回false；
	 */
	private boolean coversAll(ArrayList<WordItem> tokens) {
		// Only item lengths are summed, so 中国 plus 人 counts 3 for 中国人, and overlapping items can
		// also reach the sentence length.
		int length = 0, textLength = tokens.size();
		for (int i = 0; i < textLength; i++) {
			length += tokens.get(i).getLength();
		}
		return length == text.length();
	}
	
	/**
	 * 取得该类所存在的字典。
	 * @return 字典对象。
	 */
	public synchronized Lexicon getDictionary() {
		// Created on first use and then reused by all instances.
		if (dictionary == null) {
			dictionary = new DictionaryLoader();
		}
		return dictionary.getDictionary();
	}

	/**
	 * 对指定的内容进行分词。
	 * @param content 需要进行分词的内容
	 * @return 分词结果
	 */
	public synchronized ArrayList<WordItem> segment(String content) {
		// Clearing first keeps candidates from an earlier call out of this one.
		if (this.tokens != null) this.tokens.clear();
		this.text = content;
		tokenize(content);
		ArrayList<WordItem> output = resolveOverlaps();
		// losts counts passes; together with the first pass, the loop allows at most eleven calls
		// to resolveOverlaps, after which the last result is used even if it does not cover the
		// sentence.
		int losts = 1;
		while (!coversAll(output)) {
			// Each retry feeds the previous output back in as the candidate list.
			this.tokens = output;
			output = resolveOverlaps();
			if (++losts > 10) {
				break;
			}
		}
		return refine(output);
	}
}
