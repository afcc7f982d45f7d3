package com.soldedor;

public class Word implements Comparable {
	private String text = "";
	private int hash = 0;
	private int length = 0;
	private int rank = 0;
	private Object payload;
	
	public int getLength() {
		return length;
	}
	
	/**
	 * Leaves text empty, with hash and length 0.
	 */
	public Word(){
		
	}
	
	public Word(String text){
		super();
		setText(text);
	}
	
	public String getText() {
		return text;
	}
	/**
	 * The hash is the sum of the char codes, so anagrams collide: "ab" and "ba" both give 195.
	 * Null text throws.
	 */
	public void setText(String text) {
		this.text = text;
		// calc hash
		this.hash = 0;
        for (int i = 0; i < text.length(); i++){
        	hash += text.charAt(i);
        }
		this.length = text.length();
	}
	public int getHash() {
		return hash;
	}
	
	public boolean sameText(Word w2){
		return this.text.equals(w2.getText());
	}
	
	/**
	 * Returns 0 only for equal text. Otherwise it returns 1 when this hash is larger, -1 when it is
	 * smaller, and for equal hashes (anagrams) the order of the texts.
	 */
	@Override
	public int compareTo(Object arg0) {
		Word w = (Word) arg0;
		int ret = -1;
		if (this.sameText(w)) {
			ret = 0;
		}else{
			ret = this.hash == w.getHash() ? this.text.compareTo(w.getText()) : this.hash > w.getHash() ? 1 : -1;
		}
		return ret;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public Object getPayload() {
		return payload;
	}
	public void setPayload(Object payload) {
		this.payload = payload;
	}
	
}
