package com.obmerex.emp.format.ISO8583;

/**
 * ISO 8583 (1987) field definitions by field index: the type ("H" binary, "N" numeric, "AN"
 * alphanumeric, "LLVAR"/"LLLVAR" variable with a 2 or 3 digit length) and the length (fixed, or
 * the most a variable field holds). Fields 129 to 192, the third bitmap's, are LLLVAR 999.
 */
public class ISO8583Define {

	/**
	 * Fields 1 to 128, each a type followed by its length.
	 */
	private static final String[] FIELDS = (
			"H8 LLVAR19 N6 N12 N12 N12 N10 N8 N8 N8 N6 N6 N4 N4 N4 N4 N4 N4 N3 N3 N3 N3 N3 N3 N2 N2 N1 "
			+ "AN9 AN9 AN9 AN9 LLVAR11 LLVAR11 LLVAR28 LLVAR37 LLLVAR104 AN12 AN6 AN2 AN3 AN8 AN15 AN40 "
			+ "LLVAR25 LLVAR76 LLLVAR999 LLLVAR999 LLLVAR999 AN3 AN3 AN3 H8 N16 LLLVAR120 LLLVAR999 "
			+ "LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 H8 "
			+ "H1 N1 N2 N3 N3 N3 N4 N4 N6 N10 N10 N10 N10 N10 N10 N10 N10 N12 N12 N12 N12 N16 N16 N16 "
			+ "N16 N42 AN1 AN2 AN5 AN7 AN42 H8 AN17 AN25 LLVAR11 LLVAR11 LLVAR17 LLVAR28 LLVAR28 "
			+ "LLLVAR100 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 "
			+ "LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 "
			+ "LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 LLLVAR999 H8").split(" ");

	private String getField(int idx) {
		return idx >= 1 && idx <= FIELDS.length ? FIELDS[idx - 1] : "LLLVAR999";
	}

	public String getFieldType(int idx) {
		return getField(idx).replaceAll("[0-9]", "");
	}

	public int getFieldLength(int idx) {
		return Integer.parseInt(getField(idx).replaceAll("[A-Z]", ""));
	}

	public String getFieldName(int idx) {
		return "FIELD" + idx;
	}
}
