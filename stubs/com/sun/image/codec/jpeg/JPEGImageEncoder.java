/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder (gone from the JDK since Java 7): writes
 * an image as JPEG; JPEGCodec makes it over javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

	public void encode(BufferedImage image) throws IOException;
}
