package com.obmerex.emp.jdbc.procedure;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPJDBCException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.List;

/**
 * Procedure[存储过程的]操作接口
 * 调用存储过程及返回过程执行结果
 * ProcedureOp.java
 *
 */
public interface ProcedureOp {
	/**
	 * 调用存储过程
	 *
	 * @param connection 数据库连接
	 * @param procName   过程名称
	 * @param inValues   输入参数值列表
	 * @param inParams   输入参数列表
	 * @param results    输出参数列表
	 * @param resultSets 输出游标数量
	 * @return CallableStatement
	 * @throws EMPJDBCException EMPJDBCException
	 */
	public CallableStatement callProc(Connection connection, String procName, List inValues, List inParams, List results, int resultSets) throws EMPJDBCException;

	/***
	 * 处理Procedure[存储过程的]输出游标
	 *
	 * @param aContext 上下文
	 * @param kInColl  输入KeyedCollection
	 * @param results  输出结果集列表
	 * @param aCall    CallableStatement实例
	 * @param outIdx   返回参数集下标
	 * @throws EMPJDBCException EMPJDBCException
	 */
	public void processResultSets(Context aContext, KeyedCollection kInColl, List results, CallableStatement aCall, int outIdx) throws EMPJDBCException;
}
