/*
 * Writes and reads one binary column through JDBC on a connection owned by the caller, building
 * SQL from a table name, a column name and an optional raw condition clause. updateBlob streams
 * bytes into the column through a prepared statement; queryBlob copies the first matching row's
 * BLOB into memory and returns it as a stream. Both close their statement but leave the connection
 * open. main runs the round trip once: it stores a file's bytes, reads them back and prints them.
 */
package com.obmerex.emp.dbmodel.service;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableBlobOpService extends EMPService {

	/**
	 * condition is appended verbatim after the SET clause, so it carries its own WHERE, e.g.
	 * "WHERE IDX='1'"; a null or blank condition updates every row. Returns the driver's update
	 * count, and any failure is logged and rethrown as EMPJDBCException.
	 */
	public int updateBlob(String table, String column, String condition, InputStream inStream, int streamlength, Connection con) throws EMPJDBCException {
		PreparedStatement state = null;
		int result;
		try {
			StringBuffer strSQLBuf = new StringBuffer("UPDATE " + table);
			strSQLBuf.append(" SET " + column + " = ? ");
			if (condition != null && condition.trim().length() > 0) {
				strSQLBuf.append(condition);
			}
			state = con.prepareStatement(strSQLBuf.toString());
			// streamlength tells the driver how many bytes to take from inStream; the stream
			// itself is left open for the caller.
			state.setBinaryStream(1, inStream, streamlength);
			result = state.executeUpdate();
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, result + " BLOB in table[] has been UPDATE.");
			// The finally block closes it again, which JDBC treats as a no-op on a closed
			// statement.
			state.close();
		} catch (SQLException se) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to UPDATE BLOB in table[] due to SQLException !", se);
			throw new EMPJDBCException("Failed to UPDATE BLOB in table[] due to SQLException !", se);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to UPDATE BLOB in table[] !", e);
			throw new EMPJDBCException("Failed to UPDATE BLOB in table[] !", e);
		} finally {
			if (state != null) {
				try {
					state.close();
				} catch (SQLException e) {
				}
			}
		}
		return result;
	}

	/**
	 * As in updateBlob, condition must include its own WHERE. Only the first row is read and the
	 * result is null when no row matches; a SQL NULL value makes getBlob return null, which
	 * surfaces as the wrapped generic failure.
	 */
	public InputStream queryBlob(String table, String column, String condition, Connection con) throws EMPJDBCException {
		Statement state = null;
		InputStream in;
		try {
			StringBuffer strSQLBuf = new StringBuffer("SELECT " + column);
			strSQLBuf.append(" FROM " + table + " ");
			if (condition != null && condition.trim().length() > 0) {
				strSQLBuf.append(condition);
			}
			state = con.createStatement();
			ResultSet rs = state.executeQuery(strSQLBuf.toString());
			in = null;
			if (rs.next()) {
				Blob blob = rs.getBlob(1);
				in = new ByteArrayInputStream(blob.getBytes(1, (int) blob.length()));
			}
			rs.close();
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.DEBUG, 0, "A BLOB in table[] has been SELECT.");
			state.close();
		} catch (SQLException se) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT BLOB in table[] due to SQLException !", se);
			throw new EMPJDBCException("Failed to SELECT BLOB in table[] due to SQLException !", se);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_JDBC, EMPLog.ERROR, 0, "Failed to SELECT BLOB in table[] !", e);
			throw new EMPJDBCException("Failed to SELECT BLOB in table[] !", e);
		} finally {
			if (state != null) {
				try {
					state.close();
				} catch (SQLException e) {
				}
			}
		}
		return in;
	}

	public static void main(String[] args) {
		try {
			Class.forName("com.ibm.db2.jcc.DB2Driver");
			Connection con = DriverManager.getConnection("jdbc:db2://203.0.113.10:50000/EBank", "administrator", "<DB_PASSWORD>");
			File aFile = new File("C:\\rules\\yujing\\RuleTest.rule");
			FileInputStream fStream = new FileInputStream(aFile);
			// setBinaryStream takes an int length, so the file size is narrowed to int.
			int length = (int) aFile.length();
			TableBlobOpService svc = new TableBlobOpService();
			svc.updateBlob("BLOBTEST", "OBJECT", "WHERE IDX='1234567890'", fStream, length, con);
			fStream.close();

			InputStream in = svc.queryBlob("BLOBTEST", "OBJECT", "WHERE IDX='1234567890'", con);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while (true) {
				// read() returns -1 at end of stream, which ends the copy loop.
				b = in.read();
				if (b == -1) {
					break;
				}
				out.write(b);
			}
			// The stored bytes are decoded as UTF-8 for printing, whatever encoding the file used.
			System.out.println(out.toString("utf-8"));
			in.close();
			out.close();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
