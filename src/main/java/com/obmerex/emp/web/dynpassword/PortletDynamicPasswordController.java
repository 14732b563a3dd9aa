/*
 * Draws the JPEG images a portlet page needs for password entry: a random verification code, or an
 * on-screen keyboard. When the request has cmd=verifyPin, a new code is generated, stored in the
 * session and drawn over random noise lines. Any other request draws a full or numeric keyboard,
 * with keys arranged by an index order read from the session. Optional background images are
 * loaded once, on the first request, from the root path. Image sizes come from request parameters,
 * and the configured defaults are used when a value is missing or above 2000.
 */
package com.obmerex.emp.web.dynpassword;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.web.portlet.ModelAndView;
import com.obmerex.emp.web.portlet.mvc.EMPRequestController;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * 动态口令控制器.
 * 
 * <pre>
 * 直接在页面中显示认证码返回给程序， 图像类型为jpg.（cmd=verifyPin）
 * 在页面中图形化显示虚拟键盘， 主要绘制数字、字母、常用符号()，
 * 不可设置属性只做显示如果不可用直接disable (type=FULL|NUM).
 * 
 *   
    params
	    height
	         图象的高度。
	    width
	         图象的宽度。
	    type
	         分为FULL和NUM，前者绘制数字、字母、常用符号()，后者只绘制数字键盘。
	    capsLock
	        为true时绘制大写字母及上档符号，否则绘制小写字母及下档符号。
	    length
	         认证口令的长度。
  </pre>
 */
public class PortletDynamicPasswordController extends EMPRequestController
{
	/**
	 * Unshifted and shifted layouts, position for position, with 47 characters each. Indexes 0-12,
	 * 13-25, 26-36 and 37-46 fill the four keyboard rows.
	 */
	private static String keyValue = "`1234567890-=qwertyuiop[]\\asdfghjkl;'zxcvbnm,./";
	private static String keyValue2 = "~!@#$%^&*()_+QWERTYUIOP{}|ASDFGHJKL:\"ZXCVBNM<>?"; 

	/**
	 * Added to the current time when seeding each code image's Random, so two images made in the
	 * same millisecond still get different noise.
	 */
	private static int seed = 0;

	// 图象宽高的上限，超过时使用缺省大小
	private static final int MAX_IMAGE_SIZE = 2000;

	/**
	 * Path relative to rootPath. When it is non-null, the full keyboard is drawn on the loaded
	 * fullImage with white characters.
	 */
	private String fullBackImage;
	private Image fullImage;
	/**
	 * Path relative to rootPath for the numeric pad background, which is loaded into numImage.
	 */
	private String numBackImage;
	private Image numImage;
	private String rootPath;
	/**
	 * Character pool handed to DynamicPasswordBean.generateCertifyPin when a code is made.
	 */
	private String verifyChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRST";
	int keyboardWidth = 400;
	int keyboardHeight = 120;

	private String verifyFontName = "Arial"; // 认证英文字体

	// 认证码图形宽度
	private int verifyWidth = 84;

	// 认证码图形高度
	private int verifyHeight = 24;
	// 认证码口令长度
	private int verifyPinLength = 6;

	private String keyFontName = "Arial"; // 虚拟键盘主要使用数字和一些特殊符号的显示，使用英文字体即可


	/**
	 * Writes the image straight to the response and returns null. Any exception, including a bad
	 * length parameter, is only logged.
	 */
	public ModelAndView doRenderRequest(RenderRequest request,
			RenderResponse response) throws Exception {
		try {
			
			// The lock makes one thread take rootPath from the request attribute and load the
			// backgrounds. A rootPath already set through setRootPath skips this step.
			synchronized (this) {
				if (this.rootPath == null) {
					this.rootPath = (String) request
							.getAttribute(EMPConstance.ATTR_ROOTPATH);
					loadImage();
				}
			}
			String action = request.getParameter("cmd");
			if ("verifyPin".equals(action)) {
				doOutputCertifyPinImage(request, response);
			} else {
				doOutputKeyImage(request, response);
				getSessionManager().getSession(request, response, false);
			}
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_DYN_PASSWORD, EMPLog.ERROR, 0,
					"Exception: ", e);
		}
		return null;
	}

	private void doOutputKeyImage(RenderRequest request,
			RenderResponse response) throws PortletException, IOException {
		// Passes false so no new session is created. The key order must already be in the session.
		Session session = getSessionManager().getSession(request, response,
				false);

		// Permutation of key indexes. When it is null, keys are drawn in their natural order.
		int[] keySerial = (int[]) session
				.getAttribute(EMPConstance.ATTR_DYN_PASS_ORDER);

		String w = request.getParameter("width");
		String h = request.getParameter("height");
		int kbWidth = keyboardWidth;
		int kbHeight = keyboardHeight;
		// The two values are parsed in turn. For width=300 with no height, kbWidth stays 300 and
		// kbHeight falls back to 120.
		try {
			kbWidth = Integer.parseInt(w);
			kbHeight = Integer.parseInt(h);
		} catch (Exception e) {

		}
		// Only an upper limit is checked. Width 2500 resets both sides to the 400x120 defaults.
		if (kbWidth > MAX_IMAGE_SIZE || kbHeight > MAX_IMAGE_SIZE) {
			kbWidth = keyboardWidth;
			kbHeight = keyboardHeight;
		}

		String cl = request.getParameter("capsLock");
		// Any value other than exactly "true", including a missing one, gives the lowercase
		// layout.
		boolean capsLock = "true".equals(cl) ? true : false;
		
		String keyBoardType = request.getParameter("type");
		BufferedImage image = null;
		// Any type other than "FULL", including none, gives the numeric pad.
		if ("FULL".equals(keyBoardType)) {
			image = drawKeyboardImage(kbWidth, kbHeight, capsLock,
					keySerial);
		} else {
			image = drawNumKeyboardImage(kbWidth, kbHeight,
					keySerial);
		}		
		
		response.setContentType("image/jpeg");
		
		try {
			OutputStream outputStream = response.getPortletOutputStream();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outputStream);
			encoder.encode(image);
			outputStream.flush();

		} catch (IOException ex) {
			throw ex;
		}

	}

	/**
	 * Lays out a 4-column by 3-row grid with a 2-pixel gap. For 400x120, keyWidth=98, keyHeight=38
	 * and the image is 402x122, so rounding can change the requested size slightly.
	 */
	private BufferedImage drawNumKeyboardImage(int width, int height,
			int[] keySerial) {
		int space = 2;
		int keyWidth = width / 4 - space;
		int w = (keyWidth + space) * 4 + 2;
		int keyHeight = height / 3 - space;
		int h = (keyHeight + space) * 3 + 2;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		Graphics g = image.getGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, w, h);
		
		boolean drawKey = true;
		// With a background configured, key outlines and the backspace and Ok keys are left out,
		// and the digits are drawn in white over the picture.
		if (this.numBackImage != null) {
			g.drawImage(this.numImage, 0, 0, null);
			drawKey = false;
			g.setColor(Color.WHITE);
		} else {
			g.setColor(Color.BLACK);
		}

		// The font is half the key height. xOffset centres a glyph as wide as 'A' inside a key.
		int fontSize = keyHeight / 2;
		g.setFont(new Font(this.keyFontName, Font.PLAIN, fontSize));
		FontMetrics fm = g.getFontMetrics();
		int xOffset = (keyWidth - fm.charWidth('A')) / 2;

		int x0 = 1;
		int y0 = 1;

		char[] keyChars = new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
				'9', '0' };
		char[] tmp;
		int i;
		// keySerial needs at least 10 entries, each from 0 to 9. If keySerial[0]=3, the first key
		// shows '4'.
		if (keySerial != null) {
			tmp = new char[10];
			for (i = 0; i < 10; i++) {
				tmp[i] = keyChars[keySerial[i]];
			}
			keyChars = tmp;
		}
		// Rows hold digit indexes 0-3, 4-7 and 8-9. Each glyph's baseline sits one font height
		// below the row top.
		for (i = 0; i < 4; i++) {
			if(drawKey) {
				g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth,
						keyHeight, true);				
			}

			g.drawChars(keyChars, i, 1, x0 + xOffset + (keyWidth + space) * i,
					y0 + fm.getHeight());
		}
		x0 = 1;
		y0 = y0 + keyHeight + space;
		for (i = 0; i < 4; i++) {
			if(drawKey) {
				g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth,
						keyHeight, true);				
			}

			g.drawChars(keyChars, i + 4, 1, x0 + xOffset + (keyWidth + space)
					* i, y0 + fm.getHeight());
		}
		x0 = 1;
		y0 = y0 + keyHeight + space;
		for (i = 0; i < 2; i++) {
			if(drawKey) {
				g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth,
						keyHeight, true);				
			}

			g.drawChars(keyChars, i + 8, 1, x0 + xOffset + (keyWidth + space)
					* i, y0 + fm.getHeight());
		}
		// The loop leaves i at 2, so backspace goes in the third column and Ok in the fourth. Both
		// labels are shifted by xOffset twice.
		if(drawKey) {
			g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth, keyHeight,
					true);
			g.drawString("<-", x0 + xOffset + (keyWidth + space) * i + xOffset,
					fm.getHeight() + y0);
			i++;
			g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth, keyHeight,
					true);
			g.drawString("Ok", x0 + xOffset + (keyWidth + space) * i + xOffset,
					fm.getHeight() + y0);			
		}

		return image;
	}

	/**
	 * Sizes keys for 15 columns and 4 rows. For 400x120, keyWidth=24, keyHeight=28 and the image
	 * is 392x122.
	 */
	private BufferedImage drawKeyboardImage(int width, int height,
			boolean capsLock, int[] keySerial) {
		int space = 2;
		int keyWidth = width / 15 - space;
		int w = (keyWidth + space) * 15 + 2;
		int keyHeight = height / 4 - space;
		int h = (keyHeight + space) * 4 + 2;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		Graphics g = image.getGraphics();
		
		boolean drawKey = true;
		// The grey fill happens only without a background, so the picture is not painted over.
		if (this.fullBackImage != null) {
			g.drawImage(this.fullImage, 0, 0, null);
			drawKey = false;		
		}
		if(drawKey) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.BLACK);			
		} else {
			g.setColor(Color.WHITE);
		}
		int fontSize = keyHeight / 2;
		g.setFont(new Font(this.keyFontName, Font.PLAIN, fontSize));
		FontMetrics fm = g.getFontMetrics();
		int xOffset = (keyWidth - fm.charWidth('A')) / 2;
		
		int x0 = 1;
		int y0 = 1;
		int len = keyValue.length();
		char[] keyChars = new char[len];
		// Both layout strings have the same length, so len taken from keyValue fits either one.
		if(!capsLock) {
			keyValue.getChars(0, len, keyChars, 0);			
		} else {
			keyValue2.getChars(0, len, keyChars, 0);
		}
		char[] tmp;
		int i;
		// keySerial needs at least 47 entries, each from 0 to 46, or indexing throws.
		if(keySerial != null) {
			tmp = new char[len]; 
			for(i = 0; i < len; i++) {
				tmp[i] = keyChars[keySerial[i]];
			}
			keyChars = tmp;
		}
		// drawKey is set to false here and before each later key, so this method draws only
		// characters. Outlines and the backspace, CapsLock and Enter keys are never drawn.
		drawKey = false;
		for(i = 0; i < 13; i++) {
			if(drawKey) {
				g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth, keyHeight, true);				
			}

			g.drawChars(keyChars, i, 1, x0 + xOffset + (keyWidth + space) * i, y0 + fm.getHeight());
		}
		drawKey = false;
		if(drawKey) {
			g.draw3DRect(x0 + ((keyWidth + space) * i), y0, (keyWidth + space) * 2, keyHeight, true);
			
			int dx = (int)fm.getStringBounds("<--", g).getWidth();
			int xo = ((keyWidth + space) * 2 - dx) / 2;
			if(xo < 0) {
				xo = 0;
			}
			g.drawString("<--", (keyWidth + space) * i + x0+ xo, fm.getHeight() + y0);			
		}


		// Rows are staggered like a physical keyboard. Row two starts half a key in, row three one
		// key in, and row four one and a half keys in.
		x0 = keyWidth / 2 + 1;
		y0 = y0 + keyHeight + space;
		for(i = 0; i < 13; i++) {
			drawKey = false;
			if(drawKey) {
				g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth, keyHeight, true);				
			}

			g.drawChars(keyChars, i+13, 1, x0 + xOffset + (keyWidth + space) * i, y0 + fm.getHeight());
		}
		

		x0 = keyWidth + 1;
		y0 = y0 + keyHeight + space;
		for(i = 0; i < 11; i++) {
			drawKey = false;
			if(drawKey) {
				g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth, keyHeight, true);				
			}

			g.drawChars(keyChars, i+26, 1, x0 + xOffset + (keyWidth + space) * i, y0 + fm.getHeight());
		}
		drawKey = false;
		if(drawKey) {
			g.draw3DRect(x0 + ((keyWidth + space) * i), y0, (keyWidth + space) * 3, keyHeight, true);
			int dx = (int)fm.getStringBounds("CapsLock", g).getWidth();
			int xo = ((keyWidth + space) * 2 - dx) / 2;
			if(xo < 0) {
				xo = 0;
			}	
			g.drawString("CapsLock", (keyWidth + space) * i + x0 + xo, fm.getHeight() + y0);			
		}
		
		x0 = keyWidth + 1 + keyWidth / 2;
		y0 = y0 + keyHeight + space;
		for(i = 0; i < 10; i++) {
			drawKey = false;
			if(drawKey) {
				g.draw3DRect(x0 + ((keyWidth + space) * i), y0, keyWidth, keyHeight, true);				
			}

			g.drawChars(keyChars, i+37, 1, x0 + xOffset + (keyWidth + space) * i, y0 + fm.getHeight());
		}
		drawKey = false;
		if(drawKey) {
			g.draw3DRect(x0 + ((keyWidth + space) * i), y0, (keyWidth + space) * 3 + keyWidth / 2, keyHeight, true);
			int dx = (int)fm.getStringBounds("Enter", g).getWidth();
			int xo = ((keyWidth + space) * 2 - dx) / 2;
			if(xo < 0) {
				xo = 0;
			}	
			g.drawString("Enter", (keyWidth + space) * i + x0 + xo, fm.getHeight() + y0);				
		}

		return image;
	}
	
	/**
	 * Joins rootPath and the image path with no separator, so one of them must supply it. On
	 * failure the error is logged and the image field keeps its earlier value.
	 */
	private void loadImage() {
		try {
			if (this.fullBackImage != null) {
				this.fullImage = ImageIO.read(new File(
						this.rootPath + this.fullBackImage));
			}
			if (this.numBackImage != null) {
				this.numImage = ImageIO.read(new File(
						this.rootPath + this.numBackImage));
			}
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_DYN_PASSWORD, EMPLog.ERROR, 0,
					"Failed to load the image!", e);
		}
	}


	/**
	 * Creates the session if needed, since the code has to be stored there.
	 */
	private void doOutputCertifyPinImage(RenderRequest request,
			RenderResponse response) throws PortletException, IOException {
		Session session = getSessionManager().getSession(request, response,
				true);
		String certifyPin;
		int verifyPinLen = this.verifyPinLength;
		String lenStr = request.getParameter("length");
		if(lenStr != null) {
			// A non-numeric length throws before any output, and doRenderRequest only logs it, so
			// no image is sent.
			verifyPinLen = Integer.parseInt(lenStr);
		}

		DynamicPasswordBean bean = new DynamicPasswordBean();
		certifyPin = bean.generateCertifyPin(verifyPinLen, verifyChars);
		// Each request replaces the stored code, so only the most recently drawn image matches it.
		session.setAttribute(EMPConstance.ATTR_VERIFY_PIN, certifyPin);
		String w = request.getParameter("width");
		String h = request.getParameter("height");
		int width = verifyWidth;
		int height = verifyHeight;
		try {
			width = Integer.parseInt(w);
			height = Integer.parseInt(h);
		} catch (Exception e) {

		}
		// The same fallback as the keyboard: a missing size gives the configured 84x24, and one
		// above 2000 resets both sides.
		if (width > MAX_IMAGE_SIZE || height > MAX_IMAGE_SIZE) {
			width = verifyWidth;
			height = verifyHeight;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();

		Color color = new Color(0x1A4876);
		g.setColor(color);
		g.fillRect(0, 0, width, height);

		// With the default height of 24 the font is 20 points, leaving a 4-pixel margin.
		int fontSize = height - 4;
		g.setFont(new Font(this.verifyFontName, Font.PLAIN, fontSize));
		g.setColor(Color.BLACK);
		FontMetrics fm = g.getFontMetrics();

		Random random = new Random(System.currentTimeMillis() + (seed++));

		// random noise lines over the background
		for (int i = 0; i < width / 3; i++) {
			Color aColor = new Color(random.nextInt(0xFFFFFF));
			g.setColor(aColor);
			int x0 = random.nextInt(width);
			int y0 = random.nextInt(height);
			int xe = random.nextInt(width);
			int ye = random.nextInt(height);
			g.drawLine(x0, y0, xe, ye);
		}
		int x0 = 5;
		int h1 = fm.getHeight();
		// The baseline is the ascent plus the leading, so the code starts near the top edge, 5
		// pixels in from the left.
		int y0 = fm.getAscent() + fm.getLeading();
		g.setColor(Color.WHITE);
		g.drawString(certifyPin, x0, y0);
		OutputStream outputStream = null;
		try {
			response.setContentType("image/jpeg");
			outputStream = response.getPortletOutputStream();
			JPEGImageEncoder encoder = JPEGCodec
					.createJPEGEncoder(outputStream);
			encoder.encode(image);
			outputStream.flush();
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
	}


	public String getName() {
		return name;
	}


	public void setName(String value) {
		this.name = value;
	}


	/**
	 * Writes to the same name field as setName.
	 */
	public void setId(String value) {
		this.name = value;
	}


	public String getVerifyFontName() {
		return verifyFontName;
	}


	/**
	 * The font for the verification code. Its size is taken from the image height, not set here.
	 */
	public void setVerifyFontName(String certifyFontName) {
		this.verifyFontName = certifyFontName;
	}


	public int getVerifyHeight() {
		return verifyHeight;
	}


	/**
	 * Fallback height, used when the request height is missing, unparsable or above 2000.
	 */
	public void setVerifyHeight(int certifyHeight) {
		this.verifyHeight = certifyHeight;
	}


	public int getVerifyWidth() {
		return verifyWidth;
	}


	public void setVerifyWidth(int certifyWidth) {
		this.verifyWidth = certifyWidth;
	}


	public String getKeyFontName() {
		return keyFontName;
	}


	public void setKeyFontName(String keyFontName) {
		this.keyFontName = keyFontName;
	}


	public int getVerifyPinLength() {
		return verifyPinLength;
	}


	/**
	 * Default code length, used when the request has no length parameter.
	 */
	public void setVerifyPinLength(int verifyPinLength) {
		this.verifyPinLength = verifyPinLength;
	}


	public int getKeyboardHeight() {
		return keyboardHeight;
	}


	public void setKeyboardHeight(int keyboardHeight) {
		this.keyboardHeight = keyboardHeight;
	}


	public int getKeyboardWidth() {
		return keyboardWidth;
	}


	/**
	 * Fallback keyboard width, used when the width parameter is missing, unparsable or above 2000.
	 */
	public void setKeyboardWidth(int keyboardWidth) {
		this.keyboardWidth = keyboardWidth;
	}


	public String getFullBackImage() {
		return fullBackImage;
	}


	/**
	 * Read only when loadImage runs, so it must be set before the root path or the first request.
	 */
	public void setFullBackImage(String fullBackImage) {
		this.fullBackImage = fullBackImage;
	}


	public String getNumBackImage() {
		return numBackImage;
	}


	public void setNumBackImage(String numBackImage) {
		this.numBackImage = numBackImage;
	}


	public String getVerifyChars() {
		return verifyChars;
	}


	/**
	 * Pool for generated codes. Characters left out of it never appear in a code.
	 */
	public void setVerifyChars(String verifyChars) {
		this.verifyChars = verifyChars;
	}


	/**
	 * Loads the background images at once from the new root. It also stops doRenderRequest from
	 * reading the root from the request attribute.
	 */
	public void setRootPath(String value) {
		this.rootPath = value;
		loadImage();
	}

}
