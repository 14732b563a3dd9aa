/*
 * Builds a JDBC call escape with one placeholder per input and output parameter, binds the inputs
 * and registers the outputs. After the statement has run, it walks the result sets in order,
 * copying each into the indexed collection named by the matching ResultSetDefine. Update counts
 * between result sets are skipped, and the loop ends when the results run out or every defined
 * result set has been read.
 */
package com.obmerex.emp.jdbc.procedure;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.sql.SQLParameter;
import com.obmerex.emp.log.EMPLog;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * DB2数据库Procedure[存储过程]调用实现类
 * ProcedureOpForDB2.java
 *
 */
public class ProcedureOpForDB2 implements ProcedureOp {

	@Override
	public CallableStatement callProc(Connection aConnection, String aProcName, List aInValues, List aInParams, List aResults, int aResultSetCnt) throws EMPJDBCException {
		CallableStatement call = null;
		try {
			// With 2 inputs and 1 output this gives "{ call P (?, ?, ?, ", and the trailing comma
			// is blanked below. With no parameters, " (" ends the buffer, so the result is "{ call
			// P () }".
			StringBuffer param = new StringBuffer("{ call " + aProcName + " (");
			for (int i = 0; i < aInParams.size(); i++) {
				param = param.append("?, ");
			}

			for (int i = 0; i < aResults.size(); i++) {
				param = param.append("?, ");
			}

			int len = param.length();
			if (param.charAt(len - 2) == ',') {
				param.setCharAt(len - 2, ' ');
			}
			call = aConnection.prepareCall(param.append(") }").toString());

			int outIdx = aInParams.size() + 1;
			SQLParameter aParam;
			String aValue;
			for (int i = 0; i < aInParams.size(); i++) {
				aValue = (String) aInValues.get(i);
				aParam = (SQLParameter) aInParams.get(i);
				if (aValue != null) {
					// Non-null values are trimmed and bound as strings, while nulls are bound with
					// the parameter's declared SQL type.
					call.setObject(i + 1, aValue.trim());
				} else {
					call.setNull(i + 1, aParam.dataType);
				}
			}

			for (int i = 0; i < aResults.size(); i++) {
				// Outputs are registered right after the inputs, matching the indexes
				// ProcedureAccessService reads them from.
				call.registerOutParameter(outIdx++, ((SQLParameter) aResults.get(i)).dataType);
			}
			return call;
		} catch (SQLException se) {
			if (call != null) {
				try {
					call.close();
				} catch (Exception e) {
				}
			}
			// The partly built statement is closed before the exception is wrapped.
			throw new EMPJDBCException("Failed to creat CallableStatement:" + call, se);
		}
	}

	@Override
	public void processResultSets(Context aContext, KeyedCollection kInColl, List aResultSets, CallableStatement aCall, int outIdx) throws EMPJDBCException {
		StringBuffer logBuffer = new StringBuffer();
		boolean isAppend;
		List resultSetParams;
		IndexedCollection iColl;
		KeyedCollection kColl;
		String dataName;
		ResultSetDefine resultSetDefine;
		// Counts the result sets consumed so far and indexes aResultSets.
		int i = 0;
		ResultSet rset = null;
		try {
			while (true) {
				try {
					rset = aCall.getResultSet();
					if (rset != null) {
						// Result sets beyond those defined end the loop unread.
						if (i == aResultSets.size()) {
							break;
						}

						logBuffer.append("Procedure's ResultSets[" + i + "]:" + "\n");
						resultSetDefine = (ResultSetDefine) aResultSets.get(i);
						String iCollName = resultSetDefine.getICollName();
						isAppend = resultSetDefine.getIsAppend();
						resultSetParams = resultSetDefine.getParameters();
						if (aContext != null) {
							iColl = (IndexedCollection) aContext.getDataElement(iCollName);
						} else {
							iColl = (IndexedCollection) kInColl.getDataElement(iCollName);
						}
						// Each new row is cloned from the previous kColl, starting from the
						// element returned here.
						kColl = (KeyedCollection) iColl.getDataElement();
						// In replace mode the collection is cleared. Rows are then written into
						// existing positions while any remain, and otherwise cloned and appended.
						if (!isAppend) {
							iColl.removeAll();
						}

						int idx = 0;
						while (rset.next()) {
							if (isAppend == false && idx < iColl.size()) {
								kColl = (KeyedCollection) iColl.getElementAt(idx);
							} else {
								kColl = (KeyedCollection) kColl.clone();
								iColl.addDataElement(kColl);
							}

							// Columns are read by position, so the j-th parameter takes column j
							// and the definition order must match the column order. Strings are
							// trimmed and nulls are kept.
							for (int j = 1; j <= resultSetParams.size(); j++) {
								dataName = ((SQLParameter) resultSetParams.get(j - 1)).dataName;
								String value = rset.getString(j);
								if (value != null) {
									value = value.trim();
								}
								kColl.setDataValue(dataName, value);
							}
							idx++;
						}
						logBuffer.append(iColl.toString() + "\n");
						rset.close();
						i++;
					} else if (aCall.getUpdateCount() < 0) {
						break;
					}
					// Moves on to the next result, which under default JDBC behaviour closes the
					// current result set.
					aCall.getMoreResults();
					if (i >= aResultSets.size()) {
						break;
					}
				} catch (SQLException e) {
					// Advances and closes the current result set before wrapping, so the cursor is
					// released.
					try {
						aCall.getMoreResults();
						if (rset != null) {
							rset.close();
						}
					} catch (Exception ee) {
					}
					throw new EMPJDBCException("Failed to process ResultSet!", e);
				} catch (EMPException e) {
					throw new EMPJDBCException("Failed to process ResultSet!", e);
				}
			}

			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, logBuffer.toString());
		} finally {
			try {
				// Runs on every exit path, and any errors from the extra advance or close are
				// ignored.
				aCall.getMoreResults();
				if (rset != null) {
					rset.close();
				}
			} catch (Exception ee) {
			}
		}
	}
}
