/*
 * Splits a text into dictionary words by running forward and backward maximum matching and keeping
 * one of the two cuts. search stores the dictionary and text in fields, runs the single task that
 * setInput creates, and returns its merged list. Both matchers start from the last entry of
 * Dictionary.getWordLengths and shrink the candidate down to two characters. When nothing matches,
 * they cut a single character. mergeResults prefers the cut with fewer pieces and, on a tie, the
 * backward cut unless the forward one has a strictly longer longest piece.
 */
package com.soldedor;

import com.soldedor.WordSearch.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 分词器
 * 
 * 同时做正向和反向最大匹配，再从两种结果中选出一种。
 */

public class Segmenter implements Searcher {
	/**
	 * Rebuilt by setInput on each search; it holds WordCount items, and only those with count 3
	 * produce results in runTask.
	 */
	private List tasks = null;
	private Dictionary dictionary = null;

	@Override
	public ArrayList<SearchResult> search(String text, Dictionary dic) {
		dictionary = dic;
		setInput(text);
		return collectResults();
	}

	/**
	 * Joins the results of all tasks in order; returns null only when setInput has not run.
	 */
	private ArrayList<SearchResult> collectResults() {
		ArrayList<SearchResult> ret = new ArrayList<SearchResult>();
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				ret.addAll(runTask((WordCount) tasks.get(i)));
			}
		} else {
			return null;
		}
		return ret;
	}

	private ArrayList<SearchResult> runTask(WordCount count) {
		ArrayList<SearchResult> ret = null;
		// Only a count of 3 runs both matchers, and the task built by setInput always uses 3.
		if (count.getCount() == 3) {
			ArrayList<SearchResult> positive = forwardMatch(count.getWord());
			ArrayList<SearchResult> negative = backwardMatch(count.getWord());
			ret = mergeResults(positive, negative);
		}
		return ret;
	}

	/**
	 * A side is null only when the dictionary has no buckets at all; an empty list is returned
	 * then.
	 */
	private ArrayList<SearchResult> mergeResults(ArrayList<SearchResult> left,
			ArrayList<SearchResult> right) {
		String msg = "";
		ArrayList<SearchResult> ret = new ArrayList<SearchResult>();
		if (left == null || right == null) {
			return ret;
		}
		boolean isSame = left.size() == right.size();
		if (isSame) {
			// 检查正向分词结果是否和逆向一样
			for (int i = 0; i < left.size(); i++) {
				if (!left.get(i).text.equals(right.get(i).text)) {
					isSame = false;
					break;
				}
			}
		}
		// Both cuts are printed when they differ, before one of them is chosen.
		if (!isSame) {
			msg = "";
			for (int i = 0; i < left.size(); i++) {
				msg += left.get(i).text + " ";
			}
			System.out.println("正向分词：" + msg);
			msg = "";
			for (int i = 0; i < right.size(); i++) {
				msg += right.get(i).text + " ";
			}
			System.out.println("反向分词：" + msg);
		}
		// Fewer pieces win. For example, if the forward cut has 3 pieces and the backward cut has
		// 2, the backward cut is kept.
		if (left.size() > right.size()) {
			left = right;
		} else if (left.size() == right.size()) {
			// 比较单个词汇的最大长度
			int len1 = 0;
			int len2 = 0;
			for (int i = 0; i < left.size(); i++) {
				int len = left.get(i).text.length();
				len1 = len1 < len ? len : len1;
				len = right.get(i).text.length();
				len2 = len2 < len ? len : len2;
			}
			// On equal counts the backward cut wins ties, for example when both longest pieces
			// have 4 characters. The forward cut is kept only if its longest piece is strictly
			// longer.
			if (len1 <= len2) {
				left = right;
			}
		}
		for (int i = 0; i < left.size(); i++) {
			ret.add(left.get(i));
		}
		return ret;
	}

	/**
	 * 反向最大匹配，从文本末尾开始切词
	 * 
	 * @param text
	 * @return
	 */
	private ArrayList<SearchResult> backwardMatch(String text) {
		// buffer collects pieces starting from the end of the text; it is copied back to front
		// into ret so the result reads in text order.
		ArrayList<SearchResult> buffer = new ArrayList<SearchResult>();
		ArrayList<SearchResult> ret = new ArrayList<SearchResult>();
		SearchResult result = null;
		int[] lengths = dictionary.getWordLengths();
		int len = text.length();
		String word = null;
		int num = 0;
		if (lengths.length == 0) {
			return null;
		}
		// left counts the characters already cut from the end, so the current window ends at len -
		// left.
		int left = 0;
		while (left < len) {
			// Each step starts from the last entry of the lengths and is capped at what remains of
			// the text.
			num = lengths[lengths.length - 1];
			result = null;
			if (num > len - left) {
				num = len - left;
			}
			while (num > 1) {
				// Lengths that have no bucket are skipped without a lookup.
				if (!WordSearch.contains(lengths, num)) {
					num--;
					continue;
				}
				word = text.substring(len - left - num, len - left);
				result = dictionary.lookup(word);
				// The search stops at the first length whose lookup gives a result with index -1;
				// otherwise it keeps shrinking.
				if (result != null && result.index == -1) {
					break;
				}
				num--;
			}
			// If no length matched, num has dropped to 1 here and a single character is cut, so
			// left still advances.
			word = text.substring(len - left - num, len - left);
			// A fresh SearchResult is made only when the last lookup returned null.
			if (result == null) {
				result = new SearchResult();
			}
			result.text = word;
			buffer.add(result);
			left += num;
		}
		for (int i = buffer.size() - 1; i >= 0; i--) {
			ret.add(buffer.get(i));
		}
		return ret;
	}

	/**
	 * 正向最大匹配，从文本开头开始切词
	 * 
	 * @param text
	 * @return
	 */
	private ArrayList<SearchResult> forwardMatch(String text) {
		// left is the start of the current window and moves forward from the beginning of the
		// text.
		int left = 0;
		SearchResult result = null;
		ArrayList<SearchResult> buffer = new ArrayList<SearchResult>();
		int[] lengths = dictionary.getWordLengths();
		int len = text.length();
		String word = null;
		int num = 0;
		if (lengths.length == 0) {
			return null;
		}
		while (left < len) {
			num = lengths[lengths.length - 1];
			result = null;
			if (num > len - left) {
				num = len - left;
			}
			while (num > 1) {
				if (!WordSearch.contains(lengths, num)) {
					num--;
					continue;
				}
				// With lengths {2, 4} and the text 明天下午, four characters are tried first. If that
				// lookup does not stop the search, 3 is skipped and 明天 is tried.
				word = text.substring(left, left + num);
				result = dictionary.lookup(word);
				if (result != null && result.index == -1) {
					break;
				}
				num--;
			}
			word = text.substring(left, left + num);
			if (result == null) {
				result = new SearchResult();
			}
			result.text = word;
			buffer.add(result);
			left += num;
		}
		// The pieces are already in text order, so no reversal is needed here.
		return buffer;
	}

	/**
	 * One task covers the whole text.
	 */
	private void setInput(String text) {
		tasks = new ArrayList();
		tasks.add(new WordCount(text, 3));
	}

}
