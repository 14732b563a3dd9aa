package com.obmerex.emp.jdbc.procedure;

import com.obmerex.emp.jdbc.sql.SQLParameterCollection;
import com.obmerex.emp.service.EMPService;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储过程定义服务: the procedure's name, its IN parameters, its OUT parameters (which follow the
 * inputs in the call), and the result sets it returns, in order.
 */
public class JDBCProcedureDefine extends EMPService {

	/**
	 * the output that the procedure's error code is written to; added to the context if missing
	 */
	public String errorCodeField;

	/**
	 * the output holding the return code; blank means the first output
	 */
	public String retCodeName;

	private String procedureName;

	private List inParams = new SQLParameterCollection();

	private List outParams = new SQLParameterCollection();

	private List resultSets = new ArrayList();

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public List getInParams() {
		return inParams;
	}

	public void setInput(SQLParameterCollection col) {
		inParams = col;
	}

	public List getOutParams() {
		return outParams;
	}

	public void setOutput(SQLParameterCollection col) {
		outParams = col;
	}

	public List getResultSets() {
		return resultSets;
	}

	public void addResultSetDefine(ResultSetDefine resultSet) {
		resultSets.add(resultSet);
	}

	public void setErrorCodeField(String errorCodeField) {
		this.errorCodeField = errorCodeField;
	}

	public void setRetCodeName(String retCodeName) {
		this.retCodeName = retCodeName;
	}
}
