/*
 * Executes one SQL definition on a caller-supplied connection, binding input parameters from
 * context data and then either reading result rows into the context or running an update. Select
 * results go into a named indexed collection, one cloned keyed collection per row. Without a
 * collection name, the first row's columns are written straight into context fields. Each call is
 * counted in a shared access record, timed, and reported over JMX when it runs past the alarm
 * threshold. Failures copy the definition's error code and message into the context before being
 * rethrown as EMPJDBCException.
 */
package com.obmerex.emp.jdbc.sql;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.RecordNotFoundException;
import com.obmerex.emp.jmx.support.EMPJMXManager;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * SQLExecService sql执行服务，执行新增、修改、删除、查询sql等 db相关操作
 */
public class SQLExecService extends EMPService {
	/**
	 * In milliseconds; the alarm needs a strictly longer call, so with 1000 a 1001 ms call alarms
	 * and a 1000 ms one does not.
	 */
	int alarmResponseTime = 1000 ;//响应时间超过警告时间告警
	/**
	 * One record is shared by every call on this service, so newAccess and endAccess are both
	 * taken under syncObj.
	 */
	AccessInfo accessInfo = new AccessInfo() ;
	boolean alarmOpened = true ;
	Object syncObj = new Object();

	/**
	 * 执行指定的sql配置
	 * @param sqlDefInfo
	 * @param context
	 * @param connection
	 * @throws RecordNotFoundException
	 * @throws EMPJDBCException
	 */
	public void executeSQLDef(SQLDefine sqlDefInfo,Context context,Connection connection)
	             throws RecordNotFoundException,EMPJDBCException{
	     // Checked before the access is counted, so a call without a connection is neither counted
	     // nor timed.
	     if(connection == null){
	         EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Database connection not established!");
	         throw new EMPJDBCException("Database connection not established! ");
	     }
	     synchronized(syncObj){
	    		accessInfo.newAccess() ;
	     }
	     long beginTime = System.currentTimeMillis() ;
	     List inParams = sqlDefInfo.getInParamaters();
	     List outParams = sqlDefInfo.getOutParamaters();

	     String SQLStr = sqlDefInfo.getSQLStr();
	     EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0,"Execute SQL : "+SQLStr, null);
	     String iCollName = sqlDefInfo.getICollName();
	     int maxRecords = sqlDefInfo.getMaxRecords();
	     PreparedStatement  pState = null;
	     SQLParameter aParam ;
	     String value;
	     try{
	    	 pState = connection.prepareStatement(SQLStr);
	    	 // Parameters are bound by paramIdx, not list order. A null context value is bound
	    	 // with setNull and the parameter's dataType, and a value failing validateType raises
	    	 // an exception that the generic catch wraps after setting error info.
	    	 for(int i=0; i < inParams.size(); i++){
	    	     aParam = (SQLParameter)inParams.get(i);
	    	     value = (String)context.getDataValue(aParam.dataName);

	    	     if(!aParam.validateType(value)){
                     throw new EMPException("Data type is not identical:paramIdx="+aParam.paramIdx+",dataName="+aParam.dataName+",dataValue="+value);
	    	     }

	    	     if(value != null){
	    	    	 pState.setObject(aParam.paramIdx, value);
	    	     }else{
                 pState.setNull(aParam.paramIdx,aParam.dataType);
	    	     }
	    	     EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0,"The column ["+aParam.paramIdx+"]:"+aParam.dataName+" = "+value,null);
	    	 }

	    	 if (sqlDefInfo.getSqlType() == SQLDefine.SQL_SELECT){//select SQL
	    	     ResultSet rs = pState.executeQuery();
	    	     int i;
	    	     if (iCollName != null){
	    	         // The first row clones the collection's template keyed collection and each
	    	         // later row clones the row before it; each clone is added to the collection
	    	         // before its columns are filled.
	    	         IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
	    	         KeyedCollection kColl = (KeyedCollection) iColl.getDataElement();
	    	         int idx=0;
	    	         while (rs.next()){
	    	             kColl = (KeyedCollection) kColl.clone();
	    	             iColl.addDataElement(kColl);
	    	             idx++;
	    	             for (i = 0; i < outParams.size(); i++){
	    	                 aParam = (SQLParameter) outParams.get(i);
	    	                 // Columns are read as strings by paramIdx and trimmed; SQL NULL stays
	    	                 // null.
	    	                 value = rs.getString(aParam.paramIdx);
	    	                 if(value == null){
	    	                	 value = null;
	    	                 }else{
	    	                	 value = value.trim();
	    	                 }

	    	                 kColl.setDataValue(aParam.dataName,value);
	    	             }//end for(i=0..outParams.size)
	    	             // With maxRecords 5 the loop stops right after the fifth row is added,
	    	             // leaving further rows unread.
	    	             if (maxRecords > 0){
	    	                 if (idx >= maxRecords) break;
	    	             }//end if(maxRecords>0)
	    	         }//end while()
	                 rs.close();
                     pState.close();
                     pState = null;
	    	         // Zero rows throws RecordNotFoundException, which the first catch rethrows
	    	         // without setting error info.
	    	         if (idx == 0){
	    	             throw new RecordNotFoundException("No record found in execute SQL["+SQLStr+"]!");
	    	         }
	    	         return;
	    	     }else{//iCollName not defined
	                  // Without a collection name only the first row is read, and each column
	                  // becomes the context field named by its parameter's dataName.
	                  if (rs.next() == false){
                          rs.close();
                          pState.close();
                          pState = null;
	                      throw new RecordNotFoundException("No record found in execute SQL["+SQLStr+"]!");
	                  }
	                  for (i = 0; i < outParams.size(); i++){
	                      aParam = (SQLParameter) outParams.get(i);
	                      value = rs.getString(aParam.paramIdx);
	                      if(value == null){
	                   	      value = null;
	                       }else{
	                   	      value = value.trim();
	                       }
	                      context.setDataValue(aParam.dataName,value);
	                  }//end for(i=0..outParams.size)
	                  rs.close();
	                  return;
	    	     }//end if(iCollName<>null)
	    	 }else{
	                // The update count is not used.
	                pState.executeUpdate();
	    	 }//end if(sqlType == SQL_SELECT)
	     }catch(RecordNotFoundException re){
	    	 throw re;
	     }catch(SQLException se){
	    	 setErrorInfo(context,sqlDefInfo.getErrorCode(),sqlDefInfo.getErrorMessage());
	    	 throw new EMPJDBCException("Failed to execute SQL["+SQLStr+"]!",se);
	     }catch(Exception e){
	    	 setErrorInfo(context,sqlDefInfo.getErrorCode(),sqlDefInfo.getErrorMessage());
	    	 throw new EMPJDBCException("JDBCSQLExecService["+this.getName()+"].execute",e);
	     }finally{
		    	// The row-collection branch sets pState to null after closing it, so it is not
		    	// closed twice here; errors from close are ignored.
		    	if (pState!=null){
		    		try{
		    			pState.close();
		    		}catch(Exception e){}
		    	}

	     	long endTime = System.currentTimeMillis()-beginTime ;
	     	// The message names the definition and its numeric sqlType; a failure to send it is
	     	// swallowed so the SQL outcome is unchanged.
	     	if(endTime>this.alarmResponseTime && this.alarmOpened){
				StringBuffer buf = new StringBuffer("Warning!!! Sql execute time="+endTime+" over(>) "+this.alarmResponseTime) ;
				buf.append("\nSQLDefineID=") ;
				buf.append(sqlDefInfo.getName()) ;
				buf.append(" sqlType=") ;
				buf.append(sqlDefInfo.getSqlType()) ;
				try{
					EMPJMXManager.sendLogNotification(this,this.getName(),"WARNING",buf.toString()) ;
				}catch(Exception e){}
			}
	     	synchronized(syncObj){
	     		accessInfo.endAccess(endTime) ;
	     	}
	     }//finally
	}

	/**
	 * Writes errorCode and errorMsg into the context, creating a field with addDataField when
	 * setDataValue reports ObjectNotFoundException. Null or blank values are skipped, and any
	 * other exception is swallowed so the EMPJDBCException thrown afterwards still reaches the
	 * caller.
	 */
	private void setErrorInfo(Context context,String errorCode,String errorMsg){
     try{
     	if(errorCode != null && errorCode.trim().length() != 0){
         	try{
     			context.setDataValue("errorCode",errorCode);
     		}catch(ObjectNotFoundException e){
             	context.addDataField("errorCode",errorCode);
     		}
     	}//end if errorCode

     	if(errorMsg != null && errorMsg.trim().length() != 0){
         	try{
     			context.setDataValue("errorMsg",errorMsg);
     		}catch(ObjectNotFoundException e){
             	context.addDataField("errorMsg",errorMsg);
     		}
     	}//end if errorMsg
     }catch(Exception e){}

	}



	public void initialize() {
	}

	public AccessInfo getAccessInfo(){
		return this.accessInfo ;
	}

	public boolean isAlarmOpened() {
		return alarmOpened;
	}
	public void setAlarmOpened(boolean notifyDo) {
		this.alarmOpened = notifyDo;
	}
	public int getAlarmResponseTime() {
		return alarmResponseTime;
	}
	public void setAlarmResponseTime(int notifyInterval) {
		this.alarmResponseTime = notifyInterval;
	}
}
