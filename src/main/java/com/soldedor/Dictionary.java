/*
 * Keeps words in WordBuckets, one bucket per word length, stored in entries in creation order.
 * loadFile, loadStream and addWord all send a word to its bucket through findNode. When no bucket
 * has that length, they create one named from DIC_PREFIX and the current bucket count. The two
 * loaders then flush every bucket. lookup uses the same length routing, and getWordLengths
 * supplies the lengths that Segmenter tries. Lines and texts shorter than two characters are never
 * stored.
 */
package com.soldedor;

import com.soldedor.WordSearch.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 字典类，包含操作字典的常用API，如添加单词、查询单词。
 * 
 * 它管理着多个WordBucket，每个WordBucket存放着同样长度的词汇。
 */

public class Dictionary {
	public static final String DIC_PREFIX = "DicData";
	/**
	 * Raw list that every method casts to WordBucket, so only WordBucket objects may be added to
	 * it.
	 */
	private List entries = null;

	public Dictionary() {
		initEntries();
	}
	
	/**
	 * Returns an empty string, so bucket names come out as /DicData0, /DicData1 and so on.
	 */
	private String getBasePath() {
		return "";
	}
	
	/**
	 * 初始化，构造方法调用了该方法
	 */
	public void initEntries() {
		// Calling this again keeps the buckets already loaded.
		if (entries == null) {
			entries = new ArrayList();
		}
	}

	/**
	 * 从字典文件导入单词
	 * 
	 * @param full_path
	 *            字典文件全路径
	 * @return 导入的单词数
	 */
	public int loadFile(String full_path) {
		Word word = null;
		WordBucket node = null;
		int count = 0;
		// openReader returns null when the file does not exist; nothing is imported then.
		try (BufferedReader in = FileUtils.openReader(full_path)) {
			String line = null;
			while (in != null && (line = in.readLine()) != null) {
				// Shorter lines, blank ones included, are skipped.
				if (line.length() < 2) {
					continue;
				}
				word = new Word(line);
				// A new bucket is made only when none has this length, so each word length has at
				// most one WordBucket.
				node = this.findNode(word);
				if (node == null) {
					// The name uses the bucket count before the add, so the third distinct length
					// gets index 2.
					node = new WordBucket(getBasePath() + "/" + DIC_PREFIX + entries.size());
					node.setWordLength(word.getLength());
					entries.add(node);
				}
				// 添加单词至字典
				if (node.addWord(word)) {
					// count grows only when the bucket accepts the word, so words it rejects are
					// not counted.
					count++;
				}
				System.out.println("importing " + word.getText());
			}
			// Every bucket is flushed, including buckets filled by earlier loads.
			for (int i = 0; i < entries.size(); i++) {
				WordBucket item = (WordBucket) entries.get(i);
				item.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 导入单词。注意：不是文件哦。
	 * 
	 * @param text
	 *            单词
	 * @param payload
	 *            负载
	 * @param rank
	 *            等级
	 */
	public void addWord(String text, Object payload, int rank) {
		// Texts under two characters are dropped, and this is also where the recursion below
		// stops.
		if (text == null || text.equals("") || text.length() < 2) {
			return;
		}
		Word word = new Word(text);
		word.setRank(rank);
		word.setPayload(payload);
		WordBucket node = this.findNode(word);
		if (node == null) {
			node = new WordBucket(getBasePath() + "/" + DIC_PREFIX + entries.size());
			node.setWordLength(word.getLength());
			entries.add(node);
		}
		// 添加单词至字典
		node.addWord(word);
		// Longer texts also add their first two characters with the same payload and rank. For
		// example, 大后天 also adds 大后, and that two-character call ends the recursion. Unlike the
		// loaders, this method flushes nothing and returns no count.
		if (text.length() > 2) {
			addWord(text.substring(0, 2), payload, rank);
		}
	}

	/**
	 * 从字典文件导入单词。
	 * 
	 * @see Dictionary#loadFile(String)
	 * @param file
	 *            字典文件的输入流
	 * @param rank
	 *            等级
	 * @return 导入的单词数
	 */
	public int loadStream(InputStream file, int rank) {
		Word word = null;
		WordBucket node = null;
		BufferedReader in = null;
		int count = 0;
		try {
			in = new BufferedReader(new InputStreamReader(file, "UTF-8"));

			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.length() < 2) {
					continue;
				}
				word = new Word(line);
				// Unlike loadFile, every word here gets the given rank.
				word.setRank(rank);
				node = this.findNode(word);
				if (node == null) {
					node = new WordBucket(getBasePath() + "/" + DIC_PREFIX + entries.size());
					node.setWordLength(word.getLength());
					entries.add(node);
				}
				// 添加单词至字典
				if (node.addWord(word)) {
					count++;
				}
				System.out.println("importing " + word.getText());
			}
			for (int i = 0; i < entries.size(); i++) {
				WordBucket item = (WordBucket) entries.get(i);
				item.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 根据单词的长度，从多个WordBucket中找到与这个单词长度一样的那个WordBucket
	 * @param word
	 * @return
	 */
	private WordBucket findNode(Word word) {
		WordBucket result = null;
		// Linear scan that returns the first bucket whose length equals the word's length.
		for (int i = 0; i < this.entries.size(); i++) {
			result = (WordBucket) entries.get(i);
			if (result.getWordLength() == word.getLength()) {
				return result;
			}
		}
		return null;
	}

	/**
	 * 获取当前字典中每一项的单词长度
	 * 
	 * @return 每一项的单词长度
	 */
	public int[] getWordLengths() {
		int[] lengths = new int[entries.size()];
		for (int i = 0; i < lengths.length; i++) {
			lengths[i] = ((WordBucket) entries.get(i)).getWordLength();
		}
		// Segmenter takes the last element as its starting length, so the order returned by
		// IntSorter.sort matters.
		return IntSorter.sort(lengths);
	}

	/**
	 * 检查字典中是否包含对应的词
	 * 
	 * @param text
	 *            单词的内容，也就是中文字符串
	 * @return 包含检索结果的一个对象
	 */
	public SearchResult lookup(String text) {
		Word word = new Word(text);
		WordBucket node = this.findNode(word);
		// Returns null when no bucket has this length; otherwise returns whatever the bucket's
		// find gives.
		return node == null ? null : node.find(word);
	}
}
