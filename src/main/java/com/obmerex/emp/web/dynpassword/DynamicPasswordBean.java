package com.obmerex.emp.web.dynpassword;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 动态密码: the shuffled key order of a soft keyboard, the captcha ("verify pin") text, and the
 * real password behind what a shuffled keyboard typed.
 */
public class DynamicPasswordBean {

	// the keys in their unshuffled places: the numeric pad, and the full keyboard without and with shift
	private static final String NUM_KEYS = "1234567890";

	private static final String FULL_KEYS = "`1234567890-=qwertyuiop[]\\asdfghjkl;'zxcvbnm,./";

	private static final String FULL_SHIFT_KEYS = "~!@#$%^&*()_+QWERTYUIOP{}|ASDFGHJKL:\"ZXCVBNM<>?";

	private Random random = new SecureRandom();

	public DynamicPasswordBean() {
	}

	/**
	 * A random order of 0..size-1: key i of the keyboard shows the character serial[i].
	 */
	public int[] generateRadomSerial(int size) {
		int[] serial = new int[size];
		for (int i = 0; i < size; i++) {
			serial[i] = i;
		}
		for (int i = size - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int tmp = serial[i];
			serial[i] = serial[j];
			serial[j] = tmp;
		}
		return serial;
	}

	/**
	 * A captcha of length characters taken from chars.
	 */
	public String generateCertifyPin(int length, String chars) {
		StringBuffer pin = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			pin.append(chars.charAt(random.nextInt(chars.length())));
		}
		return pin.toString();
	}

	/**
	 * The keyboard sends, for a key pressed at place p, the character that place holds unshuffled;
	 * the real character is the one shown there, the unshuffled character serial[p]. Without an
	 * order (or input) the input is the password.
	 */
	public static String getPassword(int[] keySerial, String inputPin) {
		if (keySerial == null || inputPin == null) {
			return inputPin;
		}
		StringBuffer password = new StringBuffer(inputPin.length());
		for (int i = 0; i < inputPin.length(); i++) {
			char c = inputPin.charAt(i);
			String keys = keySerial.length == NUM_KEYS.length() ? NUM_KEYS : FULL_KEYS.indexOf(c) >= 0 ? FULL_KEYS : FULL_SHIFT_KEYS;
			int p = keys.indexOf(c);
			password.append(p >= 0 && p < keySerial.length ? keys.charAt(keySerial[p]) : c);
		}
		return password.toString();
	}
}
