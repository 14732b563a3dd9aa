/*
 * Maps configured table columns to context data to run insert, update, delete and select
 * statements over a JDBC connection the caller supplies. The SQL text is built from a
 * schema-qualified table name, a column list and an optional caller-written where clause, whose
 * placeholders are bound by TableService.setConditionValues. Each public operation resolves its
 * columns through getColumnDefine and getColumnLength, so an empty columnNames list means every
 * configured column in definition order. Writes take values from getColumnObject and bind nulls
 * with a column type from a per-table metadata cache. Reads trim string values and store them into
 * the context or into clones of an indexed collection's template element, and the paged reads
 * carry their position across calls in a TableEnquiryInfo.
 */
package com.obmerex.emp.jdbc.table;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.InvalidParamException;
import com.obmerex.emp.jdbc.RecordNotFoundException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 表服务对象。表服务是对对应的JDBC连接的表进行操作的服务项，可以进行插入，更新，删除，和查询等操作。
 * 通过表服务对象，可以配置表的缺省Schema，表名，表的一些属性，表的字段及数据项的映射关系。
 *
 */
public class JDBCTableService extends EMPService {
	/**
	 * Configured column definitions in the order they were added; this order fixes the SQL column
	 * order and placeholder positions whenever a caller passes an empty column list.
	 */
	protected List columns = new ArrayList();
	/**
	 * Optional schema prefix; getTableName ignores it when it is null or only whitespace.
	 */
	protected String schema;
	protected String tableName;
	/**
	 * Page size for the paged reads; it is also the number of rows skipped for each page jumped
	 * over, and the value published into the context as maxLine.
	 */
	protected int maxLine;
	/**
	 * Key column for the keyed retrieveRecords: its values are compared with firstKey/lastKey and
	 * it sets the sort order, so it must be set before that method is called. The row-number
	 * methods use it only for ordering, and only when it is present.
	 */
	protected String tableSequenceColumn;
	/**
	 * Cache from table name to a map of column name to ColumnDataMeta, filled lazily by
	 * getTableColumnSQLType and kept for the life of the service.
	 */
	protected HashMap tableColumnDataMetas = new HashMap();
	/**
	 * Column whose insert value addRecord takes from the database sequence named by sequenceNoName
	 * instead of from the context; null turns this off.
	 */
	protected String sequenceNoColumn;
	protected String sequenceNoName;
	
	/**
	 * 表记录的新增方法。根据上下文数据，和表的字段名数据项对应关系，往表中插入一条记录。
	 */
	public void addRecord(Context context, HashMap dataMap, List columnNames, Connection connection) throws EMPJDBCException {
		String tableName = null;
	    PreparedStatement state = null;
	    try {
	      tableName = getTableName(context);
	      // The insert lists the resolved columns in the same order as the loop below, so
	      // placeholder i+1 always matches column i.
	      String strSQL = getInsertString(tableName, columnNames);
	      state = connection.prepareStatement(strSQL);
	      int len = getColumnLength(columnNames);
	      
	      for (int i = 0; i < len; i++) {
	    	  TableColumn aColumn = getColumnDefine(columnNames, i);
	    	  // The sequence column gets its value from a separate statement rather than from the
	    	  // context or dataMap.
	    	  if ((sequenceNoColumn != null) && (aColumn.columnName.equals(sequenceNoColumn))) {
	    		  int sequenceId = 0;
	    		  Statement statement = connection.createStatement(); 
	    		  try {
	    			  ResultSet tempSet = statement.executeQuery("select " + sequenceNoName + ".NEXTVAL FROM DUAL"); 
	    			  // If the sequence query yields no row, the value bound is 0; if it yields
	    			  // several, the last one read wins.
	    			  while (tempSet.next()) {
	    				  sequenceId = tempSet.getInt(1);
	    			  }
	    			  tempSet.close();
	    		  } finally {
	    			  // The helper statement is closed in its own finally, so it is released even
	    			  // when the sequence query fails, apart from the outer prepared statement.
	    			  statement.close();
	    		  }
	    		  state.setObject(i + 1, new Integer(sequenceId));
	    	  } else {
	    		  Object obj = getColumnObject(context, aColumn, dataMap);
	    		  if (obj != null) {
	    			  state.setObject(i + 1, obj);
	    		  } else {
	    			  // A null value still needs a SQL type for setNull; it comes from cached
	    			  // table metadata and is -1 when the column is not found there.
	    			  int type = getTableColumnSQLType(aColumn.columnName, tableName, connection);
	    			  state.setNull(i + 1, type);
	    		  }
	    	  }
	      }
	      state.execute();
	      // The finally block closes state again; closing an already closed JDBC statement has no
	      // effect.
	      state.close();
	    } catch (SQLException se) {
	      throw new EMPJDBCException("Failed to INSERT record in Table["+tableName+"]!",se);
	    }catch (EMPException ee) {
	      throw new EMPJDBCException("JDBCTableService["+this.getName()+"].addRecord",ee);
	    } finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }
	}

	/**
	 * 表记录的更新方法。根据上下文数据，和表的字段名数据项的关系修改表中已经存在的记录，更新的内容由更新条件进行限制。
	 */
	public void updateRecord(Context context, HashMap dataMap, List columnNames, String condition,
			List conditionValues, Connection connection) throws EMPJDBCException {
		String tableName = null;
	    PreparedStatement state = null;
	    try {
	      tableName = getTableName(context);
	      // Only the listed columns are assigned. For columns A and B on table T with condition
	      // "ID=?", the text is "update T set A=?, B = ? where ID=?".
	      StringBuffer strSQLBuf = new StringBuffer("update "+tableName+" set ");
	      int len = getColumnLength(columnNames);
	      for(int i=0;i<len;i++){
	        TableColumn aColumn = this.getColumnDefine(columnNames, i);
	        if(i<len-1) strSQLBuf.append(aColumn.columnName+"=?, ");
	        else strSQLBuf.append(aColumn.columnName+" = ?");
	      }
	      // A null condition leaves out the where clause, so every row of the table is updated.
	      strSQLBuf.append((condition==null)?"":" where "+condition);
	      String strSQL = strSQLBuf.toString();
	      state = connection.prepareStatement(strSQL);
	      for (int i = 0; i < len; i++) {
	    	  TableColumn column = getColumnDefine(columnNames, i);
	          Object obj = getColumnObject(context, column, dataMap);
	          if (obj != null) {
	  	    	  state.setObject(i + 1, obj);
	  	      } else {
	  	    	  int type = getTableColumnSQLType(column.columnName, tableName, connection);		  
	  	    	  state.setNull(i + 1, type);	
	  	      }
	      }
	      // len is passed as the number of placeholders already used by the SET list, which comes
	      // before the condition in the statement text.
	      TableService.setConditionValues(state, conditionValues, len);
	      state.execute();
	      state.close();
	    } catch (SQLException se) {
	      throw new EMPJDBCException("Failed to UPDATE record in Table["+tableName+"]!",se);
	  }catch (EMPException ee) {
	      throw new EMPJDBCException("JDBCTableService["+this.getName()+"].updateRecord",ee);
	    } finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }
	}

	/**
	 * 表记录的查询方法。根据查询条件，查询表，选择对应的字段，填入上下文数据中。
	 * 该方法只能查询一条记录，如果存在多条满足条件的记录，则只返回第一条记录。当无满足查询条件语句的记录时，
	 * 该方法将抛出RecordNotFoundException异常。
	 */
	public void retrieveRecord(Context context, List columnNames, String condition,
			List conditionValues, Connection connection) throws RecordNotFoundException, EMPJDBCException{
		String tableName = null;
	    PreparedStatement state = null;
	    try{
	      tableName = getTableName(context);
	      StringBuffer strSQLBuf = new StringBuffer("select ");
	      int len = getColumnLength(columnNames);
	      for (int i = 0; i < len; i++) {
	        TableColumn aColumn = getColumnDefine(columnNames, i);
	        // A column name that is not configured is rejected before any SQL is sent.
	        if(aColumn==null){
	          throw new InvalidParamException("Column Not defined in service!");
	        }
	        // For columns A and B the list reads "select A,B " before the from clause is added.
	        if(i<len-1) strSQLBuf.append(aColumn.columnName+",");
	        else strSQLBuf.append(aColumn.columnName+" ");
	      }
	      strSQLBuf.append(" from "+tableName);
	      strSQLBuf.append((condition==null)?"":" where "+condition);
	      state = connection.prepareStatement(strSQLBuf.toString());
	      // The offset is 0 because the condition's placeholders are the only ones in this query.
	      TableService.setConditionValues(state, conditionValues, 0);
	      ResultSet rs = state.executeQuery();
	      // With no matching row, the result set and statement are closed at once and
	      // RecordNotFoundException is raised.
	      if(rs.next()==false) {
	        rs.close();
	        state.close();
	        throw new RecordNotFoundException("No record found in Table["+tableName+"]!");
	      }
	      
	      for(int i=0;i<len;i++){
	        TableColumn column = getColumnDefine(columnNames, i);
	        if(column==null){
	          rs.close();
	          state.close();
	          throw new InvalidParamException("Column Not defined in service!");
	        }
	        // Values are read by column name as strings whatever their SQL type and then trimmed.
	        // A SQL null stays null when written into the context under the column's dataName.
	        String value = rs.getString(column.columnName);
	        
	        value = (value==null)?null:value.trim();
	        context.setDataValue(column.dataName, value);
	      }
	      rs.close();
	      state.close();
	    }catch(RecordNotFoundException r){
	      throw r;
	    }catch (SQLException se) {
	      throw new EMPJDBCException("Failed to RETRIEVE record in Table["+tableName+"]!",se);
	    }catch(EMPException ee){
		  throw new EMPJDBCException("JDBCTableService["+this.getName()+"].retrieveRecord",ee);
		  
	    }finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }
	}
	
	/**
	 * 表记录的集合查询方法。根据查询条件，查询表，选择对应的字段，填入上下文数据中。
	 * 该方法不限制查询到的记录的条数
	 */
	public void retrieveRecords(Context context, List columnNames, String condition,
			List conditionValues, String iCollName, Connection connection) throws RecordNotFoundException, EMPJDBCException {
		String tableName = null;
	    PreparedStatement state = null;
	    
	    try{
	      tableName = getTableName(context);
	      StringBuffer strSQLBuf = new StringBuffer("select ");
	      int len = getColumnLength(columnNames);
	      for (int i = 0; i < len; i++) {
	        TableColumn aColumn = getColumnDefine(columnNames, i);
	        if(aColumn==null){
	          throw new InvalidParamException("Column Not defined in service!");
	        }
	        if(i<len-1) strSQLBuf.append(aColumn.columnName+",");
	        else strSQLBuf.append(aColumn.columnName+" ");
	      }
	      strSQLBuf.append(" from "+tableName);
	      strSQLBuf.append((condition==null)?"":" where "+condition);
	      state = connection.prepareStatement(strSQLBuf.toString());
	      TableService.setConditionValues(state, conditionValues, 0);
	      ResultSet rs = state.executeQuery();
	      // The named indexed collection must already be in the context. Its element serves as a
	      // row template and is read before the collection is cleared.
	      IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
	      KeyedCollection kColl = (KeyedCollection)iColl.getDataElement();
	      iColl.clear();
	      int idx=0;
	      while(rs.next()){
	        // Each row gets its own clone of the template, added to the collection before its
	        // fields are filled, so entries never share an object.
	        KeyedCollection akColl = (KeyedCollection)kColl.clone();
	        iColl.addDataElement(akColl);
	        idx++;
	        for(int i=0;i<len;i++){
	            TableColumn column = getColumnDefine(columnNames, i);
	            if(column==null){
	              rs.close();
	              state.close();
	              throw new InvalidParamException("Column Not defined in service!");
	            }
	            String value = rs.getString(column.columnName);
	            
	            value = (value==null)?null:value.trim();
	            akColl.setDataValue(column.dataName,value);
	        }
	      }
	      rs.close();
	      state.close();
	      // The not-found check runs after the collection was cleared, so an empty result still
	      // leaves the collection empty.
	      if( idx==0){
		        throw new RecordNotFoundException("No record found in Table["+tableName+"]!");
	      }
	    }catch(RecordNotFoundException r){
	      throw r;
	    }catch (SQLException se) {
	    	// Unlike retrieveRecord, failures here are logged before being wrapped.
	    	EMPLog.log(
					EMPConstance.EMP_JDBC,
					EMPLog.ERROR,
					0,
					"JDBCTableService[" + this.getName() + "].enquiryRecord",
					se);
	      throw new EMPJDBCException("Failed to ENQUIRY record in Table["+tableName+"]!",se);
	    }catch(EMPException ee){
	    	EMPLog.log(
					EMPConstance.EMP_JDBC,
					EMPLog.ERROR,
					0,
					"JDBCTableService[" + this.getName() + "].enquiryRecord",
					ee);
		  throw new EMPJDBCException("JDBCTableService["+this.getName()+"].retrieveRecords",ee);
	    }finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }	    
	    
	}
	
	/**
	 * 表记录的删除方法。根据删除条件删除记录。
	 */
	public void deleteRecord(Context context, String condition, List conditionValues, Connection connection) throws EMPJDBCException {
		String tableName = null;
	    PreparedStatement state = null;
	    
	    try{
		      tableName = getTableName(context);
		      // With a null condition the delete has no where clause and removes every row.
		      String delStr="delete from "+tableName+((condition==null)?"":" where "+condition);
		      state = connection.prepareStatement(delStr);
		      TableService.setConditionValues(state, conditionValues, 0);
		      // The affected-row count is ignored, so deleting zero rows is not treated as an
		      // error.
		      state.executeUpdate();
		      state.close();
	    }catch (SQLException se) {
	    	EMPLog.log(
				EMPConstance.EMP_JDBC,
				EMPLog.ERROR,
				0,
				"JDBCTableService[" + this.getName() + "].deleteRecord",
				se);
	      throw new EMPJDBCException("Failed to DELETE record in Table["+tableName+"]!",se);
	    }catch(EMPException ee){
	    	EMPLog.log(
					EMPConstance.EMP_JDBC,
					EMPLog.ERROR,
					0,
					"JDBCTableService[" + this.getName() + "].deleteRecord",
					ee);
		  throw new EMPJDBCException("JDBCTableService["+this.getName()+"].deleteRecord",ee);
	    }finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }	    

	}

	/**
	 * 表记录的查询方法。根据查询条件，查询表，选择对应的字段，根据表记录的排序键，填入上下文数据中。查询到的记录数由设置
	 * 的参数来控制，并且可以实施翻页操作查询其他的记录。当执行该方法时，需要传入被填充的上下文对象，需要查询的列名，查询
	 * 条件(如果不需要，可传入null)。查询结果需要填充的集合名称，表查询属性信息，和数据连接。当无满足查询条件语句的记录时，
	 * 该方法将抛出RecordNotFoundException异常。
	 * 表查询属性信息对象将传入和取出数据，当系统传入分页查询标志信息，需要将查询报文的附加排序键等信息的通过该对象传入。
	 * 当执行完查询结束后，需要将新的附加排序键信息，通过该对象传入。具体的信息请参看表查询属性对象说明。
	 */
	public void retrieveRecords(Context context, List columnNames, String condition,
			List conditionValues, String iCollName, TableEnquiryInfo enquiryInfo, Connection connection)
			throws RecordNotFoundException, EMPJDBCException {
		
		String tableName = null;
	    int i = 0;
	    PreparedStatement state = null;
	    try{
	      // Asking for the page already shown does nothing: no query is run and enquiryInfo is
	      // left unchanged.
	      if (enquiryInfo.targetPage == enquiryInfo.currentPage) return;
	      tableName = getTableName(context);
	      // Keyed paging cannot work without a key column, so its absence is reported before any
	      // SQL runs.
	      if (this.tableSequenceColumn == null) {
		        throw new InvalidParamException("Param [tableSequenceColumn] not config in Service.");
		  }
	      // The total is counted only on the first page, when neither key is known; later pages
	      // keep the recordSize set by that call.
	      if (this.isFirstPage(enquiryInfo)) {
	          StringBuffer strSQLBuf = new StringBuffer("select count(*) from ");
	          strSQLBuf.append(tableName);
	          if (condition != null) {
	            strSQLBuf.append(" where ");
	            strSQLBuf.append(condition);
	          }
	          state = connection.prepareStatement(strSQLBuf.toString());
	          TableService.setConditionValues(state, conditionValues, 0);
	          ResultSet rs1 = state.executeQuery();
	          if (rs1.next()) {
	            int recordSize = rs1.getInt(1);
	            enquiryInfo.recordSize = recordSize;
	          }
		      rs1.close();
		      state.close();
	      }
	      StringBuffer strSQLBuf = new StringBuffer("select ");
	      int len = getColumnLength(columnNames);
	      
	      // Looks for the key column among the requested columns. If the loop runs off the end
	      // (i==len), the key column is put first in the select list so the row loop can always
	      // read its value.
	      while(i<len){
	    	  TableColumn aColumn = getColumnDefine(columnNames, i);	    	  
	    	  if(aColumn==null){
	    		  throw new InvalidParamException("Column Not defined in service!");
	    	  }
	    	  if(aColumn.columnName.equals(this.tableSequenceColumn)) break;
	    	  i++;
	      }
	      
	      if(i==len)  strSQLBuf.append(this.tableSequenceColumn+",");
	      
	      
	      for (i = 0; i < len; i++) {
	        TableColumn aColumn = getColumnDefine(columnNames, i);
	        if(aColumn==null){
	          throw new InvalidParamException("Column Not defined in service!");
	        }
	        if(i<len-1) strSQLBuf.append(aColumn.columnName+",");
	        else strSQLBuf.append(aColumn.columnName+" ");
	      }
	      strSQLBuf.append(" from "+tableName);
	      String appendConditon = "";
	      boolean keyParam = false;
	      String keyValue = null;
	      // In PAGEDOWN mode, moving forward selects keys greater than lastKey in ascending order,
	      // and moving back selects keys less than firstKey in descending order. The other mode
	      // swaps both the comparisons and the sort order. Either way the query reads outward from
	      // the current page.
	      if (enquiryInfo.pageMode == enquiryInfo.PAGEDOWN) {
	        if (!isFirstPage(enquiryInfo)) {
	          keyParam = true;
	          if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
	            appendConditon = this.tableSequenceColumn + ">?";
	            keyValue = enquiryInfo.lastKey;
	          }
	          else {
	            appendConditon = this.tableSequenceColumn + "<?";
	            keyValue = enquiryInfo.firstKey;
	          }
	        }
	        if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
	          appendConditon = appendConditon + " order by " +
	              this.tableSequenceColumn;
	        }
	        else {
	          appendConditon = appendConditon + " order by " +
	              this.tableSequenceColumn + " desc";
	        }
	      }
	      else {
	        if (!isFirstPage(enquiryInfo)) {
	          keyParam = true;
	          if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
	            appendConditon = this.tableSequenceColumn + "<?";
	            keyValue = enquiryInfo.lastKey;
	          }
	          else {
	            appendConditon = this.tableSequenceColumn + ">?";
	            keyValue = enquiryInfo.firstKey;
	          }
	        }
	        if (enquiryInfo.targetPage > enquiryInfo.currentPage) {
	          appendConditon = appendConditon + " order by " +
	              this.tableSequenceColumn + " desc";
	        }
	        else {
	          appendConditon = appendConditon + " order by " +
	              this.tableSequenceColumn;
	        }
	      }
	      // On the first page appendConditon holds only the order by, so no "and" is added. With
	      // condition "S=?" and key K, the text ends "where S=? order by K" on the first page and
	      // "where S=? and K>? order by K" on a later forward page.
	      if (condition != null) {
	        strSQLBuf.append(" where ");
	        strSQLBuf.append(condition);
	        if (!isFirstPage(enquiryInfo))
	          strSQLBuf.append(" and ");
	        strSQLBuf.append(appendConditon);
	      }else{
	          // Without a caller condition, the key comparison gets its own where on later pages,
	          // while the first page gets only the order by.
	          if(appendConditon!=null&&appendConditon.length()>0){
	              if (!isFirstPage(enquiryInfo))
	                strSQLBuf.append(" where ");
	              strSQLBuf.append(appendConditon);
	          }
	      }
	      PreparedStatement pstate = connection.prepareStatement(strSQLBuf.toString());
	      state = pstate;
	      TableService.setConditionValues(pstate, conditionValues, 0);
	      if (keyParam) {
	          // The key placeholder follows all condition placeholders, so two condition values
	          // put the key at position 3. The key is bound as a string whatever the column type.
	          pstate.setString(conditionValues == null ? 1 : conditionValues.size() + 1, keyValue);
	      }
	      ResultSet rs = pstate.executeQuery();
		  IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
	      // The template is cloned once and reused as a scratch row: each row overwrites its
	      // fields and a further clone is added, so stored entries keep their own values.
	      KeyedCollection kColl = (KeyedCollection) iColl.getDataElement().clone();
	      iColl.clear();
	      int idx=0;
	      String lastKey = null;
	      int skipIdx=0;
	      // Rows of the pages between the current page and the target are skipped on the cursor.
	      // With maxLine 10, currentPage 2 and targetPage 5, (5-2-1)*10 = 20 rows are skipped and
	      // page 5 starts at the 21st row. Moving by one page skips none.
	      if (enquiryInfo.targetPage > enquiryInfo.currentPage)
	    	  skipIdx = (enquiryInfo.targetPage - enquiryInfo.currentPage - 1) * this.maxLine;
	      else
	    	  skipIdx = (enquiryInfo.currentPage - enquiryInfo.targetPage - 1) * this.maxLine;
	      	for(i=0;i<skipIdx;i++)
	    		rs.next();
	      while(rs.next()){
	        // firstKey is taken from the first row after the skip, before it is known whether more
	        // rows follow.
	        if (idx==0){
	            String value = rs.getString(this.tableSequenceColumn);
	            value = (value==null)?null:value.trim();
	            enquiryInfo.firstKey = value;
	        }
	        for(i=0;i<len;i++){
	        TableColumn column = getColumnDefine(columnNames, i);
	        if(column==null){
	          rs.close();
	          state.close();
	          throw new InvalidParamException("Column Not defined in service!");
	        }
	        String value = rs.getString(column.columnName);
	        
	          value = (value==null)?null:value.trim();
	          kColl.setDataValue(column.dataName,value);
	        }
	        // Reading stops once a row beyond maxLine is fetched. That row's values are already
	        // written into the scratch element, but the row is not added, and lastKey stays at the
	        // last added row.
	        idx++;
	        if( idx>maxLine) break;
	        iColl.addDataElement((KeyedCollection)kColl.clone());
	        lastKey = rs.getString(this.tableSequenceColumn);
	        
	        lastKey = (lastKey==null)?null:lastKey.trim();

	      }
	      rs.close();
	      state.close();
	      // When no row remains after the skip, RecordNotFoundException is raised before
	      // currentPage or either key is changed.
	      if( idx==0){
	          throw new RecordNotFoundException("No record found in Table["+tableName+"]!");
	      }else{
	        // When moving backward, rows came in reverse key order, so the first row read is the
	        // page's far end. Swapping makes firstKey and lastKey describe the page in forward
	        // order again.
	        if (enquiryInfo.targetPage < enquiryInfo.currentPage) {
	          enquiryInfo.lastKey = enquiryInfo.firstKey;
	          enquiryInfo.firstKey = lastKey;
	          // page-up rows arrive in reverse order; move them to the end to restore ascending order
	          for (i = maxLine-2; i >= 0; i--) {
	        	  // With maxLine 3 and entries [c,b,a], index 1 is appended and removed to give
	        	  // [c,a,b], then index 0 to give [a,b,c]. Each moved entry is cloned before the
	        	  // original is removed.
	        	  iColl.addDataElement((KeyedCollection)((KeyedCollection) iColl.get(i)).clone());
	              iColl.remove(i);
	          }
	        }
	        else {
	          enquiryInfo.lastKey = lastKey;
	        }
	      }
	      // The page position moves to the target only after rows were found. The page size is
	      // then published as the context field maxLine, which is added if the context has no such
	      // field.
	      enquiryInfo.currentPage=enquiryInfo.targetPage;
	      try{
	    	  	context.setDataValue("maxLine", String.valueOf(maxLine));
	      }catch(ObjectNotFoundException o){
	    	    context.addDataField("maxLine", String.valueOf(maxLine));
	      }
		}catch(RecordNotFoundException r){
	      throw r;
	    }catch (SQLException se) {
	    	EMPLog.log(
					EMPConstance.EMP_JDBC,
					EMPLog.ERROR,
					0,
					"JDBCTableService[" + this.getName() + "].enquiryRecord",
					se);
	      throw new EMPJDBCException("Failed to ENQUIRY record in Table["+tableName+"]!",se);
	    }catch(EMPException ee){
	    	EMPLog.log(
					EMPConstance.EMP_JDBC,
					EMPLog.ERROR,
					0,
					"JDBCTableService[" + this.getName() + "].enquiryRecord",
					ee);
		  throw new EMPJDBCException("JDBCTableService["+this.getName()+"].retrieveRecords",ee);
	    }finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }
	}

	/**
	 * 针对IBM DB2数据库表记录的查询特殊方法。当数据库是IBM DB2的时候，可以考虑用此方法进行查询，而不需要指定排序字段，
	 * 只需要指定查询条件。该方法同时会自动计算和记录总记录数。
	 */
	public void retrieveRecordsForDB2(Context context, Vector columnNames,
			String condition, List conditionValues, String iCollName, TableEnquiryInfo enquiryInfo,
			Connection connection) throws RecordNotFoundException,
			SQLException, EMPException {
		PreparedStatement state = null;
	    StringBuffer strSQLBuf = null;
	    try{
	      // currentIdx is the 1-based row number of the next row to read; at 1 or below the total
	      // is counted again into recordSize.
	      if (enquiryInfo.currentIdx <=1) {
	          strSQLBuf = new StringBuffer("select count(*) from ");
	          strSQLBuf.append(getTableName(context));
	          if (condition != null) {
	            strSQLBuf.append(" where ");
	            strSQLBuf.append(condition);
	          }
	          state = connection.prepareStatement(strSQLBuf.toString());
	          TableService.setConditionValues(state, conditionValues, 0);
	          ResultSet rs1 = state.executeQuery();
	          if (rs1.next()) {
	            int recordSize = rs1.getInt(1);
	            enquiryInfo.recordSize = recordSize;
	          }
		      rs1.close();
		      state.close();
	      }


	      strSQLBuf = new StringBuffer("select row_num, ");
	      int len = getColumnLength(columnNames);
	      for (int i = 0; i < len; i++) {
	        TableColumn aColumn = getColumnDefine(columnNames, i);
	        if(aColumn==null){
	          throw new EMPException("Column Not defined in service!");
	        }
	        if(i<len-1) strSQLBuf.append(aColumn.columnName+",");
	        else strSQLBuf.append(aColumn.columnName+" ");
	      }
	      // Rows are numbered after the inner select is sorted by tableSequenceColumn when it is
	      // set, descending in PAGEUP mode. The outer select then keeps one window of row numbers.
	      strSQLBuf.append(" from ( select ROW_NUMBER() over() as row_num, tbl.* ");
	      strSQLBuf.append(" from ( select * ");
	      strSQLBuf.append(" from " +getTableName(context));
	      if (condition != null)
	    	  strSQLBuf.append(" where " +condition );
	      if(tableSequenceColumn!=null){
		      strSQLBuf.append(" order by " + tableSequenceColumn);
		      if(enquiryInfo.pageMode == enquiryInfo.PAGEUP)
		    	  strSQLBuf.append(" desc ");
	      }
	      strSQLBuf.append(" ) as tbl ) as temp ");
	      // For example, currentIdx 11 and maxLine 10 give "between 11 and 20".
	      int lastIdx = enquiryInfo.currentIdx + this.maxLine - 1;
	      strSQLBuf.append(" where row_num between " + enquiryInfo.currentIdx + " and " + lastIdx);
	      state = connection.prepareStatement(strSQLBuf.toString());
	      TableService.setConditionValues(state, conditionValues, 0);
	      ResultSet rs = state.executeQuery();
		  // The collection is not cleared here, so each call appends its rows to the entries
		  // already in it.
		  IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
	      KeyedCollection kColl = (KeyedCollection) iColl.getDataElement().clone();
	      int idx=0;
	      while(rs.next()){
	        for(int i=0;i<len;i++){
	        TableColumn column = getColumnDefine(columnNames, i);
	        if(column==null){
	          rs.close();
	          state.close();
	          throw new EMPException("Column Not defined in service!");
	        }
	        String value = rs.getString(column.columnName);
	        value = (value==null)?null:value.trim();
	          kColl.setDataValue(column.dataName,value);
	        }
	        idx++;
	        if( idx>maxLine) break;
	        iColl.addDataElement((KeyedCollection)kColl.clone());
	      }
	      rs.close();
	      state.close();
	      // A page of 10 rows read from currentIdx 11 moves currentIdx to 21, the start of the
	      // next window. An empty window raises RecordNotFoundException with the SQL text and
	      // leaves currentIdx as it was.
	      if( idx==0){
	          throw new RecordNotFoundException("No record found in execute SQL["+strSQLBuf.toString()+"]!");
	      }else{
	        enquiryInfo.currentIdx += idx;
	      }
	    }catch (SQLException se) {
	    	EMPLog.log(
	    			EMPConstance.EMP_JDBC,
	    			EMPLog.ERROR,
	    			0,
	    			"Failed to execute SQL:" + String.valueOf(strSQLBuf), se);
	      throw se;
	    }catch(EMPException ee){
	    	EMPLog.log(
	    			EMPConstance.EMP_JDBC,
	    			EMPLog.ERROR,
	    			0,
	    			"JDBCTableService["+this.getName()+"].execute",ee);
	      throw ee;
	    }finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }
	}

	/**
	 * 针对ORACLE数据库表记录的查询特殊方法。当数据库是ORALCLE的时候，可以考虑用此方法进行查询，而不需要指定排序字段，
	 * 只需要指定查询条件。该方法同时会自动计算和记录总记录数。
	 */
	public void retrieveRecordsForOracle(Context context, Vector columnNames,
			String condition, List conditionValues, String iCollName, TableEnquiryInfo enquiryInfo,
			Connection connection) throws RecordNotFoundException,
			SQLException, EMPException {
		PreparedStatement state = null;
	    StringBuffer strSQLBuf = null;
	    try{
	      if (enquiryInfo.currentIdx <=1) {
	          strSQLBuf = new StringBuffer("select count(*) from ");
	          strSQLBuf.append(getTableName(context));
	          if (condition != null) {
	            strSQLBuf.append(" where ");
	            strSQLBuf.append(condition);
	          }
	          state = connection.prepareStatement(strSQLBuf.toString());
	          TableService.setConditionValues(state, conditionValues, 0);
	          ResultSet rs1 = state.executeQuery();
	          if (rs1.next()) {
	            int recordSize = rs1.getInt(1);
	            enquiryInfo.recordSize = recordSize;
	          }
		      rs1.close();
		      state.close();
	      }


	      // Same flow as retrieveRecordsForDB2; only the numbering subquery differs, using rownum
	      // over the sorted inner select.
	      strSQLBuf = new StringBuffer("select row_num, ");
	      int len = getColumnLength(columnNames);
	      for (int i = 0; i < len; i++) {
	        TableColumn aColumn = getColumnDefine(columnNames, i);
	        if(aColumn==null){
	          throw new EMPException("Column Not defined in service!");
	        }
	        if(i<len-1) strSQLBuf.append(aColumn.columnName+",");
	        else strSQLBuf.append(aColumn.columnName+" ");
	      }
	      strSQLBuf.append(" from ( select rownum row_num, t.* ");
	      strSQLBuf.append(" from ( select * ");
	      strSQLBuf.append(" from " +getTableName(context));
	      if (condition != null)
	    	  strSQLBuf.append(" where " +condition );
	      if(tableSequenceColumn!=null){
		      strSQLBuf.append(" order by " + tableSequenceColumn);
		      if(enquiryInfo.pageMode == enquiryInfo.PAGEUP)
		    	  strSQLBuf.append(" desc ");
	      }
	      strSQLBuf.append(" ) t ) ");
	      // With currentIdx 1 and maxLine 20, rows 1 to 20 are read, and after a full page
	      // currentIdx becomes 21.
	      int lastIdx = enquiryInfo.currentIdx + this.maxLine - 1;
	      strSQLBuf.append(" where row_num between " + enquiryInfo.currentIdx + " and " + lastIdx);
	      state = connection.prepareStatement(strSQLBuf.toString());
	      TableService.setConditionValues(state, conditionValues, 0);
	      ResultSet rs = state.executeQuery();
		  IndexedCollection iColl = (IndexedCollection) context.getDataElement(iCollName);
	      KeyedCollection kColl = (KeyedCollection) iColl.getDataElement().clone();
	      int idx=0;
	      while(rs.next()){
	        for(int i=0;i<len;i++){
	        TableColumn column = getColumnDefine(columnNames, i);
	        if(column==null){
	          rs.close();
	          state.close();
	          throw new EMPException("Column Not defined in service!");
	        }
	        String value = rs.getString(column.columnName);
	        value = (value==null)?null:value.trim();
	          kColl.setDataValue(column.dataName,value);
	        }
	        idx++;
	        if( idx>maxLine) break;
	        iColl.addDataElement((KeyedCollection)kColl.clone());
	      }
	      rs.close();
	      state.close();
	      if( idx==0){
	          throw new RecordNotFoundException("No record found in execute SQL["+strSQLBuf.toString()+"]!");
	      }else{
	        enquiryInfo.currentIdx += idx;
	      }
	    }catch (SQLException se) {
	    	EMPLog.log(
	    			EMPConstance.EMP_JDBC,
	    			EMPLog.ERROR,
	    			0,
	    			"Failed to execute SQL:" + String.valueOf(strSQLBuf), se);
	      throw se;
	    }catch(EMPException ee){
	    	EMPLog.log(
	    			EMPConstance.EMP_JDBC,
	    			EMPLog.ERROR,
	    			0,
	    			"JDBCTableService["+this.getName()+"].execute",ee);
	      throw ee;
	    }finally {
	    	if (state != null) {
	    		try {
	    			state.close();
	    		} catch (SQLException ignore) {
	    		}
	    	}
	    }
	}

	/**
	 * Returns the java.sql.Types code for a column, or -1 when the table's metadata cannot be read
	 * or no entry matches the column name exactly (case-sensitive HashMap key). Metadata is
	 * fetched once per table name and cached; a failed fetch is not cached, so it is tried again
	 * on the next call.
	 */
	private int getTableColumnSQLType(String columnName,String tableName, Connection connection) {
	    int i = -1;
	    HashMap aTableDataMetas = (HashMap) tableColumnDataMetas.get(tableName);
	    if (aTableDataMetas == null) {
	      aTableDataMetas = retrieveTableDataMeta(tableName, connection);
	      if (aTableDataMetas != null)
	        tableColumnDataMetas.put(tableName, aTableDataMetas);
	    }
	    if (aTableDataMetas != null) {
	      ColumnDataMeta columnDataMeta = (ColumnDataMeta) aTableDataMetas.get(columnName);
	      if (columnDataMeta != null) i = columnDataMeta.getColumnType();
	    }
	    return i;
	}

	/**
	 * Reads column names and types from a query whose "where 1=0" matches no row, so only the
	 * result set metadata is used. Any exception, such as a missing table, gives null instead of
	 * propagating.
	 */
	private HashMap retrieveTableDataMeta(String tableName, Connection connection) {
	    HashMap map;
	    Statement state = null;
	    try {
	      map = new HashMap();
	      String strSQL = "Select * from " + tableName + " Where 1=0";
	      state = connection.createStatement();
	      ResultSet rs = state.executeQuery(strSQL);
	      ResultSetMetaData metaData = rs.getMetaData();
	      for (int i = 0; i < metaData.getColumnCount(); i++) {
	        String columnName = metaData.getColumnName(i + 1);
	        String columnTypeName = metaData.getColumnTypeName(i + 1);
	        int columnType = metaData.getColumnType(i + 1);
	        ColumnDataMeta columnDataMeta = new ColumnDataMeta(columnName, columnTypeName, columnType);
	        map.put(columnName, columnDataMeta);
	      }
	      rs.close();
	      state.close();
	    }
	    catch (Exception ex) {
	      map = null;
	    }
	    finally {
	      if (state != null) {
	        try {
	          state.close();
	        } catch (SQLException ignore) {
	        }
	      }
	    }
	    return map;
	}

	/**
	 * Resolves the context data name for a column: dataMap, keyed by column name, overrides the
	 * column's own dataName. Any exception while reading from the context leaves the value null,
	 * and null then goes through validateType like any other value. A failed check raises
	 * EMPException naming the column and value; otherwise the value is logged at INFO level and
	 * returned.
	 */
	private Object getColumnObject(Context context, TableColumn column, HashMap dataMap) throws EMPException {
		Object o = null;
		try{
			String dataName = (String)dataMap.get(column.columnName);
			if(dataName==null) dataName = column.dataName;
			o = context.getDataValue(dataName);
		}catch(Exception e){
			
		}
	    
	    if (!column.validateType(o)){
	    	throw new EMPException("Data type is not identical:"+"ColumnName="+column.columnName+",dataName="+column.dataName+",dataValue="+o);
	    }
	    String s = o==null?"null":o.toString();
	    EMPLog.log(
			EMPConstance.EMP_FLOW,
			EMPLog.INFO, 
			0,
			"The column data is [" + column.columnName + "] = " + s,
			null);
	    return o;
	}

	/**
	 * For columns A and B on table T this builds "insert into T( A,B) values(?,?)", with one
	 * placeholder per resolved column in the same order.
	 */
	private String getInsertString(String tableName, List columnNames) {
		  StringBuffer sqlStrBuf = new StringBuffer("insert into " + tableName + "( ");
	      int len = getColumnLength(columnNames);
	      int i;
	      for (i = 0; i < len; i++) {
	    	  TableColumn aColumn = getColumnDefine(columnNames, i);
	        if (i < len - 1) sqlStrBuf.append(aColumn.columnName + ",");
	          else sqlStrBuf.append(aColumn.columnName + ")");
	      }
	      sqlStrBuf.append(" values(");
	      for (i = 0; i < len; i++) {
	        if (i < len - 1) sqlStrBuf.append("?,");
	        else sqlStrBuf.append("?)");
	      }
	      
	      return sqlStrBuf.toString();
	}

	/**
	 * With a non-empty name list, returns the configured column whose columnName equals the name
	 * at index, or null if none matches. With an empty list, index addresses the configured
	 * columns directly.
	 */
	private TableColumn getColumnDefine(List columnNames, int index) {
		TableColumn column;
		if(!columnNames.isEmpty()){
			String columnName = (String) columnNames.get(index);
		    for (int i = 0; i < columns.size(); i++) {
		      column = (TableColumn) columns.get(i);
		      if(column.columnName.equals(columnName)) return column;
		    }
		    return null;
		}else{
			column=(TableColumn) columns.get(index);
			return column;
		}
	}

	/**
	 * Pairs with getColumnDefine: an empty name list means all configured columns, so loops over 0
	 * to length-1 stay in range in either case.
	 */
	private int getColumnLength(List columnNames) {
	    return columnNames.isEmpty()?columns.size():columnNames.size();
	}

	/**
	 * Both keys are null only before any page has been read, which is how the first page is
	 * recognised.
	 */
	private boolean isFirstPage(TableEnquiryInfo enquiryInfo) {
		return ( (enquiryInfo.firstKey == null) && (enquiryInfo.lastKey == null));
	}
	
	public void addColumn(TableColumn column) {
		columns.add(column);
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * The context argument is not used. Schema "APP" and table "ORDERS" give "APP.ORDERS"; a null
	 * or blank schema gives "ORDERS".
	 */
	public String getTableName(Context context) throws EMPException {
		String tableName;
	    tableName = (schema != null && (schema.trim().length() != 0)) ? schema + "." + this.tableName : this.tableName;
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTableSequenceColumn(String tableSequenceColumn) {
		this.tableSequenceColumn = tableSequenceColumn;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	public String getSequenceNoColumn() {
		return sequenceNoColumn;
	}

	public void setSequenceNoColumn(String sequenceNoColumn) {
		this.sequenceNoColumn = sequenceNoColumn;
	}

	public String getSequenceNoName() {
		return sequenceNoName;
	}

	public void setSequenceNoName(String sequenceNoName) {
		this.sequenceNoName = sequenceNoName;
	}
}
