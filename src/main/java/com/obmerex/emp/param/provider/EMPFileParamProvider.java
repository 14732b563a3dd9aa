/*
 * Holds system parameters defined in a settings collection in an in-memory list. initParamCache
 * copies each field under paramDefines into a ParamItemWrapper. After that, getValue and getParam
 * scan the list, and updateValue changes only the cached entry, never the settings source.
 */
package com.obmerex.emp.param.provider;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;

import java.util.ArrayList;

/**
 * 
 * 通过设置文件设置系统参数提供者。 通过系统设置文件，进行系统参数的获取、更新。
 * 
 * 
 */
public class EMPFileParamProvider extends EMPParamProvider {

	private ArrayList paramCache = null;

	/**
	 * 
	 * 获取资源类型。
	 * 
	 */
	public String getResourceType() {
		return EMPParamProvider.FILE_RESOURCETYPE;
	}

	/**
	 * 
	 * 从缓存中获取获取参数值。 参数：paramId 参数ID 返回：返回指定paramId对应的参数值。
	 * 
	 */
	public Object getValue(String paramId) {

		// A null cached value falls back to the default; an unknown ID gives null.
		ParamItemWrapper paramDefine = getParam(paramId);

		return paramDefine == null ? null
				: (paramDefine.value != null ? paramDefine.value
						: paramDefine.defaultValue);
	}

	/**
	 * 
	 * 根据参数ID,更新缓存中的参数对应值。 该操作只修改了缓存中的参数值。 参数：paramId 参数ID，value
	 * 参数值 该操作只修改了缓存中的参数值。
	 * 
	 */
	public void updateValue(String paramId, Object value) throws EMPException {
		// The parameter must already be cached; the change lasts only as long as this instance.
		ParamItemWrapper param = this.getParam(paramId);
		param.value = value;
	}

	public void addParam(ParamItemWrapper param) {
		if (paramCache == null)
			paramCache = new ArrayList();
		paramCache.add(param);
	}

	public ParamItemWrapper getParam(String paramId) {
		if (paramCache != null) {
			for (int i = 0; i < paramCache.size(); i++) {
				ParamItemWrapper param = (ParamItemWrapper) paramCache.get(i);
				if (paramId.equals(param.paramId))
					return param;
			}
			return null;
		}
		return null;

	}

	/**
	 * 
	 * 根据设置文件，初始化参数缓存的信息。 参数：obj 包含参数配置信息的对象。 抛出异常：EMPException
	 * 
	 */
	public void initParamCache(Object obj) throws EMPException {
		KeyedCollection providerDefineKColl = (KeyedCollection) obj;

		if (providerDefineKColl != null) {
			KeyedCollection paramKColl = (KeyedCollection) providerDefineKColl
					.getDataElement("paramDefines");
			for (int i = 0; i < paramKColl.size(); i++) {
				DataField field = (DataField) paramKColl.getDataElement(i);

				ParamItemWrapper param = new ParamItemWrapper();
				// The field name becomes the ID and its description the display name; values are
				// taken untrimmed, unlike the table-based provider, and every child must be a
				// DataField.
				param.paramId = field.getName();
				param.paramName = field.getDescription();
				param.defaultValue = (String) field.getDefaultValue();
				param.value = (String) field.getValue();
				this.addParam(param);
			}
		}
	}
}
