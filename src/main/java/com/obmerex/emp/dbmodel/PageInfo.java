package com.obmerex.emp.dbmodel;

/**
 * 分页信息 of a paged query: the page asked for, and the rows and total found.
 */
public class PageInfo {

	/**
	 * the number of rows in all pages; below 0 to have it counted
	 */
	public int recordSize = -1;

	/**
	 * the page, from 1
	 */
	public int pageIdx = 1;

	public int pageSize = 10;

	/**
	 * the first and last row of the page, from 1
	 */
	public int beginIdx;

	public int endIdx;
}
