/*
 * Accepts directory entries whose names start with Dictionary.DIC_PREFIX, the prefix used in
 * dictionary bucket names.
 */
package com.soldedor;

import java.io.File;
import java.io.FilenameFilter;

public class DicFileFilter implements FilenameFilter { 
	@Override
	public boolean accept(File dir, String name) { 
		// The match is case-sensitive.
		return name.startsWith(Dictionary.DIC_PREFIX); 
	} 
}
