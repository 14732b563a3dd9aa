package com.obmerex.emp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A data source that hands on to the DataSource bound in JNDI under jndiName.
 */
public class JNDIDataSource extends EMPDataSource {

	private String jndiName;

	public Connection getConnection() throws SQLException {
		try {
			return ((DataSource) new InitialContext().lookup(jndiName)).getConnection();
		} catch (NamingException e) {
			throw new SQLException("DataSource [" + jndiName + "] not found in JNDI!", e);
		}
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}
}
