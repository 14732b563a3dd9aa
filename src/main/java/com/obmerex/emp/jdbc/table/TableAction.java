/*
 * Runs one configured table operation (insert, update, delete, single retrieve, list enquiry or
 * paged enquiry) as a flow step. execute looks up the data source, table service and table
 * definitions by name in the context and borrows a connection. It then turns the configured column
 * list, column-to-data mapping and condition template into a list, a map and a parameterised
 * condition, and dispatches on op to the matching TableService method. Paging state travels in
 * context fields that are read before the paged call and written back after it. Once the try block
 * is entered, the finally block returns any connection, closes the service access and records the
 * elapsed time.
 */
package com.obmerex.emp.jdbc.table;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.jdbc.ConnectionManager;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.RecordNotFoundException;
import com.obmerex.emp.jmx.support.EMPJMXManager;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.timerecorder.EMPTimerRecorder;
import com.obmerex.emp.transaction.EMPTransactionDef;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.sql.DataSource;

public class TableAction extends EMPAction {
	
	/**
	 * Operation selector holding one of the TABLE_* codes set through setOp; stays TABLE_UPDATE
	 * until a recognised value is set.
	 */
	private int op = 0;
	
	/**
	 * 事务类型
	 */
	private int trxType = 0;

	/**
	 * setOp maps the configuration words update, enquiry, pageEnquiry, retrieve, delete and insert
	 * onto these codes.
	 */
	public static final int TABLE_UPDATE = 0;

	public static final int TABLE_ENQUIRY = 1;

	public static final int TABLE_PAGE_ENQUIRY = 2;

	public static final int TABLE_RETRIEVE = 3;

	public static final int TABLE_DELETE = 4;

	public static final int TABLE_INSERT = 5;

	/**
	 * Semicolon-separated column names, split by parseColumsStr.
	 */
	private String columnsStr;

	/**
	 * Condition template whose $name references become ? placeholders in parseConditionStr.
	 */
	private String conditionStr;

	private String iCollName;

	/**
	 * Semicolon-separated column:dataName pairs, parsed by parseDataMapping.
	 */
	private String dataMapStr;

	private String dataSourceName = null;

	private String tableServiceName = null;

	/**
	 * A single definition name for insert, update and delete; a semicolon-separated list of names
	 * for retrieve and both enquiry operations.
	 */
	private String tableDefineName = null;

	/**
	 * Returns "2" when the service throws RecordNotFoundException and "0" on success;
	 * EMPJDBCException propagates unchanged and any other exception is wrapped in EMPException.
	 */
	public String execute(Context context) throws EMPException {
		long startTimes = System.currentTimeMillis();
		
		// All three names are required before any lookup is attempted.
		checkParamNull("dataSource",dataSourceName);
		checkParamNull("tableService",tableServiceName);
		checkParamNull("tableDefine",tableDefineName);
		
		TableDefine tableDefine = null;
		List tableDefines = null;
		DataSource dataSource = (DataSource) context.getService(dataSourceName);
		if (dataSource == null)
			throw new EMPException("DataSource [" + dataSourceName + "] not found for TableAction [" + getFullName()
					+ "]!");
		TableService tableService = (TableService) context.getService(tableServiceName);
		if (tableService == null)
			throw new EMPException("TableService [" + tableServiceName + "] not found for TableAction ["
					+ getFullName() + "]!");
		//初始化tabledefine
		if (op == TABLE_INSERT || op == TABLE_UPDATE || op == TABLE_DELETE) {
			tableDefine = (TableDefine) context.getService(tableDefineName);
			if (tableDefine == null)
				throw new EMPException("TableDefine [" + tableDefineName + "] not found for TableAction ["
						+ getFullName() + "]!");
		} else {// retrieve, enquiry, page enquiry
			// Each ;-separated name must resolve to a TableDefine, so "A;B" yields a list of two,
			// and the first unknown name aborts the action.
			tableDefines = new ArrayList();
			StringTokenizer defines = new StringTokenizer(tableDefineName, ";");
			while (defines.hasMoreTokens()) {
				String aDefineName = (String) defines.nextElement();
				tableDefine = (TableDefine) context.getService(aDefineName);
				if (tableDefine == null)
					throw new EMPException("TableDefine [" + aDefineName + "] not found for TableAction ["
							+ getFullName() + "]!");
				tableDefines.add(tableDefine);
			}
		}
		
		//获取连接
		Connection conn = null;
		// Stays 0 when the operation throws, so endAccess in finally then receives 0.
		long timeCost = 0;
		try {
			// Opened first inside try so that the matching endAccess in finally runs on every path
			// through it.
			tableService.newAccess();
			conn = ConnectionManager.getConnection(dataSource);
			HashMap dataMap = parseDataMapping(dataMapStr);
			List columnNames = parseColumsStr(columnsStr);
			List conditionValues = new ArrayList();
			// conditionValues is filled in the same order as the placeholders appear in condition.
			String condition = parseConditionStr(context, conditionStr, conditionValues);
			switch (op) {
			case TABLE_UPDATE:
				tableService.updateRecord(context, tableDefine, dataMap, columnNames, condition, conditionValues, conn);
				break;
			case TABLE_ENQUIRY:
				tableService.retrieveRecords(context, tableDefines, columnNames, condition, conditionValues, iCollName, conn);
				break;
			case TABLE_PAGE_ENQUIRY:
				//获取每页最大行数
				checkParamNull("tableSequenceColumn",tableSequenceColumn);
				// maxLine is resolved through getParamValue and must parse as an integer; zero or
				// a negative value falls back to 10 rows.
				int maxLine1=Integer.parseInt((String)getParamValue(context, "maxLine", maxLine,true));
				if( maxLine1<=0){
					maxLine1=10;
				}
				
				TableEnquiryInfo enquiryInfo = new TableEnquiryInfo();
				// Missing or blank context fields take defaults: page down, recordSize -1, current
				// page 0, target page 1, sequence type 0; a non-numeric value makes parseInt
				// throw, which is wrapped in EMPException.
				enquiryInfo.firstKey = getTableEnquiryInfo(context, "firstKey", null);
				enquiryInfo.lastKey = getTableEnquiryInfo(context, "lastKey", null);
				enquiryInfo.pageMode = Integer.parseInt(getTableEnquiryInfo(context, "pageMode", Integer
						.toString(TableEnquiryInfo.PAGEDOWN)));
				enquiryInfo.recordSize = Integer.parseInt(getTableEnquiryInfo(context, "recordSize", Integer.toString(-1)));
				enquiryInfo.currentPage = Integer.parseInt(getTableEnquiryInfo(context, "currentPage", Integer.toString(0)));
				enquiryInfo.targetPage = Integer.parseInt(getTableEnquiryInfo(context, "targetPage", Integer.toString(1)));
				enquiryInfo.seqColumnType = Integer.parseInt(getTableEnquiryInfo(context, "seqColumnType", Integer.toString(0)));
				
				// The service reads and updates enquiryInfo; the lines below copy its values back
				// into the context for the next page request.
				tableService.retrieveRecords(context, tableDefines, columnNames, condition, conditionValues, iCollName, enquiryInfo, conn,tableSequenceColumn,maxLine1);

				context.setDataValue("firstKey", enquiryInfo.firstKey);
				context.setDataValue("lastKey", enquiryInfo.lastKey);
				context.setDataValue("recordSize", String.valueOf(enquiryInfo.recordSize));
				context.setDataValue("currentPage", String.valueOf(enquiryInfo.currentPage));
				context.setDataValue("targetPage", String.valueOf(enquiryInfo.targetPage));
				context.setDataValue("seqColumnType", String.valueOf(enquiryInfo.seqColumnType));
				break;
			case TABLE_RETRIEVE:
				tableService.retrieveRecord(context, tableDefines, columnNames, condition, conditionValues, conn);
				break;
			case TABLE_DELETE:
				tableService.deleteRecord(context, tableDefine, condition, conditionValues, conn);
				break;
			case TABLE_INSERT:
				tableService.addRecord(context, tableDefine, dataMap, columnNames, conn);
				break;
			}
			timeCost = System.currentTimeMillis() - startTimes;

			EMPLog.log(EMPConstance.EMP_TIME_CONSUMING, EMPLog.INFO, 0, "The TableService:" + tableDefineName
					+ ",times=" + timeCost, null);
			
			// Alarms only when elapsed time exceeds the service threshold and alarms are switched
			// on; any failure while sending the notification is discarded, so the action's result
			// does not depend on it.
			if(timeCost>tableService.getAlarmResponseTime() && tableService.alarmOpened){
				try {
    				StringBuffer warning=new StringBuffer("Warnning!!! Table execute time="+timeCost + 
    						" over(>) " + tableService.getAlarmResponseTime());
    				warning.append("\nTableName=");
    				warning.append(tableDefineName);
    				warning.append(" actionType=");
    				warning.append(trxType);
    				
    				EMPJMXManager.sendLogNotification(tableService, tableService.getName(),"WARNING", warning.toString());
				} catch (Exception e) {
				}
			}
	
		} catch (RecordNotFoundException ringfe) {
			return "2";
		} catch (EMPJDBCException dbe) {
			throw dbe;
		} catch (Exception e) {
			throw new EMPException(e);
		} finally {
			// Runs on success and failure alike, returning the connection through
			// ConnectionManager.
			if (conn != null) {
				ConnectionManager.releaseConnection(dataSource, conn);
			}
			//记录时间
			tableService.endAccess(timeCost);
			// Unlike timeCost, this elapsed time is recorded even when the operation failed.
			EMPTimerRecorder.addThreadValue("DB", (System.currentTimeMillis()-startTimes));
		}
		return "0";
	}
	
	public int getOp() {
		return op;
	}

	/**
	 * Matching is exact and case-sensitive; an unrecognised or null value leaves op unchanged.
	 */
	public void setOp(String value) {
		if ("update".equals(value)) {
			op = TABLE_UPDATE;
		} else if ("enquiry".equals(value)) {
			op = TABLE_ENQUIRY;
		} else if ("pageEnquiry".equals(value)) {
			op = TABLE_PAGE_ENQUIRY;
		} else if ("retrieve".equals(value)) {
			op = TABLE_RETRIEVE;
		} else if ("delete".equals(value)) {
			op = TABLE_DELETE;
		} else if ("insert".equals(value)) {
			op = TABLE_INSERT;
		}
	}
	
	public void setColumns(String columns) {
		this.columnsStr = columns;
	}

	public void setCondition(String condition) {
		this.conditionStr = condition;
	}

	public void setICollName(String collName) {
		iCollName = collName;
	}

	public void setDataMapping(String dataMapStr) {
		this.dataMapStr = dataMapStr;
	}

	public void setDataSource(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setTableService(String tableServiceName) {
		this.tableServiceName = tableServiceName;
	}

	public void setTableDefine(String tableDefineName) {
		this.tableDefineName = tableDefineName;
	}
	
	/**
	 * Only TRX_REQUIRED (0) and TRX_REQUIRE_NEW (1) are recognised; any other value keeps the
	 * current setting.
	 */
	public void setTransactionType(String value){
		if("TRX_REQUIRED".equals(value)){
			trxType = 0;
		}else if("TRX_REQUIRE_NEW".equals(value)){
			trxType = 1;
		}
	}
	
	public EMPTransactionDef getTransactionDef(){		
		return new EMPTransactionDef(trxType);
	}
	
	/**
	 * Returns defaultValue for a null or blank field; if reading the field throws EMPException,
	 * the field is first added to the context with defaultValue.
	 */
	protected String getTableEnquiryInfo(Context context, String dataName, String defaultValue) throws EMPException {
		try {
			String dataValue = (String) context.getDataValue(dataName);
			if (dataValue == null || dataValue.trim().length()==0) {
				return defaultValue;
			}
			return dataValue;
		} catch (EMPException e) {
			context.addDataField(dataName, defaultValue);
			return defaultValue;
		}
	}

	/**
	 * Each $name becomes ? and its context value is appended to values in order. The name ends at
	 * the first ; found anywhere after the $, and that ; is consumed. Failing that, it ends at the
	 * next single quote, and a quote directly before the $ makes both quotes drop out. Failing
	 * that, it ends at the next space, which is kept, or at the end of the string. Example:
	 * "ID=$custId; AND NAME='$name'" becomes "ID=? AND NAME=?" with two values. A null value or a
	 * lookup error raises EMPJDBCException.
	 */
	protected String parseConditionStr(Context context, String src, List values) throws EMPJDBCException {
		if (src == null)
			return null;
		StringBuffer strBuf = new StringBuffer();
		int begIdx = src.indexOf("$");
		// Without any $ the template is returned unchanged and values stays empty.
		if (begIdx == -1)
			return src;
		int endIdx;
		Object valueObj;
		try {
			strBuf.append(src.substring(0, begIdx));
			while (true) {
				endIdx = src.indexOf(";", begIdx);
				if (endIdx != -1) {
					endIdx += 1;
					String dataName = src.substring(begIdx + 1, endIdx - 1);
					valueObj = context.getDataValue(dataName);
					if (valueObj == null)
						throw new EMPException("The data " + dataName
								+ "'s value is null,but the Condition Data can't be null!");
					else {
						strBuf.append("?");
						values.add(valueObj);
					}
				} else {
					endIdx = src.indexOf("'", begIdx);
					if (endIdx != -1) {
						String dataName = src.substring(begIdx + 1, endIdx);
						valueObj = context.getDataValue(dataName);
						if (valueObj == null)
							throw new EMPException("The data " + dataName
									+ "'s value is null,but the Condition Data can't be null!");
						else {
							// the quotes of '$DATA_NAME' go with the value into the parameter
							if (strBuf.length() > 0 && strBuf.charAt(strBuf.length() - 1) == '\'') {
								strBuf.setLength(strBuf.length() - 1);
								endIdx++;
							}
							strBuf.append("?");
							values.add(valueObj);
						}
					} else {
						endIdx = src.indexOf(" ", begIdx);
						if (endIdx == -1) {
							String dataName = src.substring(begIdx + 1);
							valueObj = context.getDataValue(dataName);
							if (valueObj == null)
								throw new EMPException("The data " + dataName
										+ "'s value is null,but the Condition Data can't be null!");
							else {
								strBuf.append("?");
								values.add(valueObj);
							}
							break;
						} else {
							String dataName = src.substring(begIdx + 1, endIdx);
							valueObj = context.getDataValue(dataName);
							if (valueObj == null)
								throw new EMPException("The data " + dataName
										+ "'s value is null,but the Condition Data can't be null!");
							else {
								strBuf.append("?");
								values.add(valueObj);
							}
						}
					}
				}
				// Copies the literal text between this reference and the next one, or the tail
				// after the last one.
				begIdx = src.indexOf("$", endIdx);
				if (begIdx == -1) {
					strBuf.append(src.substring(endIdx));
					break;
				} else
					strBuf.append(src.substring(endIdx, begIdx));
			}
			src = strBuf.toString();
		} catch (EMPException ee) {
			throw new EMPJDBCException("Condition parsed Error!", ee);
		}
		return src;
	}

	/**
	 * Splits on ; and trims each name. Blank segments between semicolons are kept, so "A;;B" gives
	 * [A, , B], but a blank tail is dropped, so "A;B;" gives [A, B]. Null gives an empty list.
	 */
	protected List parseColumsStr(String src) {
		List columns = new ArrayList();
		if (src == null)
			return columns;
		int beg = 0;
		int begIdx = 0;
		while (true) {
			begIdx = src.indexOf(";", begIdx);
			if (begIdx == -1)
				break;
			String columnName = src.substring(beg, begIdx).trim();
			columns.add(columnName);
			beg = begIdx + 1;
			begIdx = beg;
		}
		if (src.substring(beg).trim().length() > 0)
			columns.add(src.substring(beg).trim());
		return columns;
	}

	/**
	 * Builds column-to-data-name pairs from "COL:data" segments, trimming both sides, so
	 * "ID:custId; NAME : custName" gives {ID=custId, NAME=custName}. A repeated column keeps its
	 * last data name. Every segment before a semicolon and any non-blank tail must contain a
	 * colon, otherwise substring throws. Null yields an empty map.
	 */
	protected HashMap parseDataMapping(String src) {
		HashMap mapping = new HashMap();
		if (src == null)
			return mapping;
		int beg = 0;
		int begIdx = 0;
		while (true) {
			begIdx = src.indexOf(";", begIdx);
			if (begIdx == -1)
				break;
			String aMapStr = src.substring(beg, begIdx);
			int endIdx = aMapStr.indexOf(":");
			String columName= aMapStr.substring(0, endIdx);
			String dataName = aMapStr.substring(endIdx + 1);
			mapping.put(columName.trim(), dataName.trim());
			beg = begIdx + 1;
			begIdx = beg;
		}
		String lastMapStr = src.substring(beg);
		if (lastMapStr.trim().length() > 0) {
			int endIdx = lastMapStr.indexOf(":");
			mapping.put(lastMapStr.substring(0, endIdx).trim(), lastMapStr.substring(endIdx + 1).trim());
		}
		return mapping;
	}

	/**
	 * Raw page-size setting, resolved through getParamValue in execute.
	 */
	private String maxLine;
	/**
	 * @return the maxLine
	 */
	public String getMaxLine() {
		return maxLine;
	}

	/**
	 * @param maxLine the maxLine to set
	 */
	public void setMaxLine(String maxLine) {
		this.maxLine = maxLine;
	}
	
	/**
	 * Required only for pageEnquiry, where it is passed to the paged retrieveRecords call.
	 */
	private  String tableSequenceColumn ;
	
	
	public String getTableSequenceColumn() {
		return tableSequenceColumn;
	}

	public void setTableSequenceColumn(String tableSequenceColumn) {
		this.tableSequenceColumn = tableSequenceColumn;
	}
}
