/*
 * Compresses a string held in the context with java.util.zip.Deflater and stores the MIME Base64
 * text of the compressed bytes under another context name. execute chooses the deflater mode,
 * compressBytes drains it through a small buffer, and bytesAdd grows the output array one chunk at
 * a time. The method returns "0" once the result is stored and "1" if any step throws.
 */
package com.obmerex.emp.action;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;

import java.util.Arrays;
import java.util.Base64;
import java.util.zip.Deflater;

public class ZIPDataAction extends EMPAction {

	String oriDataName;

	String retDataName;
	
	/**
	 * Compared with equals, so only the exact text "true" selects raw deflate output.
	 */
	String isGZIPCompatible = "false";
	
	public String execute(Context context) throws EMPException {
		String ret = "1";
		Deflater compressor = null;

		try {
			if (isGZIPCompatible.equals("true")) {
				// With nowrap set to true, the deflater writes raw deflate data without the zlib
				// header and checksum.
				compressor = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
			} else {
				compressor = new Deflater();
			}

			String dataValue = (String) context.getDataValue(oriDataName);
			// getBytes uses the platform default charset, so the compressed bytes depend on the
			// JVM's encoding; a null value throws here and the method returns "1".
			byte[] ret2 = this.compressBytes(dataValue.getBytes(), compressor);
			// The MIME encoder breaks its output with CRLF every 76 characters.
			Base64.Encoder encoder = Base64.getMimeEncoder();

			String result = encoder.encodeToString(ret2);

			context.setDataValue(retDataName, result);

			ret = "0";
		} catch (Exception e) {

		} finally {
			if (compressor != null) {
				// end frees the deflater's native memory; it is in finally so that it runs on
				// failure too.
				compressor.end();
			}
		}
		return ret;
	}

	private void initBytes(byte[] src) {
		for (int i = 0; i < src.length; src[i++] = 0)
			;
	}

	private byte[] compressBytes(byte[] ori, Deflater compressor) {
		int BUFFERSIZE = 10;
		// Each deflate call fills at most 10 bytes, so 25 compressed bytes take three passes of
		// 10, 10 and 5 bytes.
		byte[] buf = new byte[BUFFERSIZE];
		byte[] compress = null;

		// reset discards any earlier input so that each call starts a fresh stream.
		compressor.reset();
		compressor.setInput(ori);
		compressor.finish();

		while (!compressor.finished()) {
			int len = compressor.deflate(buf);
			// copyOf trims the chunk to len, so only the bytes written in this pass are appended.
			compress = bytesAdd(compress, Arrays.copyOf(buf, len));
			this.initBytes(buf);
		}
		
		return compress;
	}

	/**
	 * If one argument is null, a copy of the other is returned; if both are null, it throws.
	 */
	private byte[] bytesAdd(byte[] src, byte[] append)
			throws NullPointerException {
		byte[] ret = null;

		if ((src != null) && (append != null)) {
			ret = new byte[src.length + append.length];
			System.arraycopy(src, 0, ret, 0, src.length);
			System.arraycopy(append, 0, ret, src.length, append.length);
		} else if ((src == null) && (append != null)) {
			ret = new byte[append.length];
			System.arraycopy(append, 0, ret, 0, append.length);
		} else if ((src != null) && (append == null)) {
			ret = new byte[src.length];
			System.arraycopy(src, 0, ret, 0, src.length);
		} else if ((src == null) && (append == null)) {
			throw new NullPointerException();
		}
		return ret;
	}

	public void setIsGZIPCompatible(String value) {
		this.isGZIPCompatible = value;
	}
	
	public void setOriDataName(String name) {
		oriDataName = name;
	}

	public void setRetDataName(String name) {
		retDataName = name;
	}
}
