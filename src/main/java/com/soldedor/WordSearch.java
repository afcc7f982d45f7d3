/*
 * Static lookup helpers over words and integers. findMatch walks a Word list in order and returns
 * the first entry that matches as a pattern or by exact text. contains runs a binary search over
 * an ascending int array, and demo prints one such search.
 */
package com.soldedor;

import java.util.List;

public class WordSearch{
	/**
	 * findMatch sets index and word but leaves text unset.
	 */
	public static class SearchResult{
		public int index;
		public Word word;
		public String text;
	}
	
	// Returns index -1 with the matching word when found, otherwise the list size (0 for an empty list).
	// In a listed word of the same length '*' matches any character and '$' matches a character accepted by either PlaceholderChars check.
	public static SearchResult findMatch(List list, Word word) {
		SearchResult r = new SearchResult();
		if (list.size() == 0){
			r.index = 0;
			return r;
		}
		int more = list.size() - 1;
		for (int i = 0; i <= more; i++){
			Word cur = (Word) list.get(i);
			boolean matched = false;
			// Only listed words of equal length that contain '*' or '$' are tried as patterns; for
			// example "c*t" matches "cat".
			if (cur.getLength() == word.getLength() && (cur.getText().contains("*") || cur.getText().contains("$"))){
				matched = true;
				for (int t = 0; t < cur.getText().length(); t++){
					if (cur.getText().charAt(t) != '*'){
						if (cur.getText().charAt(t) == '$'){
							if (!PlaceholderChars.isPlaceholderChar(word.getText().charAt(t)) && !PlaceholderChars.isExtraPlaceholderChar(word.getText().charAt(t))){
								matched = false;
								break;
							}
						}else{
							if (cur.getText().charAt(t) != word.getText().charAt(t)){
								matched = false;
								break;
							}
						}
					}							
				}
			}
			if (matched){
				r.index = -1;
				r.word = cur;
				return r;
			}
			
			// The hash comparison is a cheap filter that runs before the full text comparison.
			if (cur.getHash() == word.getHash() && cur.sameText(word)){
				r.word = cur;
				r.index = -1;
				return r;
			}
		}
		r.index = list.size();
		return r;
	}
	
	public static boolean contains(int[] array, int key) { 
		//assume sorted.
		if (array == null) return false;
	    // Null returns false; an empty array starts with right at -1, so the loop is skipped and
	    // the result is false.
	    int pivot, left = 0, right = array.length - 1;  
	  
	    while (left <= right) {  
	        pivot = (left + right) / 2;  
	  
	        if (array[pivot] == key) {  
	            return true;  
	        }  
	        // For {10,20,30,50,98} and key 95, the pivots are 30, then 50, then 98, after which
	        // right drops to 3 below left 4, so the result is false.
	        if (array[pivot] < key) {  
	            left = pivot + 1;  
	        } 
	        else if (array[pivot] > key) {  
	            right = pivot - 1;  
	        }  
	    }  
	    return false;
	}
	
	
	
	public static void demo(String[] args) { 
	    // Following the trace above, this prints false.
	    int[] array = { 10,20,30,50,98 };  
	    System.out.println(contains(array,95));  
	}

}
