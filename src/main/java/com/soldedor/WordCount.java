/*
 * Mutable holder pairing a word with an integer count; the constructor sets both, and setters
 * change them.
 */
package com.soldedor;

public class WordCount{
	private int count = -1;
	public WordCount(String word, int count){
		this.word = word;
		this.count = count;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	private String word = "";
}
