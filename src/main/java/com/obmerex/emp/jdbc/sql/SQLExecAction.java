/*
 * Runs a fixed list of SQL definitions in order on one pooled connection, each through the
 * configured SQL service against the same context. A later statement can therefore bind values an
 * earlier one stored. Definition names come from refSQL, split by initialize, which must run
 * before execute. The data source and service are looked up by name on every call, and elapsed
 * time is recorded for the thread under "DB" whatever the outcome.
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
import com.obmerex.emp.timerecorder.EMPTimerRecorder;
import com.obmerex.emp.transaction.EMPTransactionDef;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.sql.DataSource;

/**
 * sql执行逻辑
 */
public class SQLExecAction extends EMPAction{
    private String dataSourceName = null;
	private String sqlServiceName = null;
	private int trxType = 0;
	private String refSQL = null ;    //"xxx.xxx.xxx.sql;xxx.xxx.xxx.sql;xxx.xxx.xxx.sql;"
	private List sqlDefineRef = null;
	/**
	 * Splits refSQL on ";" into names in order, dropping empty tokens. A null or empty refSQL
	 * leaves the list empty, and execute then runs nothing and returns "0".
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
	public String execute(Context context) throws EMPException {
		long beginTime =System.currentTimeMillis();
		DataSource dataSource = null;
		SQLExecService sqlService = null;
		Connection connection = null;

		// Both lookups happen before a connection is taken, so a bad name fails without touching
		// the database.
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

			//关联sql定义
			connection = ConnectionManager.getConnection(dataSource);

			// The first name with no definition in the context stops the loop with an
			// EMPException, after the earlier statements have already run.
			for (int i = 0; i < sqlDefineRef.size(); i++) {
				String sqlId = (String)sqlDefineRef.get(i);
				SQLDefine aDefine = (SQLDefine)context.getService(sqlId);
				if(aDefine == null){
					EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0,"JDBCSQLDefine [" + sqlId + "] not valid!");
					throw new EMPException("JDBCSQLDefine [" + sqlId + "] not valid!");
				}
				sqlService.executeSQLDef(aDefine, context, connection);
			}

			long timeCost = System.currentTimeMillis()-beginTime;
			EMPLog.log(EMPConstance.EMP_TIME_CONSUMING, EMPLog.INFO, 0, "The SQLService"+sqlServiceName+",times= "+timeCost, null);
			// Returns "0" when every definition ran. The catch yields "2" when any definition
			// raised RecordNotFoundException, which also skips the remaining ones.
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
			// Runs in finally, so the time is added even when the call throws or returns "2".
			EMPTimerRecorder.addThreadValue("DB",(System.currentTimeMillis()-beginTime));
		}
        return "2";
	}

	public EMPTransactionDef getTransactionDef() {
	        return new EMPTransactionDef(trxType);
	}

	/**
	 * Only "TRX_REQUIRED" (0) and "TRX_REQUIRE_NEW" (1) are recognised; other values keep the
	 * current type.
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
}
