package com.obmerex.emp.jdbc;

import com.obmerex.emp.transaction.TransactionSynchronizer;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Hands out connections: while the thread has a transaction, the one connection bound to it for
 * that data source, else a connection of its own.
 */
public class ConnectionManager {

	public static Connection getConnection(DataSource dataSource) throws EMPJDBCException {
		try {
			if (!TransactionSynchronizer.isHaveTransaction()) {
				return dataSource.getConnection();
			}
			ConnectionHolder holder = TransactionSynchronizer.getConnectionResource(dataSource);
			if (holder == null) {
				holder = new ConnectionHolder(dataSource.getConnection());
				TransactionSynchronizer.bindConnectionResource(dataSource, holder);
			}
			return holder.getConnection();
		} catch (SQLException e) {
			throw new EMPJDBCException("Failed to get connection from DataSource!", e);
		}
	}

	/**
	 * A transaction's connection stays open until the transaction ends; any other is closed.
	 */
	public static void releaseConnection(DataSource dataSource, Connection connection) {
		ConnectionHolder holder = TransactionSynchronizer.getConnectionResource(dataSource);
		if (holder != null && holder.getConnection() == connection) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
		}
	}
}
