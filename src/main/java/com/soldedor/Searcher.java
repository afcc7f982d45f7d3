/*
 * Lookup contract: search a Dictionary by key, returning SearchResult entries.
 */
package com.soldedor;

import java.util.ArrayList;

public interface Searcher {
	public ArrayList<WordSearch.SearchResult> search(String key, Dictionary d);
}
