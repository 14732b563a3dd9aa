package com.obmerex.emp.jdbc.procedure;

import com.obmerex.emp.jdbc.sql.SQLParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果集定义: the IndexedCollection that one result set of a procedure fills, column j into the
 * data of the j-th parameter.
 */
public class ResultSetDefine {

	private String iCollName;

	private boolean isAppend;

	private List parameters = new ArrayList();

	public String getICollName() {
		return iCollName;
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	/**
	 * @return false when the collection is emptied before the rows are added
	 */
	public boolean getIsAppend() {
		return isAppend;
	}

	public void setIsAppend(boolean isAppend) {
		this.isAppend = isAppend;
	}

	public List getParameters() {
		return parameters;
	}

	public void addSQLParameter(SQLParameter parameter) {
		parameters.add(parameter);
	}
}
