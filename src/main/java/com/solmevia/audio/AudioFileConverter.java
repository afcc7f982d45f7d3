/*
 * Copies the file at wavPath byte for byte to outPath in 4 KB chunks, creating the output or
 * truncating an existing one.
 */
package com.solmevia.audio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the WAV file made from a voice recording into the attachment file that is
 * saved with the task and played back on the detail page.
 * No AMR encoder is available, so the attachment keeps the WAV data as it is (RIFF, 16-bit PCM,
 * 8 kHz, mono): the output is a byte copy of the WAV file. MediaPlayer tells the format from the
 * file's content, not from its name, so the ".amr" name that marks the file as a voice attachment
 * still plays.
 */
public class AudioFileConverter {

	/**
	 * Both streams are closed in finally blocks, the output before the input. If the input cannot
	 * be opened, no output file is created.
	 */
	public static void convert(String wavPath, String outPath) throws IOException {
		FileInputStream in = new FileInputStream(wavPath);
		try {
			FileOutputStream out = new FileOutputStream(outPath);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
