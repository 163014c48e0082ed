package com.evrenex.imageloader;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	
	/**
	 * Neither stream is closed here; the caller owns both. Any read or write error silently ends
	 * the copy.
	 */
	public static void copy(InputStream is, OutputStream os) {
		try {
			byte[] buf = new byte[1024];
			while (true) {
				int bytesRead = is.read(buf, 0, buf.length);
				if (bytesRead == -1)
					break;
				os.write(buf, 0, bytesRead);
			}
		} catch (Exception e) {
		}
	}
}
