/*
 * Runs a stored procedure through a ProcedureOp implementation whose class name is set by
 * setOpClass and instantiated anew on each call. Input values are read by parameter name from the
 * context, or from each row of an indexed collection, and passed to callProc. After execute, the
 * output parameters, which sit right after the inputs, are written back as strings. A return code
 * taken from the outputs decides whether processResultSets reads the cursors. Every call updates
 * the shared accessInfo and may send a JMX timing warning, and the statement is always closed in
 * finally.
 */
package com.obmerex.emp.jdbc.procedure;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.InvalidParamException;
import com.obmerex.emp.jdbc.sql.SQLParameter;
import com.obmerex.emp.jmx.support.EMPJMXManager;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Procedure[存储过程的]执行服务类
 * ProcedureAccessService.java
 *
 */
public class ProcedureAccessService extends EMPService {
	/**
	 * Must be set through setOpClass before any executeProcedure call, because Class.forName(null)
	 * throws and the call then fails with a wrapped EMPJDBCException.
	 */
	private String opClass = null;
	//状态监控参数	
	int alarmResponseTime = 1000;//过程执行时间超过alarmResponseTime则告警,单位毫秒
	/**
	 * Shared by every call on this instance: newAccess is called at the start and endAccess with
	 * the elapsed milliseconds in finally.
	 */
	AccessInfo accessInfo = new AccessInfo();
	//告警开关
	boolean alarmOpened = true;

	/**
	 * 过程执行.
	 *
	 * @param aProcedureDefine 过程定义
	 * @param aContext         上下文
	 * @param connection       数据库连接
	 * @return 返回码
	 * @throws EMPJDBCException EMPJDBCException
	 */
	public String executeProcedure(JDBCProcedureDefine aProcedureDefine, Context aContext, Connection connection) throws EMPJDBCException {
		CallableStatement call = null;
		long beginTime = System.currentTimeMillis();
		accessInfo.newAccess();
		try {
			StringBuffer logBuffer = new StringBuffer();
			// The class needs an accessible no-argument constructor; any reflection failure lands
			// in the generic catch and is wrapped.
			ProcedureOp procedureOp = (ProcedureOp) Class.forName(opClass).newInstance();
			String procedureName = aProcedureDefine.getProcedureName();
			List inParams = aProcedureDefine.getInParams();
			List inputValues = new ArrayList();
			String inName, inValue;
			//绑定输入参数
			logBuffer.append("Procedure[" + procedureName + "]'s input paramaters: \n");
			// Values are cast to String, so context data under these names must be strings or
			// null, and their order fixes the placeholder positions.
			for (int i = 0; i < inParams.size(); i++) {
				inName = ((SQLParameter) inParams.get(i)).dataName;
				inValue = (String) aContext.getDataValue(inName);
				inputValues.add(inValue);

				logBuffer.append(inName + " = " + inValue + "\n");
			}
			List results = aProcedureDefine.getOutParams();
			List resultSets = aProcedureDefine.getResultSets();
			call = procedureOp.callProc(connection, procedureName, inputValues, inParams, results, resultSets.size());
			call.execute();

			// JDBC indexes are 1-based and outputs follow the inputs, so with 3 inputs the first
			// output is read at index 4.
			int outIdx = inParams.size() + 1;
			//获取输出参数返回值
			logBuffer.append("Procedure[" + procedureName + "]'s output paramaters: \n");
			for (int i = 0; i < results.size(); i++) {
				String paramName = ((SQLParameter) results.get(i)).dataName;
				Object value = call.getObject(outIdx++);
				// A null output leaves the context untouched but is still logged as "null".
				if (value != null) {
					// Only the error-code field may be missing from the context and gets added on
					// failure; any other undefined output throws EMPException and aborts the call.
					if (aProcedureDefine.errorCodeField != null && aProcedureDefine.errorCodeField.equals(paramName)) {
						try {
							aContext.setDataValue(paramName, value.toString());
						} catch (EMPException ee) {
							EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "ErrorMsgField[" + aProcedureDefine.errorCodeField + "] not Defined in Context", ee);
							aContext.addDataField(paramName, value.toString());
						}
					} else {
						aContext.setDataValue(paramName, value.toString());
					}
				}
				logBuffer.append(paramName + " = " + value + "\n");
			}
			//获取返回码
			String retCode = null;
			// getIndexOf gives a 1-based position among the outputs. For example, with 2 inputs
			// and the return code as the second output, it is read at index 2 + 2 = 4. With no
			// match the code defaults to "0".
			int retCodeIdx = getIndexOf(results, aProcedureDefine.retCodeName);
			if (retCodeIdx > 0) {
				retCode = call.getString(inParams.size() + retCodeIdx);
			} else {
				retCode = "0";
			}

			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, logBuffer.toString());

			try {
				// Result sets are read only when the code parses to 0; a non-numeric code skips
				// them but is still returned.
				if (Integer.parseInt(retCode) == 0) {
					if (resultSets.size() > 0) {
						// outIdx now points past every output parameter, and the null collection
						// makes processResultSets resolve collection names in the context.
						procedureOp.processResultSets(aContext, null, resultSets, call, outIdx);
					}
				}
			} catch (NumberFormatException nfe) {
				//返回码非数字时不处理结果集,直接返回
			}
			return retCode;
		} catch (SQLException se) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "ProcedureAccessService[" + getName() + "].executeProcedure", se);
			throw new EMPJDBCException("Failed to execute procedure[" + aProcedureDefine.getProcedureName() + "]!", se);
		} catch (EMPJDBCException e) {
			// Rethrown as is, so the generic catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "ProcedureAccessService[" + getName() + "].executeProcedure", e);
			throw new EMPJDBCException("ProcedureAccessService[" + getName() + "].execute", e);
		} finally {
			if (call != null) {
				try {
					// Close errors are swallowed so they cannot replace the returned code or the
					// exception being thrown.
					call.close();
				} catch (Exception e) {
				}
			}
			// Elapsed time covers instantiation, binding, execution and result-set reading.
			long endTime = System.currentTimeMillis() - beginTime;
			accessInfo.endAccess(endTime);
			// The comparison is strict: with the default 1000, a 1000 ms call raises no warning
			// but a 1001 ms call does.
			if (endTime > alarmResponseTime && alarmOpened) {
				StringBuffer buf = new StringBuffer("Warning!!! procedure execute time=" + endTime + " over(>) " + alarmResponseTime);
				buf.append("\nprocedureId=");
				buf.append(aProcedureDefine.getProcedureName());
				try {
					// Notification failures are ignored so monitoring never changes the call's
					// outcome.
					EMPJMXManager.sendLogNotification(this, getName(), "WARNING", buf.toString());
				} catch (Exception jmxEx) {
				}
			}
		}
	}

	/**
	 * 过程执行.
	 *
	 * @param aProcedureDefine 过程定义
	 * @param iCollName        输入IndexedCollection名称
	 * @param isBatch          是否批处理方式调用
	 * @param aContext         上下文
	 * @param connection       数据库连接
	 * @return 返回码
	 * @throws EMPJDBCException EMPJDBCException
	 */
	public String executeProcedure(JDBCProcedureDefine aProcedureDefine, String iCollName, boolean isBatch, Context aContext, Connection connection) throws EMPJDBCException {
		CallableStatement call = null;
		long beginTime = System.currentTimeMillis();
		accessInfo.newAccess();
		try {
			// The element must be an IndexedCollection of KeyedCollections, and an empty one is
			// rejected before anything is executed.
			IndexedCollection iColl = (IndexedCollection) aContext.getDataElement(iCollName);
			if (iColl.size() <= 0) {
				throw new InvalidParamException("No Input values!iColl.size()<=0");
			}

			// One ProcedureOp instance serves every row.
			ProcedureOp procedureOp = (ProcedureOp) Class.forName(opClass).newInstance();
			KeyedCollection kColl;
			// The procedure runs once per row: inputs come from that row's KeyedCollection and
			// outputs are written back into the same row.
			for (int j = 0; j < iColl.size(); j++) {
				kColl = (KeyedCollection) iColl.getElementAt(j);

				String procedureName = aProcedureDefine.getProcedureName();
				List inParams = aProcedureDefine.getInParams();
				List inputValues = new ArrayList();
				String inName, inValue;
				//绑定输入参数
				for (int i = 0; i < inParams.size(); i++) {
					inName = ((SQLParameter) inParams.get(i)).dataName;
					inValue = (String) kColl.getDataValue(inName);
					inputValues.add(inValue);
				}
				List results = aProcedureDefine.getOutParams();
				List resultSets = aProcedureDefine.getResultSets();
				//关闭上一次调用的CallableStatement
				if (call != null) {
					try {
						call.close();
					} catch (Exception e) {
					}
				}
				call = procedureOp.callProc(connection, procedureName, inputValues, inParams, results, resultSets.size());
				call.execute();

				int outIdx = inParams.size() + 1;
				//获取输出参数返回值
				for (int i = 0; i < results.size(); i++) {
					String paramName = ((SQLParameter) results.get(i)).dataName;
					Object value = call.getObject(outIdx++);
					if (value != null) {
						if (aProcedureDefine.errorCodeField != null && aProcedureDefine.errorCodeField.equals(paramName)) {
							try {
								kColl.setDataValue(paramName, value.toString());
							} catch (EMPException ee) {
								EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "ErrorMsgField[" + aProcedureDefine.errorCodeField + "] not Defined in Context", ee);
								kColl.addDataField(paramName, value.toString());
							}
						} else {
							kColl.setDataValue(paramName, value.toString());
						}
					}
				}
				//获取返回码
				String retCode;
				int retCodeIdx = getIndexOf(results, aProcedureDefine.retCodeName);
				if (retCodeIdx > 0) {
					retCode = call.getString(inParams.size() + retCodeIdx);
				} else {
					retCode = "0";
				}
				// Unlike the single-call method, a non-numeric code is not caught here, so it ends
				// in the generic catch as an EMPJDBCException.
				if (Integer.parseInt(retCode) == 0) {
					if (resultSets.size() > 0) {
						procedureOp.processResultSets(null, kColl, resultSets, call, outIdx);
					}
				} else {
					// In batch mode the first non-zero code stops the loop, leaving later rows
					// unexecuted; otherwise the loop moves on to the next row.
					if (isBatch) {
						return retCode;
					}
				}
			}
			// Reached only when no row stopped the loop, so without batch mode the non-zero codes
			// of individual rows are not reported.
			return "0";
		} catch (SQLException se) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "ProcedureAccessService[" + getName() + "].executeProcedure", se);
			throw new EMPJDBCException("Failed to execute procedure[" + aProcedureDefine.getProcedureName() + "]!", se);
		} catch (EMPJDBCException e) {
			throw e;
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "ProcedureAccessService[" + getName() + "].executeProcedure", e);
			throw new EMPJDBCException("ProcedureAccessService[" + getName() + "].execute", e);
		} finally {
			if (call != null) {
				try {
					call.close();
				} catch (Exception e) {
				}
			}
			long endTime = System.currentTimeMillis() - beginTime;
			accessInfo.endAccess(endTime);
			if (endTime > alarmResponseTime && alarmOpened) {
				StringBuffer buf = new StringBuffer("Warning!!! procedure execute time=" + endTime + " over(>) " + alarmResponseTime);
				buf.append("\nprocedureId=");
				buf.append(aProcedureDefine.getProcedureName());
				try {
					EMPJMXManager.sendLogNotification(this, getName(), "WARNING", buf.toString());
				} catch (Exception jmxEx) {
				}
			}
		}
	}

	/**
	 * 设置操作类，根据不同数据库选择不同实现
	 *
	 * @param opClass ProcedureOp实现类
	 */
	public void setOpClass(String opClass) {
		this.opClass = opClass;
	}

	/**
	 * 根据输出参数名称,返回在返回参数列表中的位置
	 *
	 * @param results
	 * @param dataName
	 * @return 返回实际参数列表中的位置
	 */
	private int getIndexOf(List results, String dataName) {
		// A blank name with at least one output means the first output holds the return code. With
		// outputs [RET, MSG] and the name "MSG", the result is 2. A name with no match, or an
		// empty list, gives -1.
		if (results.size() > 0 && (dataName == null || dataName.trim().length() == 0)) {
			return 1;
		}

		SQLParameter param = null;
		for (int i = 0; i < results.size(); i++) {
			param = (SQLParameter) results.get(i);
			if (param.dataName.equals(dataName)) {
				return i + 1;
			}
		}
		return -1;
	}

	public boolean isAlarmOpened() {
		return alarmOpened;
	}

	public void setAlarmOpened(boolean alarmOpened) {
		this.alarmOpened = alarmOpened;
	}

	public int getAlarmResponseTime() {
		return alarmResponseTime;
	}

	public void setAlarmResponseTime(int alarmResponseTime) {
		this.alarmResponseTime = alarmResponseTime;
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}
}
