/*
 * Takes its settings through the four setters before use; getConnection loads the named driver
 * class, then asks DriverManager with the URL and credentials.
 */
package com.obmerex.emp.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A data source that opens a new connection through the JDBC driver on each call.
 */
public class JDBCDriverDataSource extends EMPDataSource {

	private String driverName;

	private String dbURL;

	private String userName;

	private String password;

	public Connection getConnection() throws SQLException {
		// With no driverName, DriverManager must already know a driver for dbURL, for example one
		// registered through the service loader.
		if (driverName != null) {
			try {
				Class.forName(driverName);
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver [" + driverName + "] not found!", e);
			}
		}
		return DriverManager.getConnection(dbURL, userName, password);
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
