package com.obmerex.emp.dbmodel.service.pkgenerator;

import com.obmerex.emp.jdbc.EMPJDBCException;

/**
 * 主键生成器: makes the value of a primary key that an insert leaves empty.
 */
public abstract class AbstractPkGenerator {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param arg what the generator may need; the DAO passes null
	 * @return a new key
	 */
	public abstract String generatePkValue(Object arg) throws EMPJDBCException;
}
