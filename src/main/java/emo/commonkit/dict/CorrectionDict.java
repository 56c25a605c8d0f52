/*
 * Holds a map from a misspelled string to a comma-separated string of corrections. load fills the
 * map from a tab-separated UTF-8 file, and Segmenter adds to it at run time through addCorrection.
 * getCorrectionWords splits a stored value into separate suggestions, and getMaxLength caps how
 * many characters Segmenter concatenates before looking a candidate up.
 */
package emo.commonkit.dict;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 纠错词的集合
 * 
 */
public class CorrectionDict {

	public HashMap<String, String> corrections = new HashMap<String, String>();
	/**
	 * Only load updates this length, so keys added through addCorrection never raise it.
	 */
	private int maxLength = 0;

	public CorrectionDict() {
	}

	public int getMaxLength() {
		return this.maxLength;
	}
	
	/**
	 * 添加纠错词库
	 * 
	 * @param error
	 *            错误词
	 * @param correct
	 *            正确词
	 */
	public void addCorrection(String error, String correct) {
		// The first correction stored for a key wins, and a later call with the same error word is
		// ignored.
		if (!this.contains(error)) {
			corrections.put(error, correct);
		}
		return;
	}

	/**
	 * 检测词汇
	 * 
	 * @param errorWord
	 *            错误词
	 * @return 是否存在该错误词的纠错项
	 */
	public boolean contains(String errorWord) {
		if (corrections.get(errorWord) == null) {
			return false;
		}
		return true;
	}

	/**
	 * 根据纠错词获得正确的组合列表
	 * 
	 * @param errorWord
	 *            错误词
	 * 
	 * @return 正确长字符串列表
	 */
	public String[] getCorrectionWords(String errorWord) {
		if (corrections.get(errorWord) == null) {
			return null;
		}
		// String.split drops trailing empty strings, so a value ending in a comma, as Segmenter
		// stores, yields no empty suggestion.
		return corrections.get(errorWord).split(",");
	}
	

	/**
	 * 加载纠错词库
	 * 
	 * @param dicPath
	 *            词库路径
	 * @return 是否加载成功
	 */
	public synchronized boolean load(String dicPath) {
		FileInputStream cs;
		File file = new File(dicPath);
		try {
			cs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return false;
		}
		try {
			BufferedReader stopin = new BufferedReader(new InputStreamReader(
					cs, "utf-8"));
			String line;
			// 逐行读取，直到文件结尾
			while ((line = stopin.readLine()) != null) {
				// A line without a tab throws ArrayIndexOutOfBoundsException, which the catch
				// below turns into false, with the entries read before it kept.
				String[] values = line.split("\t");
				String error = values[0];
				String correct = values[1];
				if (error.length() > maxLength) {
					maxLength = error.length();
				}
				// Both branches put, so a later line for the same error word replaces an earlier
				// one, unlike addCorrection.
				if (!contains(error)) {
					corrections.put(error, correct);
				} else {
					corrections.put(error, correct);
				}

			}
			cs.close();
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
