package com.soldedor;

public class IntSorter {
	/**
	 * Sorts in place and returns the same array, so callers see their input reordered. Empty and
	 * one-element arrays come back unchanged.
	 */
	public static int[] sort(int[] array) {
	    // Sorts the array from least to greatest using
	    // the bubble sort algorithm.
		       
	    for(int pass = 1; pass < array.length; pass++) {
	    	// This next loop becomes shorter and shorter
	    	for(int i = 0; i < array.length -pass; i++) {
	    		if(array[i] > array[i + 1]) {
	    			// exchange elements
	    			int temp = array[i + 1];
	    			array[i+1] = array[i];
	    			array[i] = temp;
	    		}
	    	}
	    }
	    return array;
	}
}
