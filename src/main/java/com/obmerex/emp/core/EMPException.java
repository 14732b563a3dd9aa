package com.obmerex.emp.core;

/**
 * EMP 的受检异常基类: 流程、服务、数据与配置的错误都以它或它的子类报告
 */
public class EMPException extends Exception {

	public EMPException() {
		super();
	}

	public EMPException(String msg) {
		super(msg);
	}

	/**
	 * The message is the cause's own message.
	 */
	public EMPException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public EMPException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
