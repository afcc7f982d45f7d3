package com.soldedor;

import java.io.File;
import java.io.FilenameFilter;

public class DicFileFilter implements FilenameFilter { 
	@Override
	public boolean accept(File dir, String name) { 
		// Accepts names with the same prefix as Dictionary.DIC_PREFIX; the match is
		// case-sensitive.
		return name.startsWith("DicData"); 
	} 
}
