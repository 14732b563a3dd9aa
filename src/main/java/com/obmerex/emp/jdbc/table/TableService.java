package com.obmerex.emp.jdbc.table;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.RecordNotFoundException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TableService class.
 * Operate Database tables.
 * Usage:</p>
 * 		<code>TableService tableService = (TableService)this.getService("TableService");</code></p>
 */
public class TableService extends EMPService{
	/*报警监控相关属性*/
	int alarmResponseTime = 1000;	//警告响应时间
	AccessInfo accessInfo = new AccessInfo();	//连接接入情况
	boolean alarmOpened = true;	//是否打开
	
	/**
	 * Add a record on table.		
	 * @param context	EMP data context
	 * @param tableDefine Table's structure definition
	 * @param dataMap 	dataName to columnName mapping.(Key is columnName while value is dataName).
     *            		If it contains mapping from a columnName to it's corresponding DataName. Then the DataName will be retrieved
     *            		directly from the dataMap, otherwise the DataName is retrievd from tableDefine. 
     *                  If null, then all DataName will be retrieved from tableDefine.
	 * @param columnNames columnName
	 * @param connection Specified connection
	 * @exception EMPJDBCException
	 */
	public void addRecord(Context context, TableDefine tableDefine, HashMap dataMap, List columnNames, Connection connection) throws EMPJDBCException{
		PreparedStatement state = null;
		String sequenceNoColumn = tableDefine.getSequenceNoColumn();
		String sequenceNoName = tableDefine.getSequenceNoName();
		String tableName = tableDefine.getTableName();
		try{
			int len = getColumnLength(tableDefine,columnNames);
			String strSQL = getInsertString(tableDefine,len,columnNames);

			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "INSERT SQL: " + strSQL);
			state = connection.prepareStatement(strSQL);
			for(int i = 0; i < len; i++){
				TableColumn aColumn = getColumnDefine(tableDefine,columnNames,i);
				if((sequenceNoColumn!=null)&&(aColumn.columnName.equals(sequenceNoColumn))){
					int sequenceId = 0;
					Statement statement = connection.createStatement();
					try{
						ResultSet tempSet = statement.executeQuery("select "+sequenceNoName+".NEXTVAL FROM DUAL");
						while(tempSet.next()){
							sequenceId = tempSet.getInt(1);
						}

						tempSet.close();
					}finally{
						statement.close();
					}
					state.setObject(i + 1, new Integer(sequenceId));
				}else{
					Object obj = getColumnObject(context, aColumn,dataMap);
					if(obj != null){
						EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value = " + obj);
						state.setObject(i + 1, obj);
					}
					else{
						EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value with null");
						state.setNull(i + 1, getTableColumnSQLType(tableDefine,aColumn.columnName,tableName,connection));
					}
				}
			}
			state.execute();
			state.close();
		}catch(SQLException se){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to INSERT record in table [" + tableName + "] due to SQLException !", se);
			throw new EMPJDBCException("Failed to INSERT record in table ["+tableName+"] due to SQLException !", se);
		}catch(EMPException ee){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to INSERT record in table [" + tableName + "] !", ee);
			throw new EMPJDBCException("Failed to INSERT record in table ["+tableName+"] !", ee);
		}finally{
			if(state != null)
				try{
					state.close();
				}
				catch(SQLException se){
				}
		}
	}
	/**
	 * Get Insert SQL string.		
	 * @param tableDefine Table definition
	 * @param len Value count
	 * @param columnNames columnName
	 * @exception EMPJDBCException
	 * @return Insert SQL
	 */
	protected String getInsertString(TableDefine tableDefine,int len,List columnNames) throws EMPJDBCException{
		String tableName = tableDefine.getTableName();

		StringBuffer sqlStrBuf = new StringBuffer("insert into "+tableName+"( ");
		int i;
		for(i = 0; i < len; i++){
			TableColumn aColumn = getColumnDefine(tableDefine,columnNames,i);
			if(i < (len - 1))
				sqlStrBuf.append(aColumn.columnName+",");
			else
				sqlStrBuf.append(aColumn.columnName+")");
		}
		sqlStrBuf.append(" values(");
		for(i =0; i < len; i++){
			if(i < (len - 1))
				sqlStrBuf.append("?,");
			else
				sqlStrBuf.append("?)");
		}

		return sqlStrBuf.toString();
	}

	/**
	 * Update a record on table.
	 * @param context	EMP data context
	 * @param tableDefine Table's structure definition
	 * @param dataMap 	dataName to columnName mapping.(Key is columnName while value is dataName).
	 *            		If it contains mapping from a columnName to it's corresponding DataName. Then the DataName will be retrieved
	 *            		directly from the dataMap, otherwise the DataName is retrievd from tableDefine. 
	 *                  If null, then all DataName will be retrieved from tableDefine.
	 * @param columnNames columnName
	 * @param condition Update conditon(Where clause)
	 * @param connection Specified connection
	 * @exception EMPJDBCException
	 */
	public void updateRecord(Context context, TableDefine tableDefine, HashMap dataMap, List columnNames, String condition, List conditionValues, Connection connection) throws EMPJDBCException{
		PreparedStatement state = null;
		String tableName = tableDefine.getTableName();
		try{
			int len = getColumnLength(tableDefine, columnNames);
			String strSQL = getUpdateString(tableDefine,len,columnNames,condition);
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "UPDATE SQL: " + strSQL);

			state = connection.prepareStatement(strSQL);
			for(int i = 0; i < len; i++){
				TableColumn aColumn = getColumnDefine(tableDefine, columnNames, i);
				Object obj = getColumnObject(context, aColumn, dataMap);
				if(obj != null){
					EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value = " + obj);
					state.setObject(i + 1, obj);
				}
				else{
					EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set column ["+aColumn.columnName+"]'s value with null");
					state.setNull(i + 1, getTableColumnSQLType(tableDefine, aColumn.columnName, tableName, connection));
				}
			}
			setConditionValues(state, conditionValues, len);
			state.execute();
			state.close();
		}catch(SQLException se){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to UPDATE record in table [" + tableName + "] due to SQLException !", se);
			throw new EMPJDBCException("Failed to UPDATE record in table ["+tableName+"] due to SQLException !", se);
		}catch(EMPException ee){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to UPDATE record in table [" + tableName + "] !", ee);
			throw new EMPJDBCException("Failed to UPDATE record in table ["+tableName+"] !", ee);
		}finally{
			if(state != null)
				try{
					state.close();
				}
				catch(SQLException se){
				}
		}
	}

	/**
	 * Get Update SQL string.
	 * @param tableDefine Table definition
	 * @param len Value count
	 * @param columnNames columnName
	 * @param condition Update conditon(Where clause)
	 * @exception EMPJDBCException
	 * @return Update SQL
	 */
	protected String getUpdateString(TableDefine tableDefine, int len, List columnNames, String condition) throws EMPJDBCException{
		String tableName = tableDefine.getTableName();
		StringBuffer strSQLBuf = new StringBuffer("update "+tableName+" set ");
		for(int i = 0; i < len; i++){
			TableColumn aColumn = getColumnDefine(tableDefine,columnNames,i);
			if(i < (len - 1))
				strSQLBuf.append(aColumn.columnName+"=?, ");
			else
				strSQLBuf.append(aColumn.columnName+"=?");
		}
		strSQLBuf.append(((condition == null)?"":" "+condition));

		return strSQLBuf.toString();
	}

	/**
	 * Retrieve a record from table.
	 * @param context	EMP data context
	 * @param tableDefines Table(s) structure definition
	 * @param columnNames columnName
	 * @param condition Query conditon
	 * @param connection Specified connection
	 * @exception RecordNotFoundException
	 * @exception EMPJDBCException
	 * @see RecordNotFoundException
	 */
	public void retrieveRecord(Context context, List tableDefines, List columnNames, String condition, List conditionValues, Connection connection) throws RecordNotFoundException,EMPJDBCException {
		PreparedStatement state = null;
		String tableName = getTableNames(tableDefines);
		try{
			int len = getColumnLength(tableDefines,columnNames);
			String strSQL = getSelectString(tableDefines,len,columnNames,condition);
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "SELECT SQL: " + strSQL);
			state = connection.prepareStatement(strSQL);
			setConditionValues(state, conditionValues, 0);
			ResultSet rs = state.executeQuery();
			if(!rs.next()){
				rs.close();
				state.close();
				throw new RecordNotFoundException("No record found in table [" +tableName+ "] by condition [" + condition + "] !");
			}

			for(int i = 0; i < len; i++){
				TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
				String value = rs.getString(i+1);
				if(value == null)
					value = null;
				else
					value = value.trim();
				EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "Set dataField ["+aColumn.dataName+"]'s value = " + value);
				context.setDataValue(aColumn.dataName , value);
			}
			rs.close();
			state.close();
		}catch(RecordNotFoundException re){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0,
					"No record found in table [" +tableName+ "] by condition [" + condition + "] !", re);
			throw re;
		}catch(SQLException se){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT record in table [" + tableName + "] due to SQLException !", se);
			throw new EMPJDBCException("Failed to SELECT record in table ["+tableName+"] due to SQLException !", se);
		}catch(EMPException ee){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT record in table [" + tableName + "] !", ee);
			throw new EMPJDBCException("Failed to SELECT record in table ["+tableName+"] !", ee);
		}finally{
			if(state != null)
				try{
					state.close();
				}
				catch(SQLException se){
				}
		}
	}

	/**
	 * Get Select SQL string.
	 * @param tableDefines Table(s) structure definition
	 * @param len Value count
	 * @param columnNames columnName
	 * @param condition Query conditon
	 * @exception EMPJDBCException
	 * @return Select SQL
	 */
	protected String getSelectString(List tableDefines,int len,List columnNames,String condition) throws EMPJDBCException{
		String tableNames = getTableNames(tableDefines);
		StringBuffer strSQLBuf = new StringBuffer("select ");
		for(int i = 0; i < len; i++){
			TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
			if(i<(len-1))
				strSQLBuf.append(aColumn.getFullColumnName()+",");
			else
				strSQLBuf.append(aColumn.getFullColumnName()+" ");
		}
		strSQLBuf.append(" from "+tableNames);
		strSQLBuf.append(((condition == null)?"":" "+condition));

		return strSQLBuf.toString();
	}


	/**
	 * Retrieve records from table.
	 * @param context	EMP data context
	 * @param tableDefines Table(s) structure definition
	 * @param columnNames columnName
	 * @param condition Query conditon
	 * @param iCollName Data Store to store records
	 * @param connection Specified connection
	 * @exception RecordNotFoundException
	 * @exception EMPJDBCException
	 * @see RecordNotFoundException
	 */
	public void retrieveRecords(Context context, List tableDefines,List columnNames,String condition, List conditionValues, String iCollName, Connection connection) throws RecordNotFoundException,EMPJDBCException {
		PreparedStatement state = null;
		String tableName = getTableNames(tableDefines);
		try{
			int len = getColumnLength(tableDefines,columnNames);
			String strSQL = getSelectString(tableDefines,len,columnNames,condition);
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "SELECT SQL: " + strSQL);

			state = connection.prepareStatement(strSQL);
			setConditionValues(state, conditionValues, 0);
			ResultSet rs = state.executeQuery();

			IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
			KeyedCollection kColl = (KeyedCollection)iColl.getDataElement();
			iColl.clear();
			int idx = 0;

			while(rs.next()){
				KeyedCollection akColl = (KeyedCollection)kColl.clone();
				iColl.addDataElement(akColl);
				idx++;
				for(int i = 0; i < len; i++){
					TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
					String value = rs.getString(i+1);
					if(value == null)
						value = null;
					else
						value = value.trim();
					EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0,
							"iColl [" +iCollName+ "] record [" +idx+"] Set dataField ["+aColumn.dataName+"]'s value = " + value);
					akColl.setDataValue(aColumn.dataName , value);
				}
			}
			rs.close();
			state.close();

			if(idx == 0)
				throw new RecordNotFoundException("No records found in table [" +tableName+ "] by condition [" + condition + "] !");
		}catch(RecordNotFoundException re){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0,
					"No records found in table [" +tableName+ "] by condition [" + condition + "] !", re);
			throw re;
		}catch(SQLException se){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in table [" + tableName + "] due to SQLException !", se);
			throw new EMPJDBCException("Failed to SELECT records in table ["+tableName+"] due to SQLException !", se);
		}catch(EMPException ee){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in table [" + tableName + "] !", ee);
			throw new EMPJDBCException("Failed to SELECT records in table ["+tableName+"] !", ee);
		}finally{
			if(state != null)
				try{
					state.close();
				}
				catch(SQLException se){
				}
		}
	}


	/**
	 * Delete a record from table.
	 * @param context	EMP data context
	 * @param tableDefine Table structure definition
	 * @param condition Query conditon
	 * @param connection Specified connection
	 * @exception EMPJDBCException
	 */
	public void deleteRecord(Context context, TableDefine tableDefine,String condition, List conditionValues,Connection connection) throws EMPJDBCException {
		PreparedStatement state = null;
		String tableName = tableDefine.getTableName();
		try{
			String strSQL = getDeleteString(tableDefine,condition);
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "DELETE SQL: " + strSQL);
			state = connection.prepareStatement(strSQL);
			setConditionValues(state, conditionValues, 0);
			state.executeUpdate();
			state.close();
		}catch(SQLException se){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to DELETE record in table [" + tableName + "] due to SQLException !", se);
			throw new EMPJDBCException("Failed to DELETE record in table ["+tableName+"] due to SQLException !", se);
		}finally{
			if(state != null)
				try{
					state.close();
				}
				catch(SQLException se){
				}
		}
	}
	
	/**
	 * Get Delete SQL string.
	 * @param tableDefine Table structure definition
	 * @param condition Query conditon
	 * @exception EMPJDBCException
	 * @return Delete SQL
	 */
	protected String getDeleteString(TableDefine tableDefine, String condition) throws EMPJDBCException{
		String tableName = tableDefine.getTableName();
		StringBuffer strSQLBuf = new StringBuffer("delete from "+tableName);
		strSQLBuf.append(((condition == null)?"":" "+condition));

		return strSQLBuf.toString();
	}


	/**
	 * Retrieve records from table(Require paging).
	 * @param context	EMP data context
	 * @param tableDefines Table(s) structure definition
	 * @param columnNames columnName
	 * @param condition Query conditon
	 * @param iCollName Data Store to store records
	 * @param enquiryInfo Query paging information
	 * @param connection Specified connection
	 * @param tableSequenceColumn Table sequence column
	 * @param maxLine Maxium query record count
	 * @exception RecordNotFoundException
	 * @exception EMPJDBCException
	 * @see RecordNotFoundException
	 */
	public void retrieveRecords(Context context, List tableDefines,List columnNames,String condition, List conditionValues, String iCollName, TableEnquiryInfo enquiryInfo, Connection connection,String tableSequenceColumn,int maxLine) throws RecordNotFoundException,EMPJDBCException{
		String tableName = getTableNames(tableDefines);
		PreparedStatement state = null;
		try{
			if(enquiryInfo.targetPage == enquiryInfo.currentPage)
				return;
			if(isFirstPage(enquiryInfo)){
				enquiryInfo.recordSize = this.getRecordsCount(tableDefines,condition,conditionValues,connection);

				String seqTableName = "";
				String sequenceColumn = tableSequenceColumn;
				if(sequenceColumn.indexOf('.') != -1){
					seqTableName = sequenceColumn.substring(0,sequenceColumn.indexOf('.'));
					sequenceColumn = sequenceColumn.substring(sequenceColumn.indexOf('.')+1);
				}else{
					seqTableName = ((TableDefine)tableDefines.get(0)).getTableName();
				}
				HashMap aTableDataMetas = retrieveTableDataMeta(seqTableName,connection);
				if(aTableDataMetas != null){
					ColumnDataMeta columnDataMeta = (ColumnDataMeta)aTableDataMetas.get(sequenceColumn);
					if(columnDataMeta != null){
						enquiryInfo.seqColumnType = columnDataMeta.getColumnType();
					}

				}
			}

			int len = getColumnLength(tableDefines,columnNames);
			String strSQL = getSelectString(tableDefines,len,tableSequenceColumn,columnNames,enquiryInfo,condition);
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "SELECT SQL: " + strSQL);
			state = connection.prepareStatement(strSQL);
			setConditionValues(state, conditionValues, 0);
			if(!isFirstPage(enquiryInfo))
				state.setString((conditionValues == null ? 0 : conditionValues.size()) + 1,
						(enquiryInfo.targetPage > enquiryInfo.currentPage) ? enquiryInfo.lastKey : enquiryInfo.firstKey);
			ResultSet rs = state.executeQuery();

			IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
			iColl.clear();

			KeyedCollection kColl = (KeyedCollection)iColl.getDataElement().clone();
			int idx = 0;

			String lastKey = null;
			int skipIdx;
			if(enquiryInfo.targetPage > enquiryInfo.currentPage)
				skipIdx = (enquiryInfo.targetPage - enquiryInfo.currentPage - 1) * maxLine;
			else
				skipIdx = (enquiryInfo.currentPage - enquiryInfo.targetPage - 1) * maxLine;

			for(int i = 0; i < skipIdx; i++)
				rs.next();

			int seqidx = checkSeqCol(tableDefines,len,columnNames,tableSequenceColumn);
			int realseqidx = seqidx+1;
			if(seqidx == -1)
				realseqidx = 1;
			while(rs.next()){
				if(idx == 0){
					String value = rs.getString(realseqidx);
					if(value == null)
						value = null;
					else
						value = value.trim();
					enquiryInfo.firstKey = value;
				}
				int count = 0;
				for(int i = 0; i < ((seqidx == -1) ? len + 1 : len); i++){
					// the prepended sequence column (first in the result) is not a data field
					if((seqidx!=-1)||(i!=0)){
						TableColumn aColumn = getColumnDefine(tableDefines,columnNames,count);
						String value = rs.getString(i+1);
						if(value == null)
							value = null;
						else
							value = value.trim();
						EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0,
								"iColl [" +iCollName+ "] record [" +idx+"] Set dataField ["+aColumn.dataName+"]'s value = " + value);
						kColl.setDataValue(aColumn.dataName , value);
						count++;
					}
				}

				iColl.addDataElement((KeyedCollection)kColl.clone());
				lastKey = rs.getString(realseqidx);
				if(lastKey == null)
					lastKey = null;
				else
					lastKey = lastKey.trim();
				idx++;
				if(idx == maxLine)
					break;
			}
			rs.close();
			state.close();
			if(idx == 0)
				throw new RecordNotFoundException("No records found in table [" +tableName+ "] by condition [" + condition + "] !");

			if((enquiryInfo.targetPage < enquiryInfo.currentPage)){
				enquiryInfo.lastKey = enquiryInfo.firstKey;
				enquiryInfo.firstKey = lastKey;
				for(int i = idx - 2; i >= 0; i--){
					KeyedCollection aKColl = (KeyedCollection)iColl.get(i);
					iColl.addDataElement((KeyedCollection)aKColl.clone());
					iColl.remove(i);
				}
			}else{
				enquiryInfo.lastKey = lastKey;
			}
			enquiryInfo.currentPage = enquiryInfo.targetPage;
			try{
				context.setDataValue("maxLine", String.valueOf(maxLine));
			}
			catch(ObjectNotFoundException e){
				context.addDataField("maxLine", String.valueOf(maxLine));
			}
		}catch(RecordNotFoundException re){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0,
					"No records found in table [" +tableName+ "] by condition [" + condition + "] !", re);
			throw re;
		}catch(SQLException se){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in table [" + tableName + "] due to SQLException !", se);
			throw new EMPJDBCException("Failed to SELECT records in table ["+tableName+"] due to SQLException !", se);
		}catch(EMPException ee){
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT records in table [" + tableName + "] !", ee);
			throw new EMPJDBCException("Failed to SELECT records in table ["+tableName+"] !", ee);
		}finally{
			if(state != null)
				try{
					state.close();
				}
				catch(SQLException se){
				}
		}
	}


	/**
	 * Get record count.
	 * @param tableDefines Table(s) structure definition
	 * @param condition Query conditon
	 * @param connection Specified connection
	 * @exception SQLException
	 * @return Total record count
	 */
	protected int getRecordsCount(List tableDefines,String condition,List conditionValues,Connection connection) throws SQLException{
		String tableName = getTableNames(tableDefines);

		StringBuffer strSQLBuf = new StringBuffer("select count(*) from ");
		strSQLBuf.append(tableName);
		if(condition != null)
			strSQLBuf.append(" ").append(condition);

		PreparedStatement state = connection.prepareStatement(strSQLBuf.toString());
		int recordSize = 0;
		try{
			setConditionValues(state, conditionValues, 0);
			ResultSet rs1 = state.executeQuery();
			if(rs1.next())
				recordSize = rs1.getInt(1);

			rs1.close();
		}finally{
			state.close();
		}
		return recordSize;
	}

	/**
	 * Binds the condition's values to its "?" marks, which follow the statement's first "from"
	 * parameters.
	 */
	static void setConditionValues(PreparedStatement state, List conditionValues, int from) throws SQLException{
		for(int i = 0; conditionValues != null && i < conditionValues.size(); i++)
			state.setObject(from + i + 1, conditionValues.get(i));
	}


	/**
	 * Get Select SQL string.
	 * @param tableDefines Table(s) structure definition
	 * @param len Value count
	 * @param tableSequenceColumn Table sequence column
	 * @param columnNames columnName
	 * @param enquiryInfo Query paging information
	 * @param condition Query conditon
	 * @exception EMPJDBCException
	 * @return Select SQL
	 */
	protected String getSelectString(List tableDefines,int len,String tableSequenceColumn,List columnNames,TableEnquiryInfo enquiryInfo,String condition) throws EMPJDBCException{
		String tableName = getTableNames(tableDefines);
		StringBuffer strSQLBuf = new StringBuffer("select ");
		if(checkSeqCol(tableDefines,len,columnNames,tableSequenceColumn)==-1)
			strSQLBuf.append(tableSequenceColumn+",");
		for(int i = 0; i < len; i++){
			TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
			if(i<(len-1))
				strSQLBuf.append(aColumn.getFullColumnName()+",");
			else
				strSQLBuf.append(aColumn.getFullColumnName()+" ");
		}
		strSQLBuf.append(" from "+tableName);
		String appendConditon = "";

		if(enquiryInfo.pageMode == TableEnquiryInfo.PAGEDOWN){

			if(!isFirstPage(enquiryInfo)){
				if(enquiryInfo.targetPage > enquiryInfo.currentPage)
					appendConditon = tableSequenceColumn+">?";
				else
					appendConditon = tableSequenceColumn+"<?";
			}

			if(enquiryInfo.targetPage > enquiryInfo.currentPage)
				appendConditon += " order by " +tableSequenceColumn;
			else
				appendConditon += " order by " +tableSequenceColumn + " desc";
		}else{

			if(!isFirstPage(enquiryInfo)){
				if(enquiryInfo.targetPage > enquiryInfo.currentPage)
					appendConditon = tableSequenceColumn+"<?";
				else
					appendConditon = tableSequenceColumn+">?";
			}

			if(enquiryInfo.targetPage > enquiryInfo.currentPage)
				appendConditon += " order by " +tableSequenceColumn + " desc";
			else
				appendConditon += " order by " +tableSequenceColumn;
		}

		if(condition!=null){
			strSQLBuf.append(" ").append(condition);
			if(!isFirstPage(enquiryInfo))
				strSQLBuf.append(" and ");
			strSQLBuf.append(appendConditon);
		}else{
			if(appendConditon!=null && appendConditon.length()>0){
				if(!isFirstPage(enquiryInfo))
					strSQLBuf.append(" where ");
				strSQLBuf.append(appendConditon);
			}
		}
		return strSQLBuf.toString();
	}

	/**
	 * Get table(view) column's SQL type.
	 * @param tableDefine Table structure definition
	 * @param columnName Specified columnName
	 * @param tableName Specified table
	 * @param connection Specified connection
	 * @return SQL Type
	 */
	protected int getTableColumnSQLType(TableDefine tableDefine,String columnName,String tableName,Connection connection){
		int i = -1;
		HashMap tableColumnDataMetas = tableDefine.getTableColumnDataMetas();
		HashMap aTableDataMetas = (HashMap)tableColumnDataMetas.get(tableName);
		if(aTableDataMetas == null){
			aTableDataMetas = retrieveTableDataMeta(tableName,connection);
			if(aTableDataMetas != null)
				tableColumnDataMetas.put(tableName,aTableDataMetas);
		}

		if(aTableDataMetas != null){
			ColumnDataMeta columnDataMeta = (ColumnDataMeta)aTableDataMetas.get(columnName);
			if(columnDataMeta != null){
				i = columnDataMeta.getColumnType();
			}
		}

		return i;
	}


	/**
	 * Retrieve table(view) column's SQL type.
	 * @param tableName Specified table
	 * @param connection Specified connection
	 * @return Column's SQL Type
	 */
	protected HashMap retrieveTableDataMeta(String tableName,Connection connection){
		HashMap map ;
		try{
			map = new HashMap();
			String strSQL = "Select * from "+tableName+ " Where 1=0";
			Statement state = connection.createStatement();
			ResultSet rs = state.executeQuery(strSQL);
			ResultSetMetaData metaData = rs.getMetaData();
			for(int i = 0; i < metaData.getColumnCount(); i++){
				String columnName = metaData.getColumnName(i+1);
				String columnTypeName = metaData.getColumnTypeName(i+1);
				int columnType = metaData.getColumnType(i+1);
				ColumnDataMeta columnDataMeta = new ColumnDataMeta(columnName,columnTypeName,columnType);
				map.put(columnName,columnDataMeta);
			}
			rs.close();
			state.close();
		}catch(Exception e){
			map = null;
		}

		return map;
	}


	/**
	 * Retrieve dataValue of the specified column.
	 * @param context EMP data context
	 * @param column column
	 * @param dataMap Column to DataName Mapping
	 * @throws EMPException
	 * @exception EMPException if data type is not identical
	 * @return dataValue
	 */
	protected Object getColumnObject(Context context, TableColumn column, HashMap dataMap) throws EMPException {
		Object o = null;
		try{

			String dataName = (dataMap == null) ? null : (String)dataMap.get(column.columnName);
			if(dataName == null)
				dataName = column.dataName;
			o = context.getDataValue(dataName);
		}
		catch(Exception e){
		}
		if(!column.validateType(o)){
			throw new EMPException("Data type is not identical: ColumnName="+column.columnName + ",dataName="+column.dataName+",dataValue="+o);
		}
		else{
			String s = (o == null)?("null"):(o.toString());
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.INFO, 0, "The column data is ["+ column.columnName + "] = " + s, null);
			return o;
		}
	}

	/**
	 * Retrieve column definition of the specified columnName.
	 * @param tableDefine Table structure definition
	 * @param columnNames columnName
	 * @param index index of columnName
	 * @exception EMPJDBCException if column is not exist
	 * @return column definition
	 */
	protected TableColumn getColumnDefine(TableDefine tableDefine,List columnNames,int index) throws EMPJDBCException{
		List columns = tableDefine.getColumns();

		if (!columnNames.isEmpty()){
			String columnName = (String)columnNames.get(index);
			for (int i = 0; i < columns.size(); i++){
				TableColumn column = (TableColumn)columns.get(i);
				if(column.getFullColumnName().equals(columnName) || column.columnName.equals(columnName))
					return column;
			}
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Column [" + columnName + "] not exist in table [" + tableDefine.getSchema()+"."+tableDefine.getName() + "] !");
			throw new EMPJDBCException("Column [" + columnName + "] not exist in table [" + tableDefine.getSchema()+"."+tableDefine.getName() + "] !");
		}

		TableColumn column = (TableColumn)columns.get(index);
		return column;
	}


	/**
	 * Retrieve column definition of the specified columnName.
	 * @param tableDefines Table(s) structure definition
	 * @param columnNames columnName
	 * @param index index of columnName
	 * @exception EMPJDBCException if column is not exist
	 * @return column definition
	 */
	protected TableColumn getColumnDefine(List tableDefines,List columnNames,int index) throws EMPJDBCException{
		List columns = getAllColumns(tableDefines);

		if (!columnNames.isEmpty()){
			String columnName = (String)columnNames.get(index);
			for (int i = 0; i < columns.size(); i++){
				TableColumn column = (TableColumn)columns.get(i);
				if(column.getFullColumnName().equals(columnName) || column.columnName.equals(columnName))
					return column;
			}
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Column [" + columnName + "] not exist in table [" + getTableNames(tableDefines) + "] !");
			throw new EMPJDBCException("Column [" + columnName + "] not exist in table [" + getTableNames(tableDefines) + "] !");
		}

		TableColumn column = (TableColumn)columns.get(index);
		return column;
	}


	/**
	 * Get column count.
	 * @param tableDefine Table structure definition
	 * @param columnNames columnName
	 * @return Column count
	 */
	protected int getColumnLength(TableDefine tableDefine,List columnNames){
		return columnNames.isEmpty() ? tableDefine.getColumns().size() : columnNames.size();
	}


	/**
	 * Get column count.
	 * @param tableDefines Table(s) structure definition
	 * @param columnNames columnName
	 * @return Column count
	 */
	protected int getColumnLength(List tableDefines,List columnNames){
		int i;
		if(columnNames.isEmpty()){
			i = 0;
			for(int i1 = 0; i1 < tableDefines.size(); i1++){
				TableDefine aDefine = (TableDefine)tableDefines.get(i1);
				i += aDefine.getColumns().size();
			}

		}else{
			i = columnNames.size();
		}

		return i;
	}

	/**
	 * Retrieve names of all tables.
	 * @param tableDefines Table(s) structure definition
	 * @return All table names, separated by comma(,)
	 */
	protected String getTableNames(List tableDefines){
		StringBuffer sb = new StringBuffer();

		for(int i = 0; i < tableDefines.size(); i++){
			TableDefine aDefine = (TableDefine)tableDefines.get(i);
			sb.append(aDefine.getTableName()).append(",");
		}

		if(sb.charAt(sb.length()-1) == ',')
			sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	/**
	 * Retrieve all columns definition from specified tables.
	 * @param tableDefines Table definition
	 * @return All columns
	 */
	protected List getAllColumns(List tableDefines){
		List columns = new ArrayList();
		for(int i = 0; i < tableDefines.size(); i++){
			TableDefine aDefine = (TableDefine)tableDefines.get(i);
			List aColumns = aDefine.getColumns();
			columns.addAll(aColumns);
		}

		return columns;
	}

	/**
	 * Search a tableSequnceColumn from columnNames.
	 * @param tableDefines Table definition
	 * @param len column count
	 * @param columnNames columnName
	 * @param tableSequenceColumn Table sequence column
	 * @exception EMPJDBCException
	 * @return  index of tableSequnceColumn. If not fonud return -1
	 */
	protected int checkSeqCol(List tableDefines,int len,List columnNames,String tableSequenceColumn) throws EMPJDBCException{
		int i;
		for(i=0; i < len; i++){
			TableColumn aColumn = getColumnDefine(tableDefines,columnNames,i);
			if(aColumn.getFullColumnName().equals(tableSequenceColumn) || aColumn.columnName.equals(tableSequenceColumn))
				break;
		}
		if(i==len)
			i=-1;
		return i;

	}


	/**
	 * Retrieve first page flag.
	 * @param enquiryInfo Query paging information
	 * @return true if first page
	 */
	protected boolean isFirstPage(TableEnquiryInfo enquiryInfo){
		if((enquiryInfo.firstKey == null)&&(enquiryInfo.lastKey == null))
			return true;
		return false;
	}

	/**
	 * Retrieve key string on type of key.
	 * @param enquiryInfo Query paging information
	 * @param key key
	 * @return key string
	 */
	protected String getKey(TableEnquiryInfo enquiryInfo,String key){
		String ret;
		if((enquiryInfo.seqColumnType==Types.CHAR) ||
				(enquiryInfo.seqColumnType==Types.VARCHAR) ||
				(enquiryInfo.seqColumnType==Types.LONGVARCHAR) ||
				(enquiryInfo.seqColumnType==Types.DATE) ||
				(enquiryInfo.seqColumnType==Types.TIMESTAMP) ||
				(enquiryInfo.seqColumnType==Types.TIME))
			ret = "'"+quoteLiteral(key)+ "'";
		else
			ret = key;
		return ret;

	}

	private static String quoteLiteral(String value){
		if(value == null)
			return null;
		StringBuffer sb = new StringBuffer(value.length() + 8);
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		return sb.toString();
	}
	
	/*初始化方法*/
	public void initialize() {
	}
	
	/**
	 * 返回警告是否作出反应
	 * @return boolean
	 */
	public boolean isAlarmOpened() {
		return alarmOpened;
	}

	/**
	 * 获得访问信息
	 * @return AccessInfo
	 */
	public AccessInfo getAccessInfo() {
		return accessInfo;
	}

	/**
	 * 设置警告是否作出反应
	 * @param notifyDo boolean
	 */
	public void setAlarmOpened(boolean notifyDo) {
		alarmOpened = notifyDo;
	}

	/**
	 * 获得警告响应时间
	 * @return int
	 */
	public int getAlarmResponseTime() {
		return alarmResponseTime;
	}

	/**
	 * 开始访问时的动作
	 */
	public void newAccess() {
		accessInfo.newAccess();
	}

	/**
	 * 结束访问时的动作
	 */
	public void endAccess(long endTime) {
		accessInfo.endAccess(endTime);
	}

	/**
	 * 设置警告响应时间
	 * @param notifyInterval int
	 */
	public void setAlarmResponseTime(int notifyInterval) {
		alarmResponseTime = notifyInterval;
	}

}
