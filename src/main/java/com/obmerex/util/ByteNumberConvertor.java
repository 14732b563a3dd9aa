/*
 * Static helpers that convert between hex strings, bytes and big-endian integers of 2, 4 and 8
 * bytes, plus a copy that pads when the source runs short. The conversions mask with 0xFF to undo
 * sign extension and put the most significant byte at index 0. Both date2GSM33Format overloads
 * return a 17-byte array of zeros without reading their arguments.
 */
package com.obmerex.util;

import java.util.Date;

public class ByteNumberConvertor
{
	/**
	 * Selects the bytesCopy padding: 0 puts '0' characters before the copied bytes, and any other
	 * value puts zero bytes after them. This static field is shared by all callers.
	 */
	static int FILL_ZERO = 0;// 如果字节组不够长度，前面补0，后面补空字符

	/**
	 * 将16进制字符串转换为byte数组 例如"1f5f"滚成{1f,5f}
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] hexStringToByte(String s)
	{
		// Characters are not validated; each non-letter is taken as its offset from '0'.
		// Odd-length input drops its last character. For example, "1f5f" gives nibbles 1, 15, 5,
		// 15 and then {0x1f, 0x5f}.
		byte[] tempBytes = new byte[s.length()];
		byte[] returnBytes = new byte[s.length() / 2];
		int i;
		for (i = 0; i < s.length(); i++)
		{
			char sub = s.charAt(i);
			if (sub >= 'A' && sub <= 'F')
				tempBytes[i] = (byte) (s.charAt(i) - 'A' + 10);
			else if (sub >= 'a' && sub <= 'f')
				tempBytes[i] = (byte) (s.charAt(i) - 'a' + 10);
			else
				tempBytes[i] = (byte) (s.charAt(i) - '0');
		}
		for (i = 0; i < tempBytes.length / 2; i++)
		{
			// Because both nibbles are in 0..15, XOR here acts like OR.
			returnBytes[i] = (byte) (tempBytes[2 * i] << 4 ^ tempBytes[2 * i + 1]);
		}
		return returnBytes;
	}

	/**
	 * 将byte转换为无符号数 例如byte的值为-1，转换后变为255
	 * 
	 * @param b
	 * @return
	 */
	public static int byteToInt(byte b)
	{
		return (b & 0xff);
	}

	/**
	 * 将 由2个字节组成的数组 的值转换为int 组装规则： byte[0]为高位 byte[1]为低位
	 * 
	 * @param b
	 * @return
	 */
	public static int bytesToInt(byte[] b)
	{
		// Needs at least two elements, and the result lies in 0..65535: {0x12, 0x34} gives 4660.
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}

	/**
	 * 将 由4个字节组成的数组 的值转换为int 组装规则： byte[0]为最高位 byte[3]为最低位
	 * 
	 * @param bs
	 * @return
	 */
	public static int bytes4ToInt(byte[] bs)
	{
		// The result is negative when bs[0] is 0x80 or above.
		return ((bs[0] & 0xFF) << 24) | ((bs[1] & 0xFF) << 16)
						| ((bs[2] & 0xFF) << 8) | (bs[3] & 0xFF);
	}

	/**
	 * 将 由4个字节组成的数组 的值转换为long 组装规则： byte[0]为最高位 byte[3]为最低位
	 * 
	 * @param bs
	 * @return
	 */
	public static long bytes4ToLong(byte[] bs)
	{
		// Only the first term is widened to long; the others stay below 2^24, so {0xFF, 0xFF,
		// 0xFF, 0xFF} gives 4294967295, not -1.
		return ((long) (bs[0] & 0xFF) << 24) | ((bs[1] & 0xFF) << 16)
						| ((bs[2] & 0xFF) << 8) | (bs[3] & 0xFF);
	}

	/**
	 * 将 由8个字节组成的数组 的值转换为long 组装规则： byte[0]为最高位 byte[7]为最低位
	 * 
	 * @param bs
	 * @return
	 */
	public static long bytes8ToLong(byte[] bs)
	{
		return ((long) (bs[0] & 0xFF) << 56) | ((long) (bs[1] & 0xFF) << 48)
						| ((long) (bs[2] & 0xFF) << 40)
						| ((long) (bs[3] & 0xFF) << 32)
						| ((long) (bs[4] & 0xFF) << 24)
						| ((long) (bs[5] & 0xFF) << 16)
						| ((long) (bs[6] & 0xFF) << 8) | ((long) (bs[7] & 0xFF));
	}

	public static byte intToByte(int i)
	{
		return (byte) i;
	}

	/**
	 * 将int转换成长度为2的字节数组，高位在前
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToBytes(int i)
	{
		byte[] bs = new byte[2];

		// Only the low 16 bits are kept, so 65536 gives {0, 0}.
		bs[1] = (byte) (0xFF & i);
		bs[0] = (byte) ((0xFF00 & i) >> 8);

		return bs;
	}

	/**
	 * Writes into bs[0] and bs[1] of a caller-supplied array, which must have a length of at least
	 * 2.
	 */
	public static void intToBytes(int i, byte[] bs)
	{
		bs[1] = (byte) (0xFF & i);
		bs[0] = (byte) ((0xFF00 & i) >> 8);
	}

	public static byte[] intToByte1(int i)
	{
		byte[] bs = new byte[1];
		bs[0] = (byte) i;
		return bs;
	}

	/**
	 * 将int转换成长度为4的字节数组，高位在前
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToBytes4(int i)
	{
		byte[] bs = new byte[4];
		bs[3] = (byte) (0xFF & i);
		bs[2] = (byte) ((0xFF00 & i) >> 8);
		bs[1] = (byte) ((0xFF0000 & i) >> 16);
		// The int constant 0xFF000000 is negative, so the shift sign-extends, but the byte cast
		// keeps only bits 24 to 31.
		bs[0] = (byte) ((0xFF000000 & i) >> 24);

		return bs;
	}

	public static void intToBytes4(int i, byte[] bs)
	{
		bs[3] = (byte) (0xFF & i);
		bs[2] = (byte) ((0xFF00 & i) >> 8);
		bs[1] = (byte) ((0xFF0000 & i) >> 16);
		bs[0] = (byte) ((0xFF000000 & i) >> 24);
	}

	/**
	 * 将long转换成长度为8的字节数组，高位在前
	 * 
	 * @param a
	 * @return
	 */
	public static byte[] longToBytes8(long a)
	{
		byte[] bs = new byte[8];
		// The int mask constants widen to long with sign extension, yet each byte cast still takes
		// the intended eight bits.
		bs[7] = (byte) (0xFF & a);
		bs[6] = (byte) ((0xFF00 & a) >> 8);
		bs[5] = (byte) ((0xFF0000 & a) >> 16);
		bs[4] = (byte) ((0xFF000000 & a) >> 24);

		// The high 32 bits are moved into an int and split the same way as in intToBytes4.
		int i = (int) (a >> 32);
		bs[3] = (byte) (0xFF & i);
		bs[2] = (byte) ((0xFF00 & i) >> 8);
		bs[1] = (byte) ((0xFF0000 & i) >> 16);
		bs[0] = (byte) ((0xFF000000 & i) >> 24);

		return bs;
	}

	/**
	 * 将long的低32位转换成长度为4的字节数组，高位在前
	 * 
	 * @param a
	 * @return
	 */
	public static byte[] longToBytes4(long a)
	{
		byte[] bs = new byte[4];
		bs[3] = (byte) (0xFF & a);
		bs[2] = (byte) ((0xFF00 & a) >> 8);
		bs[1] = (byte) ((0xFF0000 & a) >> 16);
		bs[0] = (byte) ((0xFF000000 & a) >> 24);
		return bs;
	}

	/**
	 * @param srcBytes
	 *            源数组
	 * @param destBytes
	 *            目标数组
	 * @param srcInx
	 *            源开始copy的位置
	 * @param len
	 *            copy的长度
	 * @param destInx
	 *            目标的位置
	 */
	public static void bytesCopy(byte[] srcBytes, byte[] destBytes, int srcInx,
					int len, int destInx)
	{
		// n counts the requested bytes past the source end. With a source length of 3, srcInx 1
		// and len 4, n is 2. Mode 0 writes '0', '0', src[1], src[2]; the other mode writes src[1],
		// src[2], 0, 0.
		int n = srcInx + len - srcBytes.length;
		if (n < 0)
			n = 0;
		if (FILL_ZERO == 0)
		{
			for (int i = 0; i < n; i++)
			{
				destBytes[destInx + i] = '0';
			}
			for (int i = n, j = srcInx; i < len; i++, j++)
			{
				destBytes[destInx + i] = srcBytes[j];
			}
		}
		else
		{
			for (int i = 0, j = srcInx; i < len - n; i++, j++)
			{
				destBytes[destInx + i] = srcBytes[j];
			}
			for (int i = len - n; i < len; i++)
			{
				destBytes[destInx + i] = 0;
			}
		}
	}

	/**
	 * 返回长度为17的全零字节数组
	 * 
	 * @param date
	 *            Date
	 * @return byte[]
	 */
	public static byte[] date2GSM33Format(Date date)
	{
		// 1 + 2 + 12 + 1 + 1 = 17 bytes, zero-filled by Java array creation.
		byte[] bsNull = new byte[1 + 2 + 12 + 1 + 1];

		return bsNull;
	}

	/**
	 * 返回长度为17的全零字节数组
	 * 
	 * @param date
	 *            Date
	 * @return byte[]
	 */
	public static byte[] date2GSM33Format(Date date, int nHours)
	{
		byte[] bsNull = new byte[1 + 2 + 12 + 1 + 1];

		return bsNull;
	}
}
