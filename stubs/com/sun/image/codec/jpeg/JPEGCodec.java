/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JDK-internal JPEG codec that is gone from
 * the JDK since Java 7: hands out an encoder over javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class JPEGCodec {

	private JPEGCodec() {
	}

	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage image) throws IOException {
				if (!ImageIO.write(image, "jpeg", out)) {
					throw new IOException("No JPEG writer for the image");
				}
			}
		};
	}
}
