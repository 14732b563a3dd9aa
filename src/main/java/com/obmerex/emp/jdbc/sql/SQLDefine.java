/*
 * Holds one SQL statement with its kind, its input and output parameter definitions, the name of
 * the indexed collection that receives result rows, a row limit, and an error code and message.
 * All of these are set by plain setters and read by the SQL execution service.
 */
package com.obmerex.emp.jdbc.sql;

import com.obmerex.emp.service.EMPService;

import java.util.List;

/**
 * SQLDefine sql定义服务类
 */
public class SQLDefine extends EMPService{

    /**
     * SQLExecService tests only for SQL_SELECT; every other code is run as an update.
     */
    public static final int SQL_INSERT = 0;
    public static final int SQL_DELETE = 1;
    public static final int SQL_UPDATE = 2;
    public static final int SQL_SELECT = 3;

    private String errorCode;
    private String errorMessage;
    private String SQLStr = null;
    private String iCollName = null;
    /**
     * -1 means no limit; only positive values stop the row loop in SQLExecService.
     */
    private int maxRecords = -1;
    /**
     * Start as empty collections, so a definition without parameters binds and reads nothing.
     */
    private List inParams = new SQLParameterCollection();
    private List outParams = new SQLParameterCollection();
    /**
     * Stays insert until setSqlType recognises a value.
     */
    private int sqlType = SQL_INSERT;
    /**
     * 设置sql执行的输入参数定义
     * @param col
     */
    public void setInput(SQLParameterCollection col){
        // Stores the given collection object itself, so later changes to it show through this
        // definition.
        inParams = col;
    }
    /**
     * 设置sql执行的输出参数定义
     * @param col
     */
    public void setOutput(SQLParameterCollection col){
        outParams = col;
    }
    /**
     * 获取sql类型，标识sql是新增、修改、删除、查询sql
     * @return
     */
    public int getSqlType() {
        return sqlType;
    }
    /**
     * 设置sql类型，标识sql是新增、修改、删除、查询sql
     * @param value
     */
    public void setSqlType(String value){
        // Matching is exact and case-sensitive; an unknown string such as "SELECT" leaves the
        // previous type in place.
        if("insert".equals(value)){
            sqlType = SQL_INSERT;
        }else if("delete".equals(value)){
            sqlType = SQL_DELETE;
        }else if("update".equals(value)){
            sqlType = SQL_UPDATE;
        }else if("select".equals(value)){
            sqlType = SQL_SELECT;
        }
    }
    /**
     * 获取sql语句
     * @return
     */
    public String getSQLStr() {
        return SQLStr;
    }//end getSQLStr()
    /**
     * 设置sql语句
     * @param value
     */
    public void setSQLStr(String value){
        SQLStr = value;
    }
    /**
     * 获取输入参数定义
     * @return
     */
    public List getInParamaters(){
        return inParams;
    }
    /**
     * 获取输出参数定义
     * @return
     */
    public List getOutParamaters(){
        return outParams;
    }
    /**
     * 获取数据集合
     * @return
     */
    public String getICollName() {
        return iCollName;
    }
    /**
     * 设置数据集合
     * @param value
     */
    public void setICollName(String value){
        iCollName = value;
    }
    /**
     * 获取最大纪录数
     * @return
     */
    public int getMaxRecords() {
        return maxRecords;
    }
    /**
     * 设置最大纪录数
     * @param value
     */
    public void setMaxRecords(int value) {
        maxRecords = value;
    }

    public void setErrorCode(String value){
    	this.errorCode = value;
    }

    public String getErrorCode(){
    	return this.errorCode;
    }

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
