/*
 * Loads system parameters from the EMP_SRVPARAMS table into an in-memory list and answers reads
 * from that list. initParamCache must run first. It builds a JNDI or JDBC data source from the
 * provider settings, then reads every row of the table into ParamItemWrapper entries. getValue and
 * getParam only scan the cached list, while updateValue writes the new value to the table and then
 * to the cached entry. Connections are taken and returned through ConnectionManager using the data
 * source held in the dataSource field.
 */
package com.obmerex.emp.param.provider;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.ConnectionManager;
import com.obmerex.emp.jdbc.EMPDataSource;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.jdbc.JDBCDriverDataSource;
import com.obmerex.emp.jdbc.JNDIDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * 
 * EMP 基于EMP参数数据表的系统参数提供者。 通过读取系统参数数据表，进行系统参数的获取、更新。
 * 
 * 
 */
public class EMPDataBaseParamProvider extends EMPParamProvider {

	/**
	 * Created lazily by addParam; until the first row is cached it stays null, and getParam then
	 * treats the provider as having no parameters.
	 */
	private ArrayList paramCache = null;
	/**
	 * Set by initParamCache; while it is null, updateValue does nothing and the connection helpers
	 * throw.
	 */
	private EMPDataSource dataSource = null;

	public EMPDataBaseParamProvider() {
		super();
	}

	public String getResourceType() {
		return EMPParamProvider.DB_RESOURCETYPE;
	}

	private Connection getConnection() throws EMPException {

		if (dataSource == null) {
			throw new EMPException(
					"DataSource not defined in the settings.xml");
		}
		try {
			return ConnectionManager.getConnection(dataSource);
		} catch (EMPJDBCException je) {
			// JDBC failures keep their own type; any other failure is wrapped in EMPException.
			throw je;
		} catch (Exception e) {
			throw new EMPException(e);
		}
	}

	private void releaseConnection(Connection connection) throws EMPException {
		if (dataSource == null) {
			throw new EMPException(
					"DataSource not defined in the settings.xml");
		}
		// A null connection, as left by a failed getConnection, is simply not released.
		if (connection != null) {
			ConnectionManager.releaseConnection(dataSource, connection);
		}
	}

	/**
	 * 
	 * 从缓存中获取获取参数值。 参数：paramId 参数ID 返回：返回指定paramId对应的参数值。
	 * 
	 */
	public Object getValue(String paramId) {
		// Only a null value falls back to the default; a parameter absent from the cache yields
		// null.
		ParamItemWrapper param = getParam(paramId);
		return param == null ? null
				: (param.value != null ? param.value : param.defaultValue);
	}

	/**
	 * 
	 * 根据参数ID,更新数据库中的参数对应值。 该操作既修改了数据库中的参数值，也修改了缓存中的参数值。 参数：paramId
	 * 参数ID，value 参数值 抛出异常：EMPException
	 * 
	 */
	public void updateValue(String paramId, Object value) throws EMPException {

		String updateStr = "update EMP_SRVPARAMS set VALUE=? where PARAM_ID=?";
		// The table stores the text form, while the cache below keeps the original object, so
		// getValue returns what was passed in.
		String valueStr = value.toString();

		if (dataSource != null) {
			Connection connection = null;
			PreparedStatement statement = null;
			try {
				connection = this.getConnection();
				statement = connection.prepareStatement(updateStr);
				statement.setString(1, valueStr);
				statement.setString(2, paramId);
				statement.executeUpdate();
				connection.commit();
				// The cache is changed only after the commit succeeds, so a failed update leaves
				// the cached value as it was.
				ParamItemWrapper param = this.getParam(paramId);
				param.value = value;
			} catch (Exception e) {
				throw new EMPException("update the param value is failed:"
						+ e.toString());
			} finally {
				if (statement != null) {
					try {
						statement.close();
					} catch (Exception e2) {
					}
				}
				// On the failure path this undoes the uncommitted update; errors from rollback are
				// ignored so the connection is still released.
				if (connection != null) {
					try {
						connection.rollback();
					} catch (Exception e1) {
					}
					this.releaseConnection(connection);
				}
			}
		}
	}

	public void addParam(ParamItemWrapper param) {
		if (paramCache == null)
			paramCache = new ArrayList();
		// Entries are appended without checking for duplicates; getParam then returns the earliest
		// one with a matching ID.
		paramCache.add(param);
	}

	public ParamItemWrapper getParam(String paramId) {
		if (paramCache != null) {
			for (int i = 0; i < paramCache.size(); i++) {
				ParamItemWrapper param = (ParamItemWrapper) paramCache.get(i);
				// paramId must not be null; the comparison is exact and case-sensitive, applied to
				// IDs that were trimmed at load time.
				if (paramId.equals(param.paramId))
					return param;
			}
			return null;
		}
		return null;

	}

	/**
	 * 
	 * 根据参数表，初始化参数缓存的信息。 参数：obj 包含参数配置信息的对象。 抛出异常：EMPException
	 * 
	 */
	public void initParamCache(Object obj) throws EMPException {
		KeyedCollection providerDefineKColl = (KeyedCollection) obj;

		// sourceType must be present; only "jndi" or "jdbc", in any case, creates a data source,
		// and any other value loads nothing unless a data source was set before.
		String sourceType = (String) providerDefineKColl.getDataValue("sourceType");
		String sourceName = (String) providerDefineKColl.getDataValue("sourceName");

		if (sourceType.equalsIgnoreCase("jndi")) { // 以jndi的方式获取数据源
			JNDIDataSource newDataSource = new JNDIDataSource();
			newDataSource.setId(sourceName);
			String jndiName = (String) providerDefineKColl.getDataValue("jndiName");
			newDataSource.setJndiName(jndiName);
			this.dataSource = newDataSource;

		} else if (sourceType.equalsIgnoreCase("jdbc")) { // 以JDBC的方式获取数据源
			JDBCDriverDataSource newDataSource = new JDBCDriverDataSource();
			newDataSource.setId(sourceName);
			// 数据库驱动名称
			String driverName = (String) providerDefineKColl.getDataValue("driverName");
			// 数据库连接
			String dbURL = (String) providerDefineKColl.getDataValue("dbURL");
			// 数据库用户名
			String userName = (String) providerDefineKColl.getDataValue("userName");
			// 数据库密码
			String password = (String) providerDefineKColl.getDataValue("password");
			// 数据库连接URL
			newDataSource.setDbURL(dbURL);
			// 数据库驱动名称
			newDataSource.setDriverName(driverName);
			// 数据库用户名
			newDataSource.setUserName(userName);
			// 数据库密码
			newDataSource.setPassword(password);
			dataSource = newDataSource;
		}

		if (dataSource != null) {
			String sqlStr = "select PARAM_ID,PARAM_NAME,DEFAULT_VALUE,VALUE from EMP_SRVPARAMS";
			Connection connection = null;
			Statement statement = null;
			ResultSet results = null;

			try {
				connection = this.getConnection();
				statement = connection.createStatement();
				results = statement.executeQuery(sqlStr);
				// Each call appends every table row to the cache, so calling it twice doubles each
				// entry.
				while (results.next()) {
					ParamItemWrapper param = new ParamItemWrapper();

					param.paramId = results.getString("PARAM_ID");
					param.paramName = results.getString("PARAM_NAME");
					param.defaultValue = results.getString("DEFAULT_VALUE");
					param.value = results.getString("VALUE");

					// Trim all param value no matter what sort of value it is.
					param.paramId = param.paramId == null ? null : param.paramId.trim();
					param.paramName = param.paramName == null ? null : param.paramName.trim();
					// Padding is removed from every column, so a stored value of " 30 " is cached
					// as "30".
					param.defaultValue = param.defaultValue == null ? null : ((String) param.defaultValue).trim();
					param.value = param.value == null ? null : ((String) param.value).trim();

					this.addParam(param);
				}
			} catch (Exception e) {
				// Any SQL or mapping failure is reported as one EMPException; rows read before the
				// failure stay cached.
				throw new EMPException("init the paramProvider cache is failed:" + e.toString());
			} finally {
				if (results != null) {
					try {
						results.close();
					} catch (Exception e1) {
					}
				}
				if (statement != null) {
					try {
						statement.close();
					} catch (Exception e2) {
					}
				}
				if (connection != null) {
					this.releaseConnection(connection);
				}
			}
		}
	}
}
