/*
 * Copies a file byte for byte in 8 KB chunks, creating or overwriting the target.
 */
package com.elnevio.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void copyFile(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				// The nested finally blocks close the output, then the input, even when a read or
				// write throws. The IOException still reaches the caller.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
