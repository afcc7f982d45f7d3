/*
 * Static helpers for file I/O: opening a reader with the platform charset, reading and writing
 * whole files as GBK, and listing a directory through a FilenameFilter. The read and write helpers
 * catch their errors and print them. They report failure as a null reader, an empty or partial
 * string, or a false result rather than by throwing.
 */
package com.soldedor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils {
	/**
	 * 用默认编码打开一个文件阅读器，文件不存在时返回null
	 * 
	 * @param fullPath
	 * @return
	 */
	public static BufferedReader openReader(String fullPath) {
		// A missing file only prints the stack trace; Dictionary.loadFile guards its read loop
		// against the null this leaves.
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fullPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * 读取GBK格式的文件
	 * 
	 * @param fullPath
	 * @return
	 */
	public static String readGbkFile(String fullPath) {
		// The file is read in chunks of up to 10240 characters, and each chunk is appended to ret.
		char[] tempchars = new char[10240];
		int byteread = 0;
		// 读入多个字符到字符数组中，byteread为一次读入的字符数；the reader decodes across reads, so a
		// two-byte character split between reads stays whole.
		String ret = "";
		// On a failure, the text read so far is returned; it is empty if the file could not be
		// opened.
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(fullPath), "GBK")) {
			while ((byteread = in.read(tempchars)) != -1) {
				ret += new String(tempchars, 0, byteread);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 将字符串用GBK格式写入至文件中
	 * 
	 * @param fullPath
	 * @return
	 */
	public static boolean writeGbkFile(String fullPath, String content) {
		// Missing parent directories are created before the file is opened.
		File dir = new File(new File(fullPath).getParent());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// FileOutputStream replaces any existing content of the file.
		try (FileOutputStream fos = new FileOutputStream(fullPath)) {
			fos.write(content.getBytes("GBK"));
			// Returns true only after all bytes are written; every caught failure falls through to
			// false.
			return true;
		} catch (FileNotFoundException e) {
			System.out.println("file not found, " + fullPath);
		} catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException, " + fullPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 列出目录中符合过滤条件的文件
	 * 
	 * @param currentPath
	 * @param filter
	 * @return
	 */
	public static File[] listFiles(String currentPath, FilenameFilter filter) {
		File dir = new File(currentPath);
		// File.listFiles returns null when the path is not a directory or cannot be read.
		return dir.listFiles(filter);
	}
}
