/*
 * Holds dictionary words of one length, read line by line from the file at path, and searches them
 * through WordSearch. load fills the list, and addWord inserts a word of the bucket's length that
 * WordSearch does not already match. find and findWord pass straight to WordSearch.findMatch.
 */
package com.soldedor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WordBucket {
	/**
	 * Stays 0 until load reads a line or setWordLength is called, so before that addWord rejects
	 * every word of nonzero length.
	 */
	private int wordLength = 0;		
	private List words = null;	
	private String path = "";
	public WordBucket(String path) {
		this.path = path;
		words = new ArrayList();
	}
	/**
	 * load appends rather than replaces: calling it a second time adds the file's lines again
	 * after those already held.
	 */
	public void load(){
		if (words == null){
			words = new ArrayList();
		}
		// A null reader leaves the list as it was, with no error reported.
		BufferedReader r = FileUtils.openReader(path);
		String line = null;
		if (r != null){
			try {
				while ((line = r.readLine()) != null) {
					Word w = new Word(line);
					words.add(w);
					// wordLength ends as the length of the last line read, so the file is expected
					// to hold words of one length.
					wordLength = w.getLength();
				}
				// On an IOException the words read before it stay in the list, and only a message
				// is printed.
				r.close();
			} catch (IOException ex) {
				System.out.println("dictionary load error, " + path);
			}
		}
	}
	
	public void flush(){
	}
	
	public boolean addWord(Word word){
		boolean added = false;
		// Words of any other length are rejected.
		if (word.getLength() != wordLength){
			return added;
		}else{
			// findMatch gives -1 for a word already present, otherwise the list size, so new words
			// always go at the end.
			int index = WordSearch.findMatch(words, word).index;
			if (index == -1){
				return added;
			}else{
				words.add(index, word);
				added = true;
			}
		}
		return added;
	}
	
	public WordSearch.SearchResult find(Word word){
		return WordSearch.findMatch(words, word);
	}
	
	public WordSearch.SearchResult findWord(String text){
		return find(new Word(text));
	}
	
	public int getWordLength() {
		return wordLength;
	}
	public void setWordLength(int wordLength) {
		this.wordLength = wordLength;
	}
}
