/*
 * Mutable paging state shared with TableService: boundary keys, page direction (PAGEDOWN or
 * PAGEUP), record count and page numbers.
 */
package com.obmerex.emp.jdbc.table;

public class TableEnquiryInfo {
	
	public static int PAGEDOWN=0;
	public static int PAGEUP=1;
	
	public String firstKey = null;
	public String lastKey = null;
	public int pageMode=0;
	public int maxRecords;
	public int recordSize=-1;
	public int currentIdx = 1;
	public int currentPage=0;
	public int targetPage=1;
	public int seqColumnType = 0;
}
