/*
 * Converts byte arrays between an EBCDIC stream, where double-byte runs sit between shift-out
 * (0x0E) and shift-in (0x0F) bytes, and a GBK stream that mixes single ASCII bytes with two-byte
 * codes. Single bytes go through two fixed 256-entry tables built once in the static initializer.
 * Double-byte codes go through two tables filled from one mapping file by initialize, which the
 * constructor and both converters call first whenever isInitialized is still false. All tables and
 * the flag are static and shared, so once a load succeeds, file names later passed to the
 * converters are ignored. Each converter walks its input once, tracking whether it is inside a
 * double-byte run, writes into a buffer twice the input length and returns a copy trimmed to the
 * bytes written.
 */
package com.obmerex.util;

import java.io.FileInputStream;

public class EBCDIC2GBKConvertor {
	/**
	 * This GBK2EBCDICTable has 26000 elements, every element contains
	 * a short format EBCDIC code. As a GBK char, the two bytes code are in range
	 * H(0x81 - 0xFE) L(0x40 - 0xFF). Every GBK 2 bytes code corresponds to an element
	 * whose offset in the table is:
	 * (H - 0x81) * 0xC0 + (L - 0x40), and the content of this element is the corresponding
	 * EBCDIC 2 bytes code;
	 */
	static final short[] GBK2EBCDICTable = new short[26000];
	
	/**
	 * This EBCDIC2GBKTable is 256 * 256 = 64K elements, every element contains
	 * a short format GBK code. When a EBCDIC 2 bytes code arrived, the higher
	 * order byte is used as the first offset of table, multiply by 256; the lower byte
	 * is used as the seconder offset of table and added as the mid rest, it will name index.
	 * the value of mid table element[index] is the corresponding GBK 2 bytes code.
	 */
	static final short[] EBCDIC2GBKTable = new short[256 * 256];

	/**
	 * Set to true only at the end of a load that raised no exception. While it is false, every
	 * constructor or converter call runs initialize again with the file name it was given. Entries
	 * stored by a failed load stay in the tables.
	 */
	static boolean isInitialized = false;

	/**
	 * The EBCDIC to ASCII and ASCII to EBCDIC tables defined here.
	 */
	static final byte theEBCDICtoASCIITable[];
	/**
	 * Indexed by an unsigned byte value 0x00-0xFF. Entries 0x00 and 0x80 are never assigned, so
	 * they keep Java's default of 0.
	 */
	static final byte theASCIItoEBCDICTable[];
	static { // BEGIN INITIALIZATION BLOCK

		/*
		 * The EBCDICtoASCII Table
		 */
		byte[] ebcdicToAsciiTemp = new byte[256];

		// Any EBCDIC byte not assigned below keeps the default 0, so EBCDIC2GBK writes a 0 byte
		// for it; for example, 0x4A is not listed and yields 0. Both 0x8B and 0xC0 map to '{', and
		// both 0x9B and 0xD0 map to '}'.
		ebcdicToAsciiTemp[0x01] = 1;
		ebcdicToAsciiTemp[0x02] = 2;
		ebcdicToAsciiTemp[0x03] = 3;
		ebcdicToAsciiTemp[0x05] = 9;
		ebcdicToAsciiTemp[0x07] = 127;
		ebcdicToAsciiTemp[0x0B] = 11;
		ebcdicToAsciiTemp[0x0C] = 12;
		ebcdicToAsciiTemp[0x0D] = 13;
		ebcdicToAsciiTemp[0x0E] = 14;
		ebcdicToAsciiTemp[0x0F] = 15;
		ebcdicToAsciiTemp[0x10] = 16;
		ebcdicToAsciiTemp[0x11] = 17;
		ebcdicToAsciiTemp[0x12] = 18;
		ebcdicToAsciiTemp[0x13] = 19;
		ebcdicToAsciiTemp[0x16] = 8;
		ebcdicToAsciiTemp[0x18] = 24;
		ebcdicToAsciiTemp[0x19] = 25;
		ebcdicToAsciiTemp[0x1C] = 28;
		ebcdicToAsciiTemp[0x1D] = 29;
		ebcdicToAsciiTemp[0x1E] = 30;
		ebcdicToAsciiTemp[0x1F] = 31;
		ebcdicToAsciiTemp[0x25] = 10;
		ebcdicToAsciiTemp[0x26] = 23;
		ebcdicToAsciiTemp[0x27] = 27;
		ebcdicToAsciiTemp[0x2D] = 5;
		ebcdicToAsciiTemp[0x2E] = 6;
		ebcdicToAsciiTemp[0x2F] = 7;
		ebcdicToAsciiTemp[0x32] = 22;
		ebcdicToAsciiTemp[0x37] = 4;
		ebcdicToAsciiTemp[0x3C] = 20;
		ebcdicToAsciiTemp[0x3D] = 21;
		ebcdicToAsciiTemp[0x3F] = 26;
		ebcdicToAsciiTemp[0x40] = 32; // ' '
		ebcdicToAsciiTemp[0x4B] = 46; // '.'
		ebcdicToAsciiTemp[0x4C] = 60; // '<'
		ebcdicToAsciiTemp[0x4D] = 40; // '('
		ebcdicToAsciiTemp[0x4E] = 43; // '+'
		ebcdicToAsciiTemp[0x4F] = 124; // '|'
		ebcdicToAsciiTemp[0x50] = 38; // '&'
		ebcdicToAsciiTemp[0x5A] = 33; // '!'
		ebcdicToAsciiTemp[0x5B] = 36; // '$'
		ebcdicToAsciiTemp[0x5C] = 42; // '*'
		ebcdicToAsciiTemp[0x5D] = 41; // ')'
		ebcdicToAsciiTemp[0x5E] = 59; // ';'
		ebcdicToAsciiTemp[0x5F] = 94; // '^'
		ebcdicToAsciiTemp[0x60] = 45; // '-'
		ebcdicToAsciiTemp[0x61] = 47; // '/'
		ebcdicToAsciiTemp[0x6B] = 44; // ','
		ebcdicToAsciiTemp[0x6C] = 37; // '%'
		ebcdicToAsciiTemp[0x6D] = 95; // '_'
		ebcdicToAsciiTemp[0x6E] = 62; // '>'
		ebcdicToAsciiTemp[0x6F] = 63; // '?'
		ebcdicToAsciiTemp[0x79] = 96; // '`'
		ebcdicToAsciiTemp[0x7A] = 58; // ':'
		ebcdicToAsciiTemp[0x7B] = 35; // '#'
		ebcdicToAsciiTemp[0x7C] = 64; // '@'
		ebcdicToAsciiTemp[0x7D] = 39; // '''
		ebcdicToAsciiTemp[0x7E] = 61; // '='
		ebcdicToAsciiTemp[0x7F] = 34; // '"'
		ebcdicToAsciiTemp[0x81] = 97; // 'a'
		ebcdicToAsciiTemp[0x82] = 98; // 'b'
		ebcdicToAsciiTemp[0x83] = 99; // 'c'
		ebcdicToAsciiTemp[0x84] = 100; // 'd'
		ebcdicToAsciiTemp[0x85] = 101; // 'e'
		ebcdicToAsciiTemp[0x86] = 102; // 'f'
		ebcdicToAsciiTemp[0x87] = 103; // 'g'
		ebcdicToAsciiTemp[0x88] = 104; // 'h'
		ebcdicToAsciiTemp[0x89] = 105; // 'i'
		ebcdicToAsciiTemp[0x8B] = 123; // '{'
		ebcdicToAsciiTemp[0x91] = 106; // 'j'
		ebcdicToAsciiTemp[0x92] = 107; // 'k'
		ebcdicToAsciiTemp[0x93] = 108; // 'l'
		ebcdicToAsciiTemp[0x94] = 109; // 'm'
		ebcdicToAsciiTemp[0x95] = 110; // 'n'
		ebcdicToAsciiTemp[0x96] = 111; // 'o'
		ebcdicToAsciiTemp[0x97] = 112; // 'p'
		ebcdicToAsciiTemp[0x98] = 113; // 'q'
		ebcdicToAsciiTemp[0x99] = 114; // 'r'
		ebcdicToAsciiTemp[0x9B] = 125; // '}'
		ebcdicToAsciiTemp[0xA1] = 126; // '~'
		ebcdicToAsciiTemp[0xA2] = 115; // 's'
		ebcdicToAsciiTemp[0xA3] = 116; // 't'
		ebcdicToAsciiTemp[0xA4] = 117; // 'u'
		ebcdicToAsciiTemp[0xA5] = 118; // 'v'
		ebcdicToAsciiTemp[0xA6] = 119; // 'w'
		ebcdicToAsciiTemp[0xA7] = 120; // 'x'
		ebcdicToAsciiTemp[0xA8] = 121; // 'y'
		ebcdicToAsciiTemp[0xA9] = 122; // 'z'
		ebcdicToAsciiTemp[0xAD] = 91; // '['
		ebcdicToAsciiTemp[0xBD] = 93; // ']'
		ebcdicToAsciiTemp[0xC0] = 123; // '{'
		ebcdicToAsciiTemp[0xC1] = 65; // 'A'
		ebcdicToAsciiTemp[0xC2] = 66; // 'B'
		ebcdicToAsciiTemp[0xC3] = 67; // 'C'
		ebcdicToAsciiTemp[0xC4] = 68; // 'D'
		ebcdicToAsciiTemp[0xC5] = 69; // 'E'
		ebcdicToAsciiTemp[0xC6] = 70; // 'F'
		ebcdicToAsciiTemp[0xC7] = 71; // 'G'
		ebcdicToAsciiTemp[0xC8] = 72; // 'H'
		ebcdicToAsciiTemp[0xC9] = 73; // 'I'
		ebcdicToAsciiTemp[0xd0] = 125; // '}'
		ebcdicToAsciiTemp[0xd1] = 74; // 'J'
		ebcdicToAsciiTemp[0xd2] = 75; // 'K'
		ebcdicToAsciiTemp[0xd3] = 76; // 'L'
		ebcdicToAsciiTemp[0xd4] = 77; // 'M'
		ebcdicToAsciiTemp[0xd5] = 78; // 'N'
		ebcdicToAsciiTemp[0xd6] = 79; // 'O'
		ebcdicToAsciiTemp[0xd7] = 80; // 'P'
		ebcdicToAsciiTemp[0xd8] = 81; // 'Q'
		ebcdicToAsciiTemp[0xd9] = 82; // 'R'
		ebcdicToAsciiTemp[0xe0] = 92; // '\'
		ebcdicToAsciiTemp[0xe2] = 83; // 'S'
		ebcdicToAsciiTemp[0xe3] = 84; // 'T'
		ebcdicToAsciiTemp[0xe4] = 85; // 'U'
		ebcdicToAsciiTemp[0xe5] = 86; // 'V'
		ebcdicToAsciiTemp[0xe6] = 87; // 'W'
		ebcdicToAsciiTemp[0xe7] = 88; // 'X'
		ebcdicToAsciiTemp[0xe8] = 89; // 'Y'
		ebcdicToAsciiTemp[0xe9] = 90; // 'Z'
		ebcdicToAsciiTemp[0xf0] = 48; // '0'
		ebcdicToAsciiTemp[0xf1] = 49; // '1'
		ebcdicToAsciiTemp[0xf2] = 50; // '2'
		ebcdicToAsciiTemp[0xf3] = 51; // '3'
		ebcdicToAsciiTemp[0xf4] = 52; // '4'
		ebcdicToAsciiTemp[0xf5] = 53; // '5'
		ebcdicToAsciiTemp[0xf6] = 54; // '6'
		ebcdicToAsciiTemp[0xf7] = 55; // '7'
		ebcdicToAsciiTemp[0xf8] = 56; // '8'
		ebcdicToAsciiTemp[0xf9] = 57; // '9'

		/*
		 * END EBCDICtoASCII Table
		 */
		theEBCDICtoASCIITable = ebcdicToAsciiTemp;


		/*
		 * The ASCIItoEBCDIC Table
		 */
		byte[] asciiToEbcdicTemp = new byte[256];

		// These entries mirror the EBCDIC-to-ASCII assignments above: for example, ASCII 9 maps to
		// 0x05 and EBCDIC 0x05 maps back to 9. For '{' and '}' only 0xC0 and 0xD0 are produced, so
		// EBCDIC 0x8B becomes 0xC0 after a round trip.
		asciiToEbcdicTemp[0x1] = 0x1;
		asciiToEbcdicTemp[0x2] = 0x2;
		asciiToEbcdicTemp[0x3] = 0x3;
		asciiToEbcdicTemp[0x4] = 0x37;
		asciiToEbcdicTemp[0x5] = 0x2D;
		asciiToEbcdicTemp[0x6] = 0x2E;
		asciiToEbcdicTemp[0x7] = 0x2F;
		asciiToEbcdicTemp[0x8] = 0x16;
		asciiToEbcdicTemp[0x9] = 0x05;
		asciiToEbcdicTemp[0xA] = 0x25;
		asciiToEbcdicTemp[0xB] = 0x0B;
		asciiToEbcdicTemp[0xC] = 0x0C;
		asciiToEbcdicTemp[0xD] = 0x0D;
		asciiToEbcdicTemp[0xE] = 0x0E;
		asciiToEbcdicTemp[0xF] = 0x0F;
		asciiToEbcdicTemp[0x10] = 0x10;
		asciiToEbcdicTemp[0x11] = 0x11;
		asciiToEbcdicTemp[0x12] = 0x12;
		asciiToEbcdicTemp[0x13] = 0x13;
		asciiToEbcdicTemp[0x14] = 0x3C;
		asciiToEbcdicTemp[0x15] = 0x3D;
		asciiToEbcdicTemp[0x16] = 0x32;
		asciiToEbcdicTemp[0x17] = 0x26;
		asciiToEbcdicTemp[0x18] = 0x18;
		asciiToEbcdicTemp[0x19] = 0x19;
		asciiToEbcdicTemp[0x1A] = 0x3F;
		asciiToEbcdicTemp[0x1B] = 0x27;
		asciiToEbcdicTemp[0x1C] = 0x1C;
		asciiToEbcdicTemp[0x1D] = 0x1D;
		asciiToEbcdicTemp[0x1E] = 0x1E;
		asciiToEbcdicTemp[0x1F] = 0x1F;
		asciiToEbcdicTemp[0x20] = 0x40;
		asciiToEbcdicTemp[0x21] = 0x5A;
		asciiToEbcdicTemp[0x22] = 0x7F;
		asciiToEbcdicTemp[0x23] = 0x7B;
		asciiToEbcdicTemp[0x24] = 0x5B;
		asciiToEbcdicTemp[0x25] = 0x6C;
		asciiToEbcdicTemp[0x26] = 0x50;
		asciiToEbcdicTemp[0x27] = 0x7D;
		asciiToEbcdicTemp[0x28] = 0x4D;
		asciiToEbcdicTemp[0x29] = 0x5D;
		asciiToEbcdicTemp[0x2A] = 0x5C;
		asciiToEbcdicTemp[0x2B] = 0x4E;
		asciiToEbcdicTemp[0x2C] = 0x6B;
		asciiToEbcdicTemp[0x2D] = 0x60;
		asciiToEbcdicTemp[0x2E] = 0x4B;
		asciiToEbcdicTemp[0x2F] = 0x61;
		asciiToEbcdicTemp[0x30] = (byte) 0xF0;
		asciiToEbcdicTemp[0x31] = (byte) 0xF1;
		asciiToEbcdicTemp[0x32] = (byte) 0xF2;
		asciiToEbcdicTemp[0x33] = (byte) 0xF3;
		asciiToEbcdicTemp[0x34] = (byte) 0xF4;
		asciiToEbcdicTemp[0x35] = (byte) 0xF5;
		asciiToEbcdicTemp[0x36] = (byte) 0xF6;
		asciiToEbcdicTemp[0x37] = (byte) 0xF7;
		asciiToEbcdicTemp[0x38] = (byte) 0xF8;
		asciiToEbcdicTemp[0x39] = (byte) 0xF9;
		asciiToEbcdicTemp[0x3A] = 0x7A;
		asciiToEbcdicTemp[0x3B] = 0x5E;
		asciiToEbcdicTemp[0x3C] = 0x4C;
		asciiToEbcdicTemp[0x3D] = 0x7E;
		asciiToEbcdicTemp[0x3E] = 0x6E;
		asciiToEbcdicTemp[0x3F] = 0x6F;
		asciiToEbcdicTemp[0x40] = 0x7C;
		asciiToEbcdicTemp[0x41] = (byte) 0xC1;
		asciiToEbcdicTemp[0x42] = (byte) 0xC2;
		asciiToEbcdicTemp[0x43] = (byte) 0xC3;
		asciiToEbcdicTemp[0x44] = (byte) 0xC4;
		asciiToEbcdicTemp[0x45] = (byte) 0xC5;
		asciiToEbcdicTemp[0x46] = (byte) 0xC6;
		asciiToEbcdicTemp[0x47] = (byte) 0xC7;
		asciiToEbcdicTemp[0x48] = (byte) 0xC8;
		asciiToEbcdicTemp[0x49] = (byte) 0xC9;
		asciiToEbcdicTemp[0x4A] = (byte) 0xD1;
		asciiToEbcdicTemp[0x4B] = (byte) 0xD2;
		asciiToEbcdicTemp[0x4C] = (byte) 0xD3;
		asciiToEbcdicTemp[0x4D] = (byte) 0xD4;
		asciiToEbcdicTemp[0x4E] = (byte) 0xD5;
		asciiToEbcdicTemp[0x4F] = (byte) 0xD6;
		asciiToEbcdicTemp[0x50] = (byte) 0xD7;
		asciiToEbcdicTemp[0x51] = (byte) 0xD8;
		asciiToEbcdicTemp[0x52] = (byte) 0xD9;
		asciiToEbcdicTemp[0x53] = (byte) 0xE2;
		asciiToEbcdicTemp[0x54] = (byte) 0xE3;
		asciiToEbcdicTemp[0x55] = (byte) 0xE4;
		asciiToEbcdicTemp[0x56] = (byte) 0xE5;
		asciiToEbcdicTemp[0x57] = (byte) 0xE6;
		asciiToEbcdicTemp[0x58] = (byte) 0xE7;
		asciiToEbcdicTemp[0x59] = (byte) 0xE8;
		asciiToEbcdicTemp[0x5A] = (byte) 0xE9;
		asciiToEbcdicTemp[0x5B] = (byte) 0xAD;
		asciiToEbcdicTemp[0x5C] = (byte) 0xE0;
		asciiToEbcdicTemp[0x5D] = (byte) 0xBD;
		asciiToEbcdicTemp[0x5E] = 0x5F;
		asciiToEbcdicTemp[0x5F] = 0x6D;
		asciiToEbcdicTemp[0x60] = 0x79;
		asciiToEbcdicTemp[0x61] = (byte) 0x81;
		asciiToEbcdicTemp[0x62] = (byte) 0x82;
		asciiToEbcdicTemp[0x63] = (byte) 0x83;
		asciiToEbcdicTemp[0x64] = (byte) 0x84;
		asciiToEbcdicTemp[0x65] = (byte) 0x85;
		asciiToEbcdicTemp[0x66] = (byte) 0x86;
		asciiToEbcdicTemp[0x67] = (byte) 0x87;
		asciiToEbcdicTemp[0x68] = (byte) 0x88;
		asciiToEbcdicTemp[0x69] = (byte) 0x89;
		asciiToEbcdicTemp[0x6A] = (byte) 0x91;
		asciiToEbcdicTemp[0x6B] = (byte) 0x92;
		asciiToEbcdicTemp[0x6C] = (byte) 0x93;
		asciiToEbcdicTemp[0x6D] = (byte) 0x94;
		asciiToEbcdicTemp[0x6E] = (byte) 0x95;
		asciiToEbcdicTemp[0x6F] = (byte) 0x96;
		asciiToEbcdicTemp[0x70] = (byte) 0x97;
		asciiToEbcdicTemp[0x71] = (byte) 0x98;
		asciiToEbcdicTemp[0x72] = (byte) 0x99;
		asciiToEbcdicTemp[0x73] = (byte) 0xA2;
		asciiToEbcdicTemp[0x74] = (byte) 0xA3;
		asciiToEbcdicTemp[0x75] = (byte) 0xA4;
		asciiToEbcdicTemp[0x76] = (byte) 0xA5;
		asciiToEbcdicTemp[0x77] = (byte) 0xA6;
		asciiToEbcdicTemp[0x78] = (byte) 0xA7;
		asciiToEbcdicTemp[0x79] = (byte) 0xA8;
		asciiToEbcdicTemp[0x7A] = (byte) 0xA9;
		asciiToEbcdicTemp[0x7B] = (byte) 0xC0;
		asciiToEbcdicTemp[0x7C] = 0x4F;
		asciiToEbcdicTemp[0x7D] = (byte) 0xD0;
		asciiToEbcdicTemp[0x7E] = (byte) 0xA1;
		asciiToEbcdicTemp[0x7F] = 0x07;

		// The upper half (0x81 - 0xFF) repeats the mapping of 0x01 - 0x7F
		asciiToEbcdicTemp[0x81] = 0x1;
		asciiToEbcdicTemp[0x82] = 0x2;
		asciiToEbcdicTemp[0x83] = 0x3;
		asciiToEbcdicTemp[0x84] = 0x37;
		asciiToEbcdicTemp[0x85] = 0x2D;
		asciiToEbcdicTemp[0x86] = 0x2E;
		asciiToEbcdicTemp[0x87] = 0x2F;
		asciiToEbcdicTemp[0x88] = 0x16;
		asciiToEbcdicTemp[0x89] = 0x05;
		asciiToEbcdicTemp[0x8A] = 0x25;
		asciiToEbcdicTemp[0x8B] = 0x0B;
		asciiToEbcdicTemp[0x8C] = 0x0C;
		asciiToEbcdicTemp[0x8D] = 0x0D;
		asciiToEbcdicTemp[0x8E] = 0x0E;
		asciiToEbcdicTemp[0x8F] = 0x0F;
		asciiToEbcdicTemp[0x90] = 0x10;
		asciiToEbcdicTemp[0x91] = 0x11;
		asciiToEbcdicTemp[0x92] = 0x12;
		asciiToEbcdicTemp[0x93] = 0x13;
		asciiToEbcdicTemp[0x94] = 0x3C;
		asciiToEbcdicTemp[0x95] = 0x3D;
		asciiToEbcdicTemp[0x96] = 0x32;
		asciiToEbcdicTemp[0x97] = 0x26;
		asciiToEbcdicTemp[0x98] = 0x18;
		asciiToEbcdicTemp[0x99] = 0x19;
		asciiToEbcdicTemp[0x9A] = 0x3F;
		asciiToEbcdicTemp[0x9B] = 0x27;
		asciiToEbcdicTemp[0x9C] = 0x1C;
		asciiToEbcdicTemp[0x9D] = 0x1D;
		asciiToEbcdicTemp[0x9E] = 0x1E;
		asciiToEbcdicTemp[0x9F] = 0x1F;
		asciiToEbcdicTemp[0xA0] = 0x40;
		asciiToEbcdicTemp[0xA1] = 0x5A;
		asciiToEbcdicTemp[0xA2] = 0x7F;
		asciiToEbcdicTemp[0xA3] = 0x7B;
		asciiToEbcdicTemp[0xA4] = 0x5B;
		asciiToEbcdicTemp[0xA5] = 0x6C;
		asciiToEbcdicTemp[0xA6] = 0x50;
		asciiToEbcdicTemp[0xA7] = 0x7D;
		asciiToEbcdicTemp[0xA8] = 0x4D;
		asciiToEbcdicTemp[0xA9] = 0x5D;
		asciiToEbcdicTemp[0xAA] = 0x5C;
		asciiToEbcdicTemp[0xAB] = 0x4E;
		asciiToEbcdicTemp[0xAC] = 0x6B;
		asciiToEbcdicTemp[0xAD] = 0x60;
		asciiToEbcdicTemp[0xAE] = 0x4B;
		asciiToEbcdicTemp[0xAF] = 0x61;
		asciiToEbcdicTemp[0xB0] = (byte) 0xF0;
		asciiToEbcdicTemp[0xB1] = (byte) 0xF1;
		asciiToEbcdicTemp[0xB2] = (byte) 0xF2;
		asciiToEbcdicTemp[0xB3] = (byte) 0xF3;
		asciiToEbcdicTemp[0xB4] = (byte) 0xF4;
		asciiToEbcdicTemp[0xB5] = (byte) 0xF5;
		asciiToEbcdicTemp[0xB6] = (byte) 0xF6;
		asciiToEbcdicTemp[0xB7] = (byte) 0xF7;
		asciiToEbcdicTemp[0xB8] = (byte) 0xF8;
		asciiToEbcdicTemp[0xB9] = (byte) 0xF9;
		asciiToEbcdicTemp[0xBA] = 0x7A;
		asciiToEbcdicTemp[0xBB] = 0x5E;
		asciiToEbcdicTemp[0xBC] = 0x4C;
		asciiToEbcdicTemp[0xBD] = 0x7E;
		asciiToEbcdicTemp[0xBE] = 0x6E;
		asciiToEbcdicTemp[0xBF] = 0x6F;
		asciiToEbcdicTemp[0xC0] = 0x7C;
		asciiToEbcdicTemp[0xC1] = (byte) 0xC1;
		asciiToEbcdicTemp[0xC2] = (byte) 0xC2;
		asciiToEbcdicTemp[0xC3] = (byte) 0xC3;
		asciiToEbcdicTemp[0xC4] = (byte) 0xC4;
		asciiToEbcdicTemp[0xC5] = (byte) 0xC5;
		asciiToEbcdicTemp[0xC6] = (byte) 0xC6;
		asciiToEbcdicTemp[0xC7] = (byte) 0xC7;
		asciiToEbcdicTemp[0xC8] = (byte) 0xC8;
		asciiToEbcdicTemp[0xC9] = (byte) 0xC9;
		asciiToEbcdicTemp[0xCA] = (byte) 0xD1;
		asciiToEbcdicTemp[0xCB] = (byte) 0xD2;
		asciiToEbcdicTemp[0xCC] = (byte) 0xD3;
		asciiToEbcdicTemp[0xCD] = (byte) 0xD4;
		asciiToEbcdicTemp[0xCE] = (byte) 0xD5;
		asciiToEbcdicTemp[0xCF] = (byte) 0xD6;
		asciiToEbcdicTemp[0xD0] = (byte) 0xD7;
		asciiToEbcdicTemp[0xD1] = (byte) 0xD8;
		asciiToEbcdicTemp[0xD2] = (byte) 0xD9;
		asciiToEbcdicTemp[0xD3] = (byte) 0xE2;
		asciiToEbcdicTemp[0xD4] = (byte) 0xE3;
		asciiToEbcdicTemp[0xD5] = (byte) 0xE4;
		asciiToEbcdicTemp[0xD6] = (byte) 0xE5;
		asciiToEbcdicTemp[0xD7] = (byte) 0xE6;
		asciiToEbcdicTemp[0xD8] = (byte) 0xE7;
		asciiToEbcdicTemp[0xD9] = (byte) 0xE8;
		asciiToEbcdicTemp[0xDA] = (byte) 0xE9;
		asciiToEbcdicTemp[0xDB] = (byte) 0xAD;
		asciiToEbcdicTemp[0xDC] = (byte) 0xE0;
		asciiToEbcdicTemp[0xDD] = (byte) 0xBD;
		asciiToEbcdicTemp[0xDE] = 0x5F;
		asciiToEbcdicTemp[0xDF] = 0x6D;
		asciiToEbcdicTemp[0xE0] = 0x79;
		asciiToEbcdicTemp[0xE1] = (byte) 0x81;
		asciiToEbcdicTemp[0xE2] = (byte) 0x82;
		asciiToEbcdicTemp[0xE3] = (byte) 0x83;
		asciiToEbcdicTemp[0xE4] = (byte) 0x84;
		asciiToEbcdicTemp[0xE5] = (byte) 0x85;
		asciiToEbcdicTemp[0xE6] = (byte) 0x86;
		asciiToEbcdicTemp[0xE7] = (byte) 0x87;
		asciiToEbcdicTemp[0xE8] = (byte) 0x88;
		asciiToEbcdicTemp[0xE9] = (byte) 0x89;
		asciiToEbcdicTemp[0xEA] = (byte) 0x91;
		asciiToEbcdicTemp[0xEB] = (byte) 0x92;
		asciiToEbcdicTemp[0xEC] = (byte) 0x93;
		asciiToEbcdicTemp[0xED] = (byte) 0x94;
		asciiToEbcdicTemp[0xEE] = (byte) 0x95;
		asciiToEbcdicTemp[0xEF] = (byte) 0x96;
		asciiToEbcdicTemp[0xF0] = (byte) 0x97;
		asciiToEbcdicTemp[0xF1] = (byte) 0x98;
		asciiToEbcdicTemp[0xF2] = (byte) 0x99;
		asciiToEbcdicTemp[0xF3] = (byte) 0xA2;
		asciiToEbcdicTemp[0xF4] = (byte) 0xA3;
		asciiToEbcdicTemp[0xF5] = (byte) 0xA4;
		asciiToEbcdicTemp[0xF6] = (byte) 0xA5;
		asciiToEbcdicTemp[0xF7] = (byte) 0xA6;
		asciiToEbcdicTemp[0xF8] = (byte) 0xA7;
		asciiToEbcdicTemp[0xF9] = (byte) 0xA8;
		asciiToEbcdicTemp[0xFA] = (byte) 0xA9;
		asciiToEbcdicTemp[0xFB] = (byte) 0xC0;
		asciiToEbcdicTemp[0xFC] = 0x4F;
		asciiToEbcdicTemp[0xFD] = (byte) 0xD0;
		asciiToEbcdicTemp[0xFE] = (byte) 0xA1;
		asciiToEbcdicTemp[0xFF] = 0x07;

		/*
		 *  END ASCIItoEBCDIC Table
		 */
		theASCIItoEBCDICTable = asciiToEbcdicTemp;
	} //END INITIALIZATION BLOCK

	/**
	 * The instance carries no state of its own. Constructing one only makes sure the shared tables
	 * are loaded from the given file before the static converters are used.
	 */
	public EBCDIC2GBKConvertor(String translatedDefineFile) {
	    if(!isInitialized)
            initialize(translatedDefineFile);
	}

	/**
	 * The source must not be null, because its length is read directly. An empty source yields an
	 * empty array.
	 */
	public static byte[] EBCDIC2GBK(byte[] source, String translatedDefineFile) {
	    if(!isInitialized)
	        initialize(translatedDefineFile);
	    
		int len = source.length;
		int GBKCode, EBCDICCode;
		int offset = 0;
		int h, l;
		// The output is sized to twice the input. An SO adds no bytes and an SI adds two, and an
		// SI may appear without a preceding SO, so each input byte yields at most two.
		byte[] tmp = new byte[len * 2];
		// True between a shift-out byte and the next shift-in byte. While it is true, bytes are
		// read in pairs.
		boolean begOfGBK = false;

		for (int i = 0; i < len; i++) {
			h = source[i] & 0xFF;
			// Looks ahead one byte for the second half of a double-byte code. At the last position
			// there is no next byte, so l is set to 0.
			if (i + 1 < len) {
				l = source[i + 1] & 0xFF;
			} else {
				l = 0;
			}

			// The run-control bytes are checked before the flag, so 0x0E or 0x0F is never read as
			// the first half of a double-byte code.
			if (h == 0xe) {
				begOfGBK = true; // shift-out: beginning of a double byte section
				continue; // abandon the shift-out byte
			} else
				if (h == 0xf) {
					begOfGBK = false; // shift-in: end of the double byte section
					// A shift-in byte becomes two 0x20 bytes, which are ASCII spaces in the tables
					// above. Unlike the other branches, this one has no continue and falls through
					// to the end of the loop.
					tmp[offset++] = (byte) 0x20;
					tmp[offset++] = (byte) 0x20;
				} else
					if (begOfGBK) {
						// The first byte selects a row of 256 entries and the second byte a
						// column. For example, 0x41 0x42 gives index 65*256 + 66 = 16706. A lone
						// last byte in a run is paired with 0 and reads index h*256.
						EBCDICCode = h * 256 + l;
						// The table holds signed shorts, so & 0xFFFF restores the unsigned code.
						// For example, 0xB0A1 is stored as -20319, and masking gives 45217 back.
						GBKCode = EBCDIC2GBKTable[EBCDICCode] & 0xFFFF;
						// Division and remainder by 256 split the code into high and low bytes:
						// 45217 gives 176 (0xB0) and 161 (0xA1).
						tmp[offset++] = (byte) (GBKCode / 256);
						tmp[offset++] = (byte) (GBKCode % 256);
						// Skips the second byte of the pair, which has already been consumed as l.
						i++;
						continue;
					} else {
						// Outside a double-byte run, each byte maps to one ASCII byte through the
						// 256-entry table.
						tmp[offset++] = theEBCDICtoASCIITable[h];
						continue;
					} // end else

		} // end for

		// Trims the oversized work buffer to the offset bytes actually written.
		byte[] s = new byte[offset];
		System.arraycopy(tmp, 0, s, 0, offset);
		return s;
	}

	// Convert GBK bytes to EBCDIC by using table
	public static byte[] GBK2EBCDIC(byte[] source, String translatedDefineFile) {
	    if(!isInitialized)
            initialize(translatedDefineFile);
	    
		// The source must not be null. An empty source returns an empty array with no shift bytes.
		int len = source.length;
		int GBKCode, EBCDICCode;
		int offset = 0;
		int h, l;
		// Twice the input length is enough: a pair of input bytes yields at most a shift-out and
		// two code bytes, a single byte after a run yields a shift-in plus one byte, and a final
		// shift-in adds one.
		byte[] tmp = new byte[len * 2];
		boolean begOfGBK = false;

		for (int i = 0; i < len; i++) {
			h = source[i] & 0xFF;
			if (i + 1 < len) {
				l = source[i + 1] & 0xFF;
			} else {
				l = 0;
			}

			// A byte above 0x80 followed by a byte of 0x40 or more is taken as a GBK pair. A lone
			// trailing lead byte gets l = 0, fails the test and is mapped as a single byte.
			if (h > 0x80 && l >= 0x40) {
				// A shift-out is written only at the start of a run, so consecutive pairs share
				// one shift-out.
				if (!begOfGBK) {
					tmp[offset++] = (byte) 0xe; // set begin flag
					begOfGBK = true;
				}
				// Uses the same layout as the mapping file: rows of 0xC0 (192) entries starting at
				// lead byte 0x81. For example, 0xB0 0xA1 gives 47*192 + 97 = 9121. A second byte
				// below 0x40 cannot reach here, because the test above excludes it.
				GBKCode = ((h - 0x81) * 0xc0) + (l - 0x40); //Get GBK 2 bytes code;
				// The mask turns the signed short back into an unsigned 16-bit EBCDIC code, which
				// is then split into two bytes as in EBCDIC2GBK.
				EBCDICCode = GBK2EBCDICTable[GBKCode] & 0xFFFF;
				tmp[offset++] = (byte) (EBCDICCode / 256);
				tmp[offset++] = (byte) (EBCDICCode % 256);
				// Consumes the second byte of the pair.
				i++;
				continue;
			} else {
				// The first single byte after a run closes it with a shift-in before that byte is
				// written.
				if (begOfGBK) {
					tmp[offset++] = (byte) 0xf; // set end flag
					begOfGBK = false;
				}
				// Both halves of the table are filled, so any byte, including 0x81-0xFF, maps to
				// one EBCDIC byte.
				tmp[offset++] = theASCIItoEBCDICTable[h];
				continue;
			} // end else

		} // end for
		
		// Closes a run that lasts to the end of the input, so every shift-out in the output has a
		// matching shift-in.
		if (begOfGBK) {
			tmp[offset++] = (byte) 0xf; // set end flag
		}
		byte[] s = new byte[offset];
		System.arraycopy(tmp, 0, s, 0, offset);
		return s;
	}

	/**
	 * This table file consists of 11 bytes records: the first 2 bytes are the raw
	 * GBK char, the next 4 bytes are the EBCDIC code as a hex number
	 * in range 0000 - FFFF; the rest of each record is ignored.
	 */
	public static void initialize(String fileName) {
		// These are declared outside the try block so the catch block can print the position
		// reached when a load fails.
		int line = 0, h = 0, l = 0, offset = 0, EBCDICCode = 0;
		FileInputStream fi = null;
		try {
			System.out
					.println("Initialize GBK to EBCDIC code convertor table from file: "
							+ fileName + " ...");
			// The stream is closed on both paths: after the last full record and in the catch
			// block.
			fi = new FileInputStream(fileName);
			int len;
			//Read the first 11 chars in every line, and ignore the left part;
			byte[] tmp = new byte[12];
			while (true) {
				// Reads up to 11 bytes per record. A read that returns fewer than 11 bytes,
				// including -1 at end of file, ends the load normally.
				len = fi.read(tmp, 0, 11);
				if (len < 11) {
					fi.close();
					break;
				}
				// The first two bytes are the raw GBK lead and trail bytes, taken as unsigned
				// values.
				h = tmp[0] & 0xFF;
				l = tmp[1] & 0xFF;
				// A lead byte below 0x81 or a trail byte below 0x40 gives a negative offset. The
				// array store then throws, which ends the load through the catch block with
				// isInitialized still false.
				offset = ((h - 0x81) * 0xc0) + (l - 0x40); //Get GBK 2 bytes code as above 
				// Decodes four hexadecimal characters from bytes 2-5 using the platform default
				// charset. Text that is not hexadecimal throws NumberFormatException, which is
				// handled by the catch block.
				EBCDICCode = Integer.parseInt(new String(tmp, 2, 4), 16);
				
				// Counts the records stored so far, so the catch block can report how far the load
				// got.
				line++;
				// One record fills both directions. If several records share an EBCDIC code, the
				// last one wins in EBCDIC2GBKTable.
				GBK2EBCDICTable[offset] = (short) EBCDICCode;
				EBCDIC2GBKTable[EBCDICCode] = (short)( (h*256) + l);
			} // end while
		} catch (Exception e) {
			// Any failure is only printed, never rethrown. Callers see no error, and the tables
			// keep the entries written before the failure.
			System.out
					.println("Exception from EBCDIC2GBKConvertor.initialize:" + e);
			System.out.println("Line: " + line);
			System.out.println("EBCDICCode: " + EBCDICCode);
			System.out.println("offset: " + offset);
			System.out.println("H " + h + " L " + l);
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception ce) {
				}
			}
			// Returns before the flag is set, so the next constructor or converter call tries to
			// load again.
			return;
		} // end catch
		System.out
				.println("Initialize GBK to EBCDIC code convertor table OK!");
		// Set only after the whole file has been read, so a converter never skips loading after a
		// failed or partial load.
		isInitialized = true;
	} // End initialize

}// end EBCDIC2GBKConvertor
