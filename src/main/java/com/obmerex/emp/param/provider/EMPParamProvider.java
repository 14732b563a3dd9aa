/*
 * Serves as the base for parameter providers and as a container that picks one. initialize reads
 * the paramProvider settings and, by providerType, builds either a table-backed or a
 * settings-backed provider and loads its cache. Callers then reach parameters through
 * getParamProvider, since this class's own getValue always returns null and its updateValue does
 * nothing.
 */
package com.obmerex.emp.param.provider;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;

/**
 * 
 * 系统参数提供者的基类。 EMP 系统参数的根据参数ID获取相应的值，并且能够更新系统参数的值。
 * 
 * 
 */
public class EMPParamProvider implements ParamProvider {

	public static final String DB_RESOURCETYPE = "DB";

	public static final String FILE_RESOURCETYPE = "FILE";

	public static final String DEFAULT_RESOURCETYPE = "SELF";

	private EMPParamProvider paramProvider = null;

	private KeyedCollection providerKColl = null;

	private String defineFileName = null;

	/**
	 * 
	 * 获取资源类型。
	 * 
	 */
	public String getResourceType() {
		return EMPParamProvider.DEFAULT_RESOURCETYPE;
	}

	/**
	 * 
	 * 根据配置信息初始化提供者容器。 参数：kcoll 包含配置信息的对象。
	 * 
	 */
	public void initialize(KeyedCollection kcoll) throws EMPException {
		providerKColl = kcoll;

		if (null != providerKColl) {

			KeyedCollection paramProviderKColl = (KeyedCollection) providerKColl
					.getDataElement("paramProvider");
			if (null != paramProviderKColl) {
				if (null != paramProviderKColl) {

					String providerType = (String) paramProviderKColl.getDataValue("providerType");

					// Matching is case-insensitive; an unknown or absent type leaves no provider,
					// so getParamProvider returns null.
					if (EMPParamProvider.DB_RESOURCETYPE.equalsIgnoreCase(providerType)) {
						EMPDataBaseParamProvider dbParamProvider = new EMPDataBaseParamProvider();
						// The table provider receives only the paramProvider block, where its data
						// source settings live.
						dbParamProvider.initParamCache(paramProviderKColl);
						this.paramProvider = dbParamProvider;
					} else if (EMPParamProvider.FILE_RESOURCETYPE
							.equalsIgnoreCase(providerType)) {
						EMPFileParamProvider fileProvider = new EMPFileParamProvider();
						// The settings provider receives the whole collection, because it looks
						// for paramDefines at the top level.
						fileProvider.initParamCache(providerKColl);
						this.paramProvider = fileProvider;
					}

				}
			}
		}
	}

	public String getDefineFileName() {
		return this.defineFileName;
	}

	public void setDefineFileName(String fileName) {
		this.defineFileName = fileName;
	}

	public ParamProvider getParamProvider() {
		return this.paramProvider;
	}

	public void initParamCache(Object obj) throws EMPException {
	}

	/**
	 * 
	 * 根据参数ID,获取配置信息中该参数ID的值。 参数：param 参数ID 返回：返回与paramId相对应的参数值。
	 * 
	 */
	public Object getValue(String param) {
		return null;
	}

	public void updateValue(String param, Object value) throws EMPException {

	}

}
