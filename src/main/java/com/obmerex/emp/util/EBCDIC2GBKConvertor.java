/*
 * Converts byte arrays between a host EBCDIC form, in which double-byte runs are enclosed by the
 * bytes 0x0E and 0x0F, and a GBK form in which other bytes are ASCII. Single bytes go through two
 * 256-entry tables filled in the static blocks. Double-byte characters go through two static
 * lookup tables, which are loaded from a text file of records. Loading happens on demand: the
 * constructor and both conversion methods call initialize() while isInitialized is false, and
 * initialize(String) can be called first to load from another file. Every caller shares the same
 * static tables.
 */
package com.obmerex.emp.util;

import java.io.FileInputStream;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

public class EBCDIC2GBKConvertor {
	// 转换表文件记录格式(每条11字节):
	// [GBK高字节] [GBK低字节] [4位十六进制EBCDIC码] ...
	final static short[] GBK2EBCDICTable = new short[26000]; // 转化表

	/**
	 * Indexed by the two input bytes as h*256+l, so its 65536 slots cover every pair; each slot
	 * holds the pair of output bytes packed as high*256+low, and any slot the file never fills
	 * stays zero.
	 */
	final static short[] EBCDIC2GBKTable = new short[65536];
	/**
	 * Set only after the whole file has loaded without an exception, so a failed load is tried
	 * again on the next call.
	 */
	static boolean isInitialized = false;

	// EBCDIC转换成ASCII码的映射表
	static final byte theEBCDICtoASCIITable[] = new byte[256];
	static {
		// Indexed by an unsigned byte value; every index not assigned below keeps Java's default
		// of 0.
		theEBCDICtoASCIITable[0x01] = 0x01;
		theEBCDICtoASCIITable[0x02] = 0x02;
		theEBCDICtoASCIITable[0x03] = 0x03;
		theEBCDICtoASCIITable[0x05] = 0x09;
		theEBCDICtoASCIITable[0x07] = 0x7F;
		theEBCDICtoASCIITable[0x0B] = 0x0B;
		theEBCDICtoASCIITable[0x0C] = 0x0C;
		theEBCDICtoASCIITable[0x0D] = 0x0D;
		theEBCDICtoASCIITable[0x0E] = 0x0E;
		theEBCDICtoASCIITable[0x0F] = 0x0F;
		theEBCDICtoASCIITable[0x10] = 0x10;
		theEBCDICtoASCIITable[0x11] = 0x11;
		theEBCDICtoASCIITable[0x12] = 0x12;
		theEBCDICtoASCIITable[0x13] = 0x13;
		theEBCDICtoASCIITable[0x16] = 0x08;
		theEBCDICtoASCIITable[0x18] = 0x18;
		theEBCDICtoASCIITable[0x19] = 0x19;
		theEBCDICtoASCIITable[0x1C] = 0x1C;
		theEBCDICtoASCIITable[0x1D] = 0x1D;
		theEBCDICtoASCIITable[0x1E] = 0x1E;
		theEBCDICtoASCIITable[0x1F] = 0x1F;
		theEBCDICtoASCIITable[0x25] = 0x0A;
		theEBCDICtoASCIITable[0x26] = 0x17;
		theEBCDICtoASCIITable[0x27] = 0x1B;
		theEBCDICtoASCIITable[0x2D] = 0x05;
		theEBCDICtoASCIITable[0x2E] = 0x06;
		theEBCDICtoASCIITable[0x2F] = 0x07;
		theEBCDICtoASCIITable[0x32] = 0x16;
		theEBCDICtoASCIITable[0x37] = 0x04;
		theEBCDICtoASCIITable[0x3C] = 0x14;
		theEBCDICtoASCIITable[0x3D] = 0x15;
		theEBCDICtoASCIITable[0x3F] = 0x1A;
		theEBCDICtoASCIITable[0x40] = 0x20;
		theEBCDICtoASCIITable[0x4B] = 0x2E;
		theEBCDICtoASCIITable[0x4C] = 0x3C;
		theEBCDICtoASCIITable[0x4D] = 0x28;
		theEBCDICtoASCIITable[0x4E] = 0x2B;
		theEBCDICtoASCIITable[0x4F] = 0x7C;
		theEBCDICtoASCIITable[0x50] = 0x26;
		theEBCDICtoASCIITable[0x5A] = 0x21;
		theEBCDICtoASCIITable[0x5B] = 0x24;
		theEBCDICtoASCIITable[0x5C] = 0x2A;
		theEBCDICtoASCIITable[0x5D] = 0x29;
		theEBCDICtoASCIITable[0x5E] = 0x3B;
		theEBCDICtoASCIITable[0x5F] = 0x5E;
		theEBCDICtoASCIITable[0x60] = 0x2D;
		theEBCDICtoASCIITable[0x61] = 0x2F;
		theEBCDICtoASCIITable[0x6B] = 0x2C;
		theEBCDICtoASCIITable[0x6C] = 0x25;
		theEBCDICtoASCIITable[0x6D] = 0x5F;
		theEBCDICtoASCIITable[0x6E] = 0x3E;
		theEBCDICtoASCIITable[0x6F] = 0x3F;
		theEBCDICtoASCIITable[0x79] = 0x60;
		theEBCDICtoASCIITable[0x7A] = 0x3A;
		theEBCDICtoASCIITable[0x7B] = 0x23;
		theEBCDICtoASCIITable[0x7C] = 0x40;
		theEBCDICtoASCIITable[0x7D] = 0x27;
		theEBCDICtoASCIITable[0x7E] = 0x3D;
		theEBCDICtoASCIITable[0x7F] = 0x22;
		theEBCDICtoASCIITable[0x81] = 0x61;
		theEBCDICtoASCIITable[0x82] = 0x62;
		theEBCDICtoASCIITable[0x83] = 0x63;
		theEBCDICtoASCIITable[0x84] = 0x64;
		theEBCDICtoASCIITable[0x85] = 0x65;
		theEBCDICtoASCIITable[0x86] = 0x66;
		theEBCDICtoASCIITable[0x87] = 0x67;
		theEBCDICtoASCIITable[0x88] = 0x68;
		theEBCDICtoASCIITable[0x89] = 0x69;
		theEBCDICtoASCIITable[0x8B] = 0x7B;
		theEBCDICtoASCIITable[0x91] = 0x6A;
		theEBCDICtoASCIITable[0x92] = 0x6B;
		theEBCDICtoASCIITable[0x93] = 0x6C;
		theEBCDICtoASCIITable[0x94] = 0x6D;
		theEBCDICtoASCIITable[0x95] = 0x6E;
		theEBCDICtoASCIITable[0x96] = 0x6F;
		theEBCDICtoASCIITable[0x97] = 0x70;
		theEBCDICtoASCIITable[0x98] = 0x71;
		theEBCDICtoASCIITable[0x99] = 0x72;
		theEBCDICtoASCIITable[0x9B] = 0x7D;

		theEBCDICtoASCIITable[0xA1] = 0x7E;
		theEBCDICtoASCIITable[0xA2] = 0x73;
		theEBCDICtoASCIITable[0xA3] = 0x74;
		theEBCDICtoASCIITable[0xA4] = 0x75;
		theEBCDICtoASCIITable[0xA5] = 0x76;
		theEBCDICtoASCIITable[0xA6] = 0x77;
		theEBCDICtoASCIITable[0xA7] = 0x78;
		theEBCDICtoASCIITable[0xA8] = 0x79;
		theEBCDICtoASCIITable[0xA9] = 0x7A;
		theEBCDICtoASCIITable[0xAD] = 0x5B;
		theEBCDICtoASCIITable[0xBD] = 0x5D;
		theEBCDICtoASCIITable[0xC0] = 0x7B;
		theEBCDICtoASCIITable[0xC1] = 0x41;
		theEBCDICtoASCIITable[0xC2] = 0x42;
		theEBCDICtoASCIITable[0xC3] = 0x43;
		theEBCDICtoASCIITable[0xC4] = 0x44;
		theEBCDICtoASCIITable[0xC5] = 0x45;
		theEBCDICtoASCIITable[0xC6] = 0x46;
		theEBCDICtoASCIITable[0xC7] = 0x47;
		theEBCDICtoASCIITable[0xC8] = 0x48;
		theEBCDICtoASCIITable[0xC9] = 0x49;
		theEBCDICtoASCIITable[0xD0] = 0x7D;
		theEBCDICtoASCIITable[0xD1] = 0x4A;
		theEBCDICtoASCIITable[0xD2] = 0x4B;
		theEBCDICtoASCIITable[0xD3] = 0x4C;
		theEBCDICtoASCIITable[0xD4] = 0x4D;
		theEBCDICtoASCIITable[0xD5] = 0x4E;
		theEBCDICtoASCIITable[0xD6] = 0x4F;
		theEBCDICtoASCIITable[0xD7] = 0x50;
		theEBCDICtoASCIITable[0xD8] = 0x51;
		theEBCDICtoASCIITable[0xD9] = 0x52;

		theEBCDICtoASCIITable[0xE0] = 0x5C;
		theEBCDICtoASCIITable[0xE2] = 0x53;
		theEBCDICtoASCIITable[0xE3] = 0x54;
		theEBCDICtoASCIITable[0xE4] = 0x55;
		theEBCDICtoASCIITable[0xE5] = 0x56;
		theEBCDICtoASCIITable[0xE6] = 0x57;
		theEBCDICtoASCIITable[0xE7] = 0x58;
		theEBCDICtoASCIITable[0xE8] = 0x59;
		theEBCDICtoASCIITable[0xE9] = 0x5A;
		theEBCDICtoASCIITable[0xF0] = 0x30;
		theEBCDICtoASCIITable[0xF1] = 0x31;
		theEBCDICtoASCIITable[0xF2] = 0x32;
		theEBCDICtoASCIITable[0xF3] = 0x33;
		theEBCDICtoASCIITable[0xF4] = 0x34;
		theEBCDICtoASCIITable[0xF5] = 0x35;
		theEBCDICtoASCIITable[0xF6] = 0x36;
		theEBCDICtoASCIITable[0xF7] = 0x37;
		theEBCDICtoASCIITable[0xF8] = 0x38;
		theEBCDICtoASCIITable[0xF9] = 0x39;
	}

	// ASCII转换成EBCDIC码的映射表
	static final byte theASCIItoEBCDICTable[] = new byte[256];
	static {
		// Indexed by an unsigned byte value; indexes 0x00 and 0x80 are never assigned and map to
		// 0.
		theASCIItoEBCDICTable[0x01] = (byte) 0x01;
		theASCIItoEBCDICTable[0x02] = (byte) 0x02;
		theASCIItoEBCDICTable[0x03] = (byte) 0x03;
		theASCIItoEBCDICTable[0x04] = (byte) 0x37;
		theASCIItoEBCDICTable[0x05] = (byte) 0x2D;
		theASCIItoEBCDICTable[0x06] = (byte) 0x2E;
		theASCIItoEBCDICTable[0x07] = (byte) 0x2F;
		theASCIItoEBCDICTable[0x08] = (byte) 0x16;
		theASCIItoEBCDICTable[0x09] = (byte) 0x05;
		theASCIItoEBCDICTable[0x0A] = (byte) 0x25;
		theASCIItoEBCDICTable[0x0B] = (byte) 0x0B;
		theASCIItoEBCDICTable[0x0C] = (byte) 0x0C;
		theASCIItoEBCDICTable[0x0D] = (byte) 0x0D;
		theASCIItoEBCDICTable[0x0E] = (byte) 0x0E;
		theASCIItoEBCDICTable[0x0F] = (byte) 0x0F;
		theASCIItoEBCDICTable[0x10] = (byte) 0x10;
		theASCIItoEBCDICTable[0x11] = (byte) 0x11;
		theASCIItoEBCDICTable[0x12] = (byte) 0x12;
		theASCIItoEBCDICTable[0x13] = (byte) 0x13;
		theASCIItoEBCDICTable[0x14] = (byte) 0x3C;
		theASCIItoEBCDICTable[0x15] = (byte) 0x3D;
		theASCIItoEBCDICTable[0x16] = (byte) 0x32;
		theASCIItoEBCDICTable[0x17] = (byte) 0x26;
		theASCIItoEBCDICTable[0x18] = (byte) 0x18;
		theASCIItoEBCDICTable[0x19] = (byte) 0x19;
		theASCIItoEBCDICTable[0x1A] = (byte) 0x3F;
		theASCIItoEBCDICTable[0x1B] = (byte) 0x27;
		theASCIItoEBCDICTable[0x1C] = (byte) 0x1C;
		theASCIItoEBCDICTable[0x1D] = (byte) 0x1D;
		theASCIItoEBCDICTable[0x1E] = (byte) 0x1E;
		theASCIItoEBCDICTable[0x1F] = (byte) 0x1F;
		theASCIItoEBCDICTable[0x20] = (byte) 0x40;
		theASCIItoEBCDICTable[0x21] = (byte) 0x5A;
		theASCIItoEBCDICTable[0x22] = (byte) 0x7F;
		theASCIItoEBCDICTable[0x23] = (byte) 0x7B;
		theASCIItoEBCDICTable[0x24] = (byte) 0x5B;
		theASCIItoEBCDICTable[0x25] = (byte) 0x6C;
		theASCIItoEBCDICTable[0x26] = (byte) 0x50;
		theASCIItoEBCDICTable[0x27] = (byte) 0x7D;
		theASCIItoEBCDICTable[0x28] = (byte) 0x4D;
		theASCIItoEBCDICTable[0x29] = (byte) 0x5D;
		theASCIItoEBCDICTable[0x2A] = (byte) 0x5C;
		theASCIItoEBCDICTable[0x2B] = (byte) 0x4E;
		theASCIItoEBCDICTable[0x2C] = (byte) 0x6B;
		theASCIItoEBCDICTable[0x2D] = (byte) 0x60;
		theASCIItoEBCDICTable[0x2E] = (byte) 0x4B;
		theASCIItoEBCDICTable[0x2F] = (byte) 0x61;
		theASCIItoEBCDICTable[0x30] = (byte) 0xF0;
		theASCIItoEBCDICTable[0x31] = (byte) 0xF1;
		theASCIItoEBCDICTable[0x32] = (byte) 0xF2;
		theASCIItoEBCDICTable[0x33] = (byte) 0xF3;
		theASCIItoEBCDICTable[0x34] = (byte) 0xF4;
		theASCIItoEBCDICTable[0x35] = (byte) 0xF5;
		theASCIItoEBCDICTable[0x36] = (byte) 0xF6;
		theASCIItoEBCDICTable[0x37] = (byte) 0xF7;
		theASCIItoEBCDICTable[0x38] = (byte) 0xF8;
		theASCIItoEBCDICTable[0x39] = (byte) 0xF9;
		theASCIItoEBCDICTable[0x3A] = (byte) 0x7A;
		theASCIItoEBCDICTable[0x3B] = (byte) 0x5E;
		theASCIItoEBCDICTable[0x3C] = (byte) 0x4C;
		theASCIItoEBCDICTable[0x3D] = (byte) 0x7E;
		theASCIItoEBCDICTable[0x3E] = (byte) 0x6E;
		theASCIItoEBCDICTable[0x3F] = (byte) 0x6F;
		theASCIItoEBCDICTable[0x40] = (byte) 0x7C;
		theASCIItoEBCDICTable[0x41] = (byte) 0xC1;
		theASCIItoEBCDICTable[0x42] = (byte) 0xC2;
		theASCIItoEBCDICTable[0x43] = (byte) 0xC3;
		theASCIItoEBCDICTable[0x44] = (byte) 0xC4;
		theASCIItoEBCDICTable[0x45] = (byte) 0xC5;
		theASCIItoEBCDICTable[0x46] = (byte) 0xC6;
		theASCIItoEBCDICTable[0x47] = (byte) 0xC7;
		theASCIItoEBCDICTable[0x48] = (byte) 0xC8;
		theASCIItoEBCDICTable[0x49] = (byte) 0xC9;
		theASCIItoEBCDICTable[0x4A] = (byte) 0xD1;
		theASCIItoEBCDICTable[0x4B] = (byte) 0xD2;
		theASCIItoEBCDICTable[0x4C] = (byte) 0xD3;
		theASCIItoEBCDICTable[0x4D] = (byte) 0xD4;
		theASCIItoEBCDICTable[0x4E] = (byte) 0xD5;
		theASCIItoEBCDICTable[0x4F] = (byte) 0xD6;
		theASCIItoEBCDICTable[0x50] = (byte) 0xD7;
		theASCIItoEBCDICTable[0x51] = (byte) 0xD8;
		theASCIItoEBCDICTable[0x52] = (byte) 0xD9;
		theASCIItoEBCDICTable[0x53] = (byte) 0xE2;
		theASCIItoEBCDICTable[0x54] = (byte) 0xE3;
		theASCIItoEBCDICTable[0x55] = (byte) 0xE4;
		theASCIItoEBCDICTable[0x56] = (byte) 0xE5;
		theASCIItoEBCDICTable[0x57] = (byte) 0xE6;
		theASCIItoEBCDICTable[0x58] = (byte) 0xE7;
		theASCIItoEBCDICTable[0x59] = (byte) 0xE8;
		theASCIItoEBCDICTable[0x5A] = (byte) 0xE9;
		theASCIItoEBCDICTable[0x5B] = (byte) 0xAD;
		theASCIItoEBCDICTable[0x5C] = (byte) 0xE0;
		theASCIItoEBCDICTable[0x5D] = (byte) 0xBD;
		theASCIItoEBCDICTable[0x5E] = (byte) 0x5F;
		theASCIItoEBCDICTable[0x5F] = (byte) 0x6D;
		theASCIItoEBCDICTable[0x60] = (byte) 0x79;
		theASCIItoEBCDICTable[0x61] = (byte) 0x81;
		theASCIItoEBCDICTable[0x62] = (byte) 0x82;
		theASCIItoEBCDICTable[0x63] = (byte) 0x83;
		theASCIItoEBCDICTable[0x64] = (byte) 0x84;
		theASCIItoEBCDICTable[0x65] = (byte) 0x85;
		theASCIItoEBCDICTable[0x66] = (byte) 0x86;
		theASCIItoEBCDICTable[0x67] = (byte) 0x87;
		theASCIItoEBCDICTable[0x68] = (byte) 0x88;
		theASCIItoEBCDICTable[0x69] = (byte) 0x89;
		theASCIItoEBCDICTable[0x6A] = (byte) 0x91;
		theASCIItoEBCDICTable[0x6B] = (byte) 0x92;
		theASCIItoEBCDICTable[0x6C] = (byte) 0x93;
		theASCIItoEBCDICTable[0x6D] = (byte) 0x94;
		theASCIItoEBCDICTable[0x6E] = (byte) 0x95;
		theASCIItoEBCDICTable[0x6F] = (byte) 0x96;
		theASCIItoEBCDICTable[0x70] = (byte) 0x97;
		theASCIItoEBCDICTable[0x71] = (byte) 0x98;
		theASCIItoEBCDICTable[0x72] = (byte) 0x99;
		theASCIItoEBCDICTable[0x73] = (byte) 0xA2;
		theASCIItoEBCDICTable[0x74] = (byte) 0xA3;
		theASCIItoEBCDICTable[0x75] = (byte) 0xA4;
		theASCIItoEBCDICTable[0x76] = (byte) 0xA5;
		theASCIItoEBCDICTable[0x77] = (byte) 0xA6;
		theASCIItoEBCDICTable[0x78] = (byte) 0xA7;
		theASCIItoEBCDICTable[0x79] = (byte) 0xA8;
		theASCIItoEBCDICTable[0x7A] = (byte) 0xA9;
		theASCIItoEBCDICTable[0x7B] = (byte) 0xC0;
		theASCIItoEBCDICTable[0x7C] = (byte) 0x4F;
		theASCIItoEBCDICTable[0x7D] = (byte) 0xD0;
		theASCIItoEBCDICTable[0x7E] = (byte) 0xA1;
		theASCIItoEBCDICTable[0x7F] = (byte) 0x07;

		// Entries 0x81 to 0xFF repeat the values of entries 0x01 to 0x7F.
		theASCIItoEBCDICTable[0x81] = (byte) 0x01;
		theASCIItoEBCDICTable[0x82] = (byte) 0x02;
		theASCIItoEBCDICTable[0x83] = (byte) 0x03;
		theASCIItoEBCDICTable[0x84] = (byte) 0x37;
		theASCIItoEBCDICTable[0x85] = (byte) 0x2D;
		theASCIItoEBCDICTable[0x86] = (byte) 0x2E;
		theASCIItoEBCDICTable[0x87] = (byte) 0x2F;
		theASCIItoEBCDICTable[0x88] = (byte) 0x16;
		theASCIItoEBCDICTable[0x89] = (byte) 0x05;
		theASCIItoEBCDICTable[0x8A] = (byte) 0x25;
		theASCIItoEBCDICTable[0x8B] = (byte) 0x0B;
		theASCIItoEBCDICTable[0x8C] = (byte) 0x0C;
		theASCIItoEBCDICTable[0x8D] = (byte) 0x0D;
		theASCIItoEBCDICTable[0x8E] = (byte) 0x0E;
		theASCIItoEBCDICTable[0x8F] = (byte) 0x0F;
		theASCIItoEBCDICTable[0x90] = (byte) 0x10;
		theASCIItoEBCDICTable[0x91] = (byte) 0x11;
		theASCIItoEBCDICTable[0x92] = (byte) 0x12;
		theASCIItoEBCDICTable[0x93] = (byte) 0x13;
		theASCIItoEBCDICTable[0x94] = (byte) 0x3C;
		theASCIItoEBCDICTable[0x95] = (byte) 0x3D;
		theASCIItoEBCDICTable[0x96] = (byte) 0x32;
		theASCIItoEBCDICTable[0x97] = (byte) 0x26;
		theASCIItoEBCDICTable[0x98] = (byte) 0x18;
		theASCIItoEBCDICTable[0x99] = (byte) 0x19;
		theASCIItoEBCDICTable[0x9A] = (byte) 0x3F;
		theASCIItoEBCDICTable[0x9B] = (byte) 0x27;
		theASCIItoEBCDICTable[0x9C] = (byte) 0x1C;
		theASCIItoEBCDICTable[0x9D] = (byte) 0x1D;
		theASCIItoEBCDICTable[0x9E] = (byte) 0x1E;
		theASCIItoEBCDICTable[0x9F] = (byte) 0x1F;
		theASCIItoEBCDICTable[0xA0] = (byte) 0x40;
		theASCIItoEBCDICTable[0xA1] = (byte) 0x5A;
		theASCIItoEBCDICTable[0xA2] = (byte) 0x7F;
		theASCIItoEBCDICTable[0xA3] = (byte) 0x7B;
		theASCIItoEBCDICTable[0xA4] = (byte) 0x5B;
		theASCIItoEBCDICTable[0xA5] = (byte) 0x6C;
		theASCIItoEBCDICTable[0xA6] = (byte) 0x50;
		theASCIItoEBCDICTable[0xA7] = (byte) 0x7D;
		theASCIItoEBCDICTable[0xA8] = (byte) 0x4D;
		theASCIItoEBCDICTable[0xA9] = (byte) 0x5D;
		theASCIItoEBCDICTable[0xAA] = (byte) 0x5C;
		theASCIItoEBCDICTable[0xAB] = (byte) 0x4E;
		theASCIItoEBCDICTable[0xAC] = (byte) 0x6B;
		theASCIItoEBCDICTable[0xAD] = (byte) 0x60;
		theASCIItoEBCDICTable[0xAE] = (byte) 0x4B;
		theASCIItoEBCDICTable[0xAF] = (byte) 0x61;
		theASCIItoEBCDICTable[0xB0] = (byte) 0xF0;
		theASCIItoEBCDICTable[0xB1] = (byte) 0xF1;
		theASCIItoEBCDICTable[0xB2] = (byte) 0xF2;
		theASCIItoEBCDICTable[0xB3] = (byte) 0xF3;
		theASCIItoEBCDICTable[0xB4] = (byte) 0xF4;
		theASCIItoEBCDICTable[0xB5] = (byte) 0xF5;
		theASCIItoEBCDICTable[0xB6] = (byte) 0xF6;
		theASCIItoEBCDICTable[0xB7] = (byte) 0xF7;
		theASCIItoEBCDICTable[0xB8] = (byte) 0xF8;
		theASCIItoEBCDICTable[0xB9] = (byte) 0xF9;
		theASCIItoEBCDICTable[0xBA] = (byte) 0x7A;
		theASCIItoEBCDICTable[0xBB] = (byte) 0x5E;
		theASCIItoEBCDICTable[0xBC] = (byte) 0x4C;
		theASCIItoEBCDICTable[0xBD] = (byte) 0x7E;
		theASCIItoEBCDICTable[0xBE] = (byte) 0x6E;
		theASCIItoEBCDICTable[0xBF] = (byte) 0x6F;
		theASCIItoEBCDICTable[0xC0] = (byte) 0x7C;
		theASCIItoEBCDICTable[0xC1] = (byte) 0xC1;
		theASCIItoEBCDICTable[0xC2] = (byte) 0xC2;
		theASCIItoEBCDICTable[0xC3] = (byte) 0xC3;
		theASCIItoEBCDICTable[0xC4] = (byte) 0xC4;
		theASCIItoEBCDICTable[0xC5] = (byte) 0xC5;
		theASCIItoEBCDICTable[0xC6] = (byte) 0xC6;
		theASCIItoEBCDICTable[0xC7] = (byte) 0xC7;
		theASCIItoEBCDICTable[0xC8] = (byte) 0xC8;
		theASCIItoEBCDICTable[0xC9] = (byte) 0xC9;
		theASCIItoEBCDICTable[0xCA] = (byte) 0xD1;
		theASCIItoEBCDICTable[0xCB] = (byte) 0xD2;
		theASCIItoEBCDICTable[0xCC] = (byte) 0xD3;
		theASCIItoEBCDICTable[0xCD] = (byte) 0xD4;
		theASCIItoEBCDICTable[0xCE] = (byte) 0xD5;
		theASCIItoEBCDICTable[0xCF] = (byte) 0xD6;
		theASCIItoEBCDICTable[0xD0] = (byte) 0xD7;
		theASCIItoEBCDICTable[0xD1] = (byte) 0xD8;
		theASCIItoEBCDICTable[0xD2] = (byte) 0xD9;
		theASCIItoEBCDICTable[0xD3] = (byte) 0xE2;
		theASCIItoEBCDICTable[0xD4] = (byte) 0xE3;
		theASCIItoEBCDICTable[0xD5] = (byte) 0xE4;
		theASCIItoEBCDICTable[0xD6] = (byte) 0xE5;
		theASCIItoEBCDICTable[0xD7] = (byte) 0xE6;
		theASCIItoEBCDICTable[0xD8] = (byte) 0xE7;
		theASCIItoEBCDICTable[0xD9] = (byte) 0xE8;
		theASCIItoEBCDICTable[0xDA] = (byte) 0xE9;
		theASCIItoEBCDICTable[0xDB] = (byte) 0xAD;
		theASCIItoEBCDICTable[0xDC] = (byte) 0xE0;
		theASCIItoEBCDICTable[0xDD] = (byte) 0xBD;
		theASCIItoEBCDICTable[0xDE] = (byte) 0x5F;
		theASCIItoEBCDICTable[0xDF] = (byte) 0x6D;
		theASCIItoEBCDICTable[0xE0] = (byte) 0x79;
		theASCIItoEBCDICTable[0xE1] = (byte) 0x81;
		theASCIItoEBCDICTable[0xE2] = (byte) 0x82;
		theASCIItoEBCDICTable[0xE3] = (byte) 0x83;
		theASCIItoEBCDICTable[0xE4] = (byte) 0x84;
		theASCIItoEBCDICTable[0xE5] = (byte) 0x85;
		theASCIItoEBCDICTable[0xE6] = (byte) 0x86;
		theASCIItoEBCDICTable[0xE7] = (byte) 0x87;
		theASCIItoEBCDICTable[0xE8] = (byte) 0x88;
		theASCIItoEBCDICTable[0xE9] = (byte) 0x89;
		theASCIItoEBCDICTable[0xEA] = (byte) 0x91;
		theASCIItoEBCDICTable[0xEB] = (byte) 0x92;
		theASCIItoEBCDICTable[0xEC] = (byte) 0x93;
		theASCIItoEBCDICTable[0xED] = (byte) 0x94;
		theASCIItoEBCDICTable[0xEE] = (byte) 0x95;
		theASCIItoEBCDICTable[0xEF] = (byte) 0x96;
		theASCIItoEBCDICTable[0xF0] = (byte) 0x97;
		theASCIItoEBCDICTable[0xF1] = (byte) 0x98;
		theASCIItoEBCDICTable[0xF2] = (byte) 0x99;
		theASCIItoEBCDICTable[0xF3] = (byte) 0xA2;
		theASCIItoEBCDICTable[0xF4] = (byte) 0xA3;
		theASCIItoEBCDICTable[0xF5] = (byte) 0xA4;
		theASCIItoEBCDICTable[0xF6] = (byte) 0xA5;
		theASCIItoEBCDICTable[0xF7] = (byte) 0xA6;
		theASCIItoEBCDICTable[0xF8] = (byte) 0xA7;
		theASCIItoEBCDICTable[0xF9] = (byte) 0xA8;
		theASCIItoEBCDICTable[0xFA] = (byte) 0xA9;
		theASCIItoEBCDICTable[0xFB] = (byte) 0xC0;
		theASCIItoEBCDICTable[0xFC] = (byte) 0x4F;
		theASCIItoEBCDICTable[0xFD] = (byte) 0xD0;
		theASCIItoEBCDICTable[0xFE] = (byte) 0xA1;
		theASCIItoEBCDICTable[0xFF] = (byte) 0x07;
	}

	/**
	 * Creating an instance only makes sure the tables are loaded; all conversion methods are
	 * static.
	 */
	public EBCDIC2GBKConvertor() {
		if (!isInitialized) {
			initialize();
		}
	}

	/**
	 * EBCDIC转GBK码
	 * 
	 * @param src
	 * @return
	 */
	public static byte[] EBCDIC2GBK(byte[] src) {
		if (!isInitialized) {
			initialize();
		}
		// The output can never be longer than the input. Each 0x0E or 0x0F adds no byte, each
		// single byte adds one, and each pair adds two. A lone lead byte at the end adds two bytes
		// but always follows a 0x0E, which added none.
		int len = src.length;
		byte tmp[] = new byte[len];
		boolean begOfGBK = false;
		int offset = 0;
		for (int i = 0; i < len; i++) {
			// The & 0xFF turns the signed Java byte into 0 to 255 so that it can index the tables;
			// l stays 0 when h is the last byte.
			int h = src[i] & 0xFF;
			int l = 0;
			if ((i + 1) < len) {
				l = src[i + 1] & 0xFF;
			}
			// 检测到EBCDIC编码开始头0x0E,设置是否有GBK编码属性
			if (h == 0x0E) {
				begOfGBK = true;
				continue;
			}
			// 检测到EBCDIC编码结束头0x0F,设置是否没有GBK编码属性
			else if (h == 0x0F) {
				begOfGBK = false;
				continue;
			}

			// 有EBCDIC编码属性,查找转换表，转换为GBK
			else if (begOfGBK) {
				int idx = h * 256 + l;
				// The & 0xFFFF undoes sign extension of the stored short. For a stored 0xB0A1 this
				// gives 45217, then 45217/256 = 176 (0xB0) and 45217%256 = 161 (0xA1); without the
				// mask both halves would come out wrong.
				int ebcdicCode = EBCDIC2GBKTable[idx] & 0xFFFF;
				tmp[offset++] = (byte) (ebcdicCode / 256);
				tmp[offset++] = (byte) (ebcdicCode % 256);
				// Skips the second byte of the pair, which was already used as l.
				i++;
				continue;
			}
			// 没有EBCDIC编码属性,查找转换表，转换为ASCII编码
			tmp[offset++] = theEBCDICtoASCIITable[h];
		}

		// Copies only the bytes written so far, because shift bytes make the result shorter than
		// the buffer. For example, the 5 bytes 0x0E, a, b, 0x0F, c become 3 output bytes: the
		// looked-up pair and the converted c.
		byte dst[] = new byte[offset];
		System.arraycopy(tmp, 0, dst, 0, offset);
		return dst;
	}

	/**
	 * GBK码转EBCDIC
	 * 
	 * @param src
	 * @return
	 */
	public static byte[] GBK2EBCDIC(byte[] src) {

		if (!isInitialized) {
			initialize();
		}
		int len = src.length;
		// Twice the input length covers the worst case. A lone two-byte character, for example,
		// becomes 0x0E, two bytes and 0x0F, which is 4 bytes from 2.
		byte tmp[] = new byte[len * 2];
		boolean begOfGBK = false;
		int offset = 0;
		for (int i = 0; i < len; i++) {
			int h = src[i] & 0xFF;
			int l = 0;
			if ((i + 1) < len) {
				l = src[i + 1] & 0xFF;
			}

			// 汉字编码，H > 0x80; l >= 0x40
			if ((h > 0x80) && (l >= 0x40)) {
				// Only one 0x0E is written per run of consecutive pairs, not one per pair.
				if (!begOfGBK) {
					tmp[offset++] = 0x0E;
					begOfGBK = true;
				}

				// The index counts 192 second-byte values per first byte, starting from 0x81 and
				// 0x40. For 0xB0 0xA1 it is 47*192 + 97 = 9121. The largest index, for 0xFF 0xFF,
				// is 126*192 + 191 = 24383, which is inside the 26000-slot table.
				// initialize(String) must compute the same index.
				int idx = (h - 0x81) * 192 + l - 0x40;
				int gbkCode = GBK2EBCDICTable[idx] & 0xFFFF;
				tmp[offset++] = (byte) (gbkCode / 256);
				tmp[offset++] = (byte) (gbkCode % 256);
				i++;
			} else {
				// A single byte that follows a run first closes that run with 0x0F.
				if (begOfGBK) {
					tmp[offset++] = 0xF;
					begOfGBK = false;
				}
				// For example, 0x41 0xB0 0xA1 0x42 becomes six bytes: the converted 0x41, then
				// 0x0E, the two bytes stored at index 9121, then 0x0F, and finally the converted
				// 0x42.
				tmp[offset++] = theASCIItoEBCDICTable[h];
			}
		}
		// Closes a run that lasts to the end of the input, so the output never ends inside a
		// double-byte run.
		if (begOfGBK) {
			tmp[offset++] = 0xF;
		}

		byte dst[] = new byte[offset];
		System.arraycopy(tmp, 0, dst, 0, offset);
		return dst;
	}

	// 读入GBK<->EBCDIC码转换表
	public static void initialize() {
		// The no-argument form always loads from this fixed path. If that file cannot be read, the
		// conversions keep calling it again until a load succeeds.
		String fileAbsolutePath = "c:\\GBK_CVT.TXT";
		initialize(fileAbsolutePath);
	}

	public static void initialize(String fileName) {
		int line = 0;
		try {
			FileInputStream fi = new FileInputStream(fileName);
			try {
			// Each record is 11 bytes, and only those 11 are read into the buffer each time.
			byte tmp[] = new byte[12];
			while (true) {
				int readLen = fi.read(tmp, 0, 11);
				// The loop ends at end of file, or at a final record shorter than 11 bytes, which
				// is then ignored.
				if (readLen < 11)
					break;
				int h = tmp[0] & 0xFF;
				int l = tmp[1] & 0xFF;
				// Uses the same index formula as GBK2EBCDIC; changing one without the other would
				// make the tables disagree.
				int offset = (h - 0x81) * 192 + l - 0x40;
				// parseInt with radix 16 throws NumberFormatException on a non-hex digit; the
				// catch below then ends the load.
				int EBCDICCode = Integer.parseInt(new String(tmp, 2, 4), 16);

				line++;
				// Both tables are written from the same record, so each is the reverse of the
				// other.
				GBK2EBCDICTable[offset] = (short) EBCDICCode;
				// The (short) cast stores values above 0x7FFF as negative numbers; EBCDIC2GBK
				// removes the sign with & 0xFFFF.
				EBCDIC2GBKTable[EBCDICCode] = (short) (h * 256 + l);
			}
			} finally {
				// The stream is closed even when a record fails partway through the file.
				fi.close();
			}
		} catch (Exception e) {
			// Entries stored before the failure stay in the tables. The message gives the number
			// of records read so far, and isInitialized stays false.
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0, "EBCDIC2GBKConvertor failed to load ["
					+ fileName + "] after " + line + " records!", e);
			return;
		}
		isInitialized = true;
	}
}
