package com.obmerex.emp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Holds the connection a transaction uses, with auto-commit off until it is released.
 */
public class ConnectionHolder {

	private Connection connection;

	private boolean autoCommit;

	public ConnectionHolder(Connection connection) throws SQLException {
		this.connection = connection;
		autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
	}

	public Connection getConnection() {
		return connection;
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	/**
	 * Gives the connection its auto-commit back and closes it.
	 */
	public void releaseConnection() {
		try {
			connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
		}
		try {
			connection.close();
		} catch (SQLException e) {
		}
	}
}
