package com.evrenex.imageloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	
	/**
	 * Neither stream is closed here; the caller owns both. A read or write error is thrown to the
	 * caller, whose copy is then incomplete.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[1024];
		while (true) {
			int bytesRead = is.read(buf, 0, buf.length);
			if (bytesRead == -1)
				break;
			os.write(buf, 0, bytesRead);
		}
	}
}
