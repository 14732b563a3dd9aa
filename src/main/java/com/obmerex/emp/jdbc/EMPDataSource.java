/*
 * Fills in the DataSource methods that subclasses have no use for, so a subclass has only to
 * supply the no-argument getConnection.
 */
package com.obmerex.emp.jdbc;

import com.obmerex.emp.service.EMPService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * 数据源服务: a DataSource that is configured as an EMP service.
 */
public abstract class EMPDataSource extends EMPService implements DataSource {

	public abstract Connection getConnection() throws SQLException;

	/**
	 * The user name and password given here are ignored; the result is whatever getConnection()
	 * returns.
	 */
	public Connection getConnection(String userName, String password) throws SQLException {
		return getConnection();
	}

	/**
	 * No log writer or login timeout is kept: the setters drop their values and the getters return
	 * null and 0.
	 */
	public PrintWriter getLogWriter() {
		return null;
	}

	public void setLogWriter(PrintWriter out) {
	}

	public int getLoginTimeout() {
		return 0;
	}

	public void setLoginTimeout(int seconds) {
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Only this object can be unwrapped, and only as a type it is an instance of.
	 */
	public Object unwrap(Class iface) throws SQLException {
		if (iface.isInstance(this)) {
			return this;
		}
		throw new SQLException(getClass().getName() + " is not a " + iface.getName());
	}

	public boolean isWrapperFor(Class iface) {
		return iface.isInstance(this);
	}
}
