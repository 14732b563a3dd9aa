/*
 * Holds only static final strings in three groups: the component names that EMPLog.log files
 * messages under, the keys for objects kept in request, session and model scopes, and names used
 * in the configuration.
 */
package com.obmerex.emp.core;

/**
 * EMP 的常量: 日志组件名, 请求/会话/模型中的属性名, 配置中的名称
 */
public class EMPConstance {

	/* 日志组件名, EMPLog.log 的第一个参数 */
	public static final String EMP_CORE = "EMP.core";
	/**
	 * GeneralComponentParser logs under this name both when looking up an element's class throws
	 * and when no class is found for the element.
	 */
	public static final String EMP_COMP_FACTORY = "EMP.componentFactory";
	public static final String EMP_FLOW = "EMP.flow";
	public static final String EMP_FORMULA = "EMP.formula";
	public static final String EMP_FORMAT = "EMP.format";
	public static final String EMP_JDBC = "EMP.jdbc";
	public static final String EMP_COMM = "EMP.comm";
	public static final String EMP_TCPIP = "EMP.tcpip";
	public static final String EMP_HTTPACCESS = "EMP.httpAccess";
	public static final String EMP_WEBSERVICE = "EMP.webService";
	public static final String EMP_MVC = "EMP.mvc";
	public static final String EMP_PORTAL_MVC = "EMP.portalMvc";
	public static final String EMP_TAGLIB = "EMP.taglib";
	public static final String EMP_SESSION = "EMP.session";
	public static final String EMP_TASKINFO = "EMP.taskInfo";
	public static final String EMP_DYN_PASSWORD = "EMP.dynPassword";
	public static final String EMP_SCHEDULE = "EMP.schedule";
	public static final String EMP_JMX = "EMP.jmx";
	public static final String EMP_SEARCH = "EMP.search";
	/**
	 * All the log component names share the EMP. prefix and differ after it, so each one names a
	 * separate component to EMPLog.
	 */
	public static final String EMP_TIME_CONSUMING = "EMP.timeConsuming";

	/* 请求、会话、模型中的属性名 */
	public static final String ATTR_CONTEXT = "EMP_CONTEXT";
	/**
	 * Every key in this group starts with EMP_, which keeps these keys apart from other attributes
	 * in the same scope; a new key should keep that prefix and have a value unlike all the others,
	 * or it would overwrite their entry.
	 */
	public static final String ATTR_OPCONTEXT = "EMP_OPCONTEXT";
	public static final String ATTR_SESSION = "EMP_SESSION";
	public static final String ATTR_SESSION_MGR = "EMP_SESSION_MGR";
	public static final String ATTR_ACTIONID = "EMP_ACTIONID";
	public static final String ATTR_EXCEPTION = "EMP_EXCEPTION";
	public static final String ATTR_EXE_RESULT = "EMP_EXE_RESULT";
	public static final String ATTR_FLOW_RETVALUE = "EMP_FLOW_RETVALUE";
	public static final String ATTR_DATA_TYPE = "EMP_DATA_TYPE";
	public static final String ATTR_RESOURCE = "EMP_RESOURCE";
	public static final String ATTR_LOCALE = "EMP_LOCALE";
	public static final String ATTR_ROOTPATH = "EMP_ROOTPATH";
	public static final String ATTR_DPID = "EMP_DPID";
	public static final String ATTR_DPID_MAP = "EMP_DPID_MAP";
	public static final String ATTR_DYN_PASS_ORDER = "EMP_DYN_PASS_ORDER";
	public static final String ATTR_VERIFY_PIN = "EMP_VERIFY_PIN";
	public static final String ATTR_PORTLET_RESPONSE = "EMP_PORTLET_RESPONSE";
	public static final String ATTR_CONTENT_DIVID = "EMP_CONTENT_DIVID";
	public static final String ATTR_QUERY_HITS = "EMP_QUERY_HITS";
	/** Quartz JobDataMap 中调度任务对象的键 */
	public static final String ATTR_JOB_OBJ = "EMP_JOB_OBJ";

	/** 存放各数据域错误信息的 KeyedCollection 的名称, 读作 ERROR_MSG_KCOLL + "." + 域名 */
	public static final String ERROR_MSG_KCOLL = "errorMsgKColl";
	/** Context 中事务管理服务的名称 */
	public static final String TRX_SVC_NAME = "transactionManager";
	/** 存放 HttpServletRequest 的数据域名称 */
	public static final String SERVLET_REQUEST = "servletRequest";
	/** 配置根路径的 servlet 初始参数名 */
	public static final String SETTINGS_ROOT = "settingsRoot";
	/** 可选的 bean 方法名, 以 Map 接收 XML 元素的全部属性 */
	public static final String SET_ATTR_METHOD = "setAttributes";
	/** context 元素中服务引用 (refId, alias)、数据引用 (refId) 和格式引用 (refId) 的标签名 */
	public static final String TAG_REF_SVC = "refService";
	public static final String TAG_REF_DATA = "refData";
	public static final String TAG_REF_FMT = "refFormat";
}
