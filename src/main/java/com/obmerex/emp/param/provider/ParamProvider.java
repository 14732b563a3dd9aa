package com.obmerex.emp.param.provider;

import com.obmerex.emp.core.EMPException;

/**
 * 
 * 
 * 系统参数提供者的接口。 EMP 系统参数的根据参数ID获取相应的值，并且能够更新系统参数的值。
 * 
 * 
 */
public interface ParamProvider {

	/**
	 * 
	 * 获取资源类型。
	 * 
	 */
	public abstract String getResourceType();

	/**
	 * 
	 * 根据参数ID,获取系统参数值。 参数：param 参数ID
	 *  返回：返回指定paramId对应的参数值。 参数值可能为String,Collection,Object.
	 * 
	 */
	public abstract Object getValue(String param);

	/**
	 * 
	 * 初始化数据源中的参数信息。 参数：obj 包含有参数配置信息的对象。 抛出异常：EMPException
	 * 
	 */
	public abstract void initParamCache(Object obj) throws EMPException;

	/**
	 * 
	 * 根据参数ID,更新数据源中的参数对应值。 参数：param
	 * 参数ID，value 参数值 抛出异常：EMPException
	 * 
	 */
	public abstract void updateValue(String param, Object value)
			throws EMPException;

}
