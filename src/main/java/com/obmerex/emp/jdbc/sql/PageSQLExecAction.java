/*
 * Runs a paged query: it first makes sure a total row count is in the context, then rewrites a
 * configured select so each row carries a row number and fetches only the rows of the requested
 * page. execute reads "recordSize". When it is absent, execute runs each referenced SQL definition
 * so that they can put it there. It then copies the page definition into a new select definition,
 * wraps its text in an outer select bounded by getPageIndex, and hands it to the SQL service on
 * one pooled connection. initialize must run before execute, since it builds the list of
 * referenced definitions.
 */
package com.obmerex.emp.jdbc.sql;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.jdbc.ConnectionManager;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.RecordNotFoundException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.transaction.EMPTransactionDef;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.sql.DataSource;

/**
 * 分页sql执行逻辑
 */
public class PageSQLExecAction extends EMPAction{
    /**
     * These fragments are placed around the page SQL. For Oracle, "SELECT a FROM t" becomes
     * "SELECT * FROM (SELECT a,rownum as aRowNumber FROM t) as temp  where " before the bounds are
     * appended.
     */
    private String pageSqlPrefix = "SELECT * FROM (";
	private String rowNumberSqlFixForDB2 = ",ROW_NUMBER() over() as aRowNumber" ;
	private String rowNumberSqlFixForOracle = ",rownum as aRowNumber" ;
	private String pageSqlPostfix = ") as temp  where ";
	/**
	 * Compared ignoring case; any value other than DB2 gets the Oracle row-number column.
	 */
	private String DBType = "ORACLE" ; //数据库类型
    private String dataSourceName = null;
	private String sqlServiceName = null;
	private int trxType = 0;
	private String refSQL = null ;    //分页主sql定义，带绑定变量， "xxx.xxx.xxx.sql;xxx.xxx.xxx.sql;xxx.xxx.xxx.sql;"
	private String pageSQL = null ;       //页面分页sql定义，根据页面上参数重新拼装分页sql
	private List sqlDefineRef = null;
	/**
	 * Splits refSQL on ";" into definition names, kept in order. StringTokenizer drops empty
	 * tokens, so "a.sql;b.sql;" yields two names and a null or empty refSQL yields none.
	 */
	public void initialize() {
		sqlDefineRef = new ArrayList();
		if(refSQL != null && !"".equals(refSQL)){
			StringTokenizer sqls = new StringTokenizer(refSQL, ";");
			while(sqls.hasMoreTokens()){
				String sqlDefineName = (String)sqls.nextElement();
				sqlDefineRef.add(sqlDefineName);
			}
		}
	}
	/**
	 * Returns "0" after the page query runs and "2" when a RecordNotFoundException is raised.
	 * EMPJDBCException passes through unchanged, any other exception is wrapped in EMPException,
	 * and the connection is released in every case once obtained.
	 */
	public String execute(Context context) throws EMPException {
		long beginTime =System.currentTimeMillis();
		DataSource dataSource = null;
		SQLExecService sqlService = null;
		Connection connection = null;

		// Both services are looked up by name before any connection is taken, so a missing name
		// fails without touching the database.
		if (dataSourceName != null && dataSourceName.length()!=0){
			dataSource = (DataSource)context.getService(dataSourceName);
		}
		if (dataSource == null){
			throw new EMPException("dataSource named \""+dataSourceName+"\"is not found in JDBCSQLExecAction:"+this.toString());
		}
		if (sqlServiceName != null && sqlServiceName.length()!=0){
			sqlService = (SQLExecService)context.getService(sqlServiceName);
		}
		if (sqlService == null){
			throw new EMPException("JDBCSQLExecService not set for JDBCSQLAction:"+this.toString());
		}
		try{
			String recordSizeStr = (String)context.getDataValue("recordSize");

			//关联sql定义
			connection = ConnectionManager.getConnection(dataSource);
			// Reference SQLs run only when the count is not already in the context, so a request
			// that already carries "recordSize" skips them.
			if(recordSizeStr == null){
				for (int i = 0; i < sqlDefineRef.size(); i++) {
					String sqlId = (String)sqlDefineRef.get(i);
					SQLDefine aDefine = (SQLDefine)context.getService(sqlId);
					if(aDefine == null){
						EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0,"JDBCSQLDefine [" + sqlId + "] not valid!");
						throw new EMPException("JDBCSQLDefine [" + sqlId + "] not valid!");
					}
					sqlService.executeSQLDef(aDefine, context, connection);
				}
				//执行关联sql后重新获取recordSize
				recordSizeStr = (String)context.getDataValue("recordSize");
			}

			// If "recordSize" is still absent, parseInt throws and the generic catch turns it into
			// an EMPException.
			int recordSize = Integer.parseInt(recordSizeStr);
			SQLDefine pageDefine = (SQLDefine)context.getService(pageSQL);

			// A fresh definition keeps the configured page definition's SQL text intact; the
			// parameter collections are the same objects, not copies.
			SQLDefine tempSQLDefine = new SQLDefine();

			tempSQLDefine.setErrorCode(pageDefine.getErrorCode());
			tempSQLDefine.setErrorMessage(pageDefine.getErrorMessage());
			tempSQLDefine.setICollName(pageDefine.getICollName());
			tempSQLDefine.setInput((SQLParameterCollection)pageDefine.getInParamaters());
			tempSQLDefine.setMaxRecords(pageDefine.getMaxRecords());
			tempSQLDefine.setOutput((SQLParameterCollection)pageDefine.getOutParamaters());

			// Forced to select so the service reads rows instead of calling executeUpdate.
			tempSQLDefine.setSqlType("select");
			// Upper-casing a copy lets a lowercase " from" match. The first " FROM", with a leading
			// space, must exist. Otherwise index is -1 and substring throws.
			String tempSql = pageDefine.getSQLStr();
			int index = tempSql.toUpperCase().indexOf(" FROM");
	        if(DBType.equalsIgnoreCase("DB2")){
		       	tempSql = pageSqlPrefix + tempSql.substring(0, index)+rowNumberSqlFixForDB2+tempSql.substring(index)+pageSqlPostfix;
			}else if(DBType.equalsIgnoreCase("ORACLE")){
		       	tempSql = pageSqlPrefix + tempSql.substring(0, index)+rowNumberSqlFixForOracle + tempSql.substring(index)+pageSqlPostfix;
			}else {
 		       	tempSql = pageSqlPrefix + tempSql.substring(0, index)+rowNumberSqlFixForOracle + tempSql.substring(index)+pageSqlPostfix;
			}
			tempSql = getPageIndex(context, tempSql,recordSize);
			tempSQLDefine.setSQLStr(tempSql);

			sqlService.executeSQLDef(tempSQLDefine, context, connection);

			long timeCost = System.currentTimeMillis()-beginTime;
			EMPLog.log(EMPConstance.EMP_TIME_CONSUMING, EMPLog.INFO, 0, "The SQLService"+sqlServiceName+",times= "+timeCost, null);
			return "0";

		}catch(RecordNotFoundException re){
            //未找到纪录时，不抛错
		}catch(EMPJDBCException je){
			throw je;
		}catch(Exception e){
			throw new EMPException(e);
		}finally{
			if (connection != null)
				//释放数据库连接
				ConnectionManager.releaseConnection(dataSource, connection);
		}
		return "2";
	}

	 public EMPTransactionDef getTransactionDef() {
	        return new EMPTransactionDef(trxType);
	 }

	 /**
	  * Only the two listed names change trxType; any other value keeps the current type, 0 by
	  * default.
	  */
	 public void setTransactionType(String value){
	        if("TRX_REQUIRED".equals(value)){
	            trxType = 0;
	        }else if("TRX_REQUIRE_NEW".equals(value)){
	        	trxType = 1;
	        }

	 }

	 public void setDataSource(String dataSourceName) {
		 this.dataSourceName = dataSourceName;
	 }

	 public void setSqlService(String sqlServiceName){
	    this.sqlServiceName = sqlServiceName;
	 }
	 public void setRefSQL(String refSQL) {
		this.refSQL = refSQL;
	 }
	public String getPageSQL() {
		return pageSQL;
	}
	public void setPageSQL(String pageSQL) {
		this.pageSQL = pageSQL;
	}

	/**
	 * 根据maxLine和targetPage参数，拼装分页参数
	 * @param context
	 * @param sql
	 * @param recordSize
	 * @return
	 * @throws Exception
	 */
	public String getPageIndex(Context context,String sql ,int recordSize) throws Exception{

        String curSql = sql;
        String maxLineStr = (String)context.getDataValue("maxLine");
		String targetPageStr = (String)context.getDataValue("targetPage");
        // Defaults are 10 rows per page and page 1, and a missing value is written back to the
        // context so later steps see the page actually used.
        int maxLine = 10;
        if(maxLineStr != null){
        	maxLine = Integer.parseInt(maxLineStr);
        }else{
            context.setDataValue("maxLine", "10");
        }
        int targetPage = 1;
        if(targetPageStr != null){
        	targetPage = Integer.parseInt(targetPageStr);
        }else{
            context.setDataValue("targetPage", "1");
        }
        // With maxLine 10, targetPage 3 and recordSize 25, begin is 20 and end is capped from 30
        // to 25, appending "aRowNumber>20 AND aRowNumber<=25".
        int begin = maxLine * (targetPage - 1);
        int end ;
        if(maxLine*targetPage > recordSize){
        	end  = recordSize ;
        }else{
        	end  = maxLine*targetPage;
        }
        curSql = curSql + "aRowNumber>"+begin+" AND aRowNumber<="+end;
        return curSql;
    }

	public String getDBType() {
		return DBType;
	}
	public void setDBType(String type) {
		DBType = type;
	}

}
