package com.solmevia.utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {
	/**
	 * Read the data from the InputStream line by line, drop empty lines and
	 * line breaks, and return the text as a ByteArrayInputStream
	 */
	public static ByteArrayInputStream readStreamToBytes(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		StringBuffer sb = new StringBuffer();
		String line = null;

		sb.setLength(0);

		try {
			// readLine strips line endings, so lines are joined without separators and blank lines
			// are dropped: "a\n\nb\n" becomes "ab". On an IOException, the text read so far is
			// kept.
			while ((line = reader.readLine()) != null) {
				if (!line.equals("")) {
					sb.append(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return StreamUtils.stringToStream(sb.toString());
	}
	
	public static ByteArrayInputStream stringToStream(String str) {
		// Encodes with the platform default charset, the same one the reader above decodes with.
		return new ByteArrayInputStream(str.getBytes());
	}
}
