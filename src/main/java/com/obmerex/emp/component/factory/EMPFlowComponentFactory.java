package com.obmerex.emp.component.factory;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.component.xml.ContextParser;
import com.obmerex.emp.component.xml.DataParser;
import com.obmerex.emp.component.xml.DataTypeDefParser;
import com.obmerex.emp.component.xml.DataTypeParser;
import com.obmerex.emp.component.xml.FlowParser;
import com.obmerex.emp.component.xml.FormatParser;
import com.obmerex.emp.component.xml.GeneralComponentParser;
import com.obmerex.emp.component.xml.ServiceParser;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.emp.datatype.EMPDataType;
import com.obmerex.emp.datatype.EMPDataTypeDef;
import com.obmerex.emp.flow.EMPBusinessLogic;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.flow.Operation;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.jmx.support.EMPMBeanExportor;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.param.provider.EMPParamProvider;
import com.obmerex.emp.service.EMPService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds flows, services, contexts, data and format elements from XML files named in a settings
 * document. Flows, services and contexts are cached once built; data and format elements are
 * parsed anew on every call.
 */
public class EMPFlowComponentFactory extends ComponentFactory {
	// ComponentFactory configration settings
	private KeyedCollection settings;

	// root context
	private String rootContextName;
	private Context rootContext;

	// EMPFlow Cache
	private Map flowCache;

	// service cache
	private Map serviceCache;

	// context Cache
	private Map contextCache;

	// ComponentParser
	private DataParser dataParser = new DataParser();

	private ContextParser contextParser;
	private ServiceParser serviceParser;
	private FormatParser formatParser;
	private FlowParser flowParser;

	//DataType
	private Map dataTypeMap;

	//DataTypeDefine
	private Map dataTypeDefMap;

	// common document
	private Document commonServiceDoc;
	private Document commonDataDoc;
	private Document commonFormatDoc;
	private Document commonFlowDoc;
	private Document commonContextDoc;

	private String rootPath, flowRootPath;

	private boolean isClosed = false;

	private boolean flowMonitorOpened = false;

	public EMPFlowComponentFactory() {
		// initialize all Parsers
		dataParser.setComponentFactory(this);

		contextParser = new ContextParser();
		contextParser.setComponentFactory(this);

		serviceParser = new ServiceParser();
		serviceParser.setComponentFactory(this);

		formatParser = new FormatParser();
		formatParser.setComponentFactory(this);

		flowParser = new FlowParser();
		flowParser.setComponentFactory(this);

		setComponentParser(new GeneralComponentParser());
	}

	/**
	 * Null until initialization has reached the data type define file.
	 */
	public Map getDataTypeDefine() {
		return this.dataTypeDefMap;
	}

	/**
	 * On failure the error is logged and paramProvider keeps whatever value it had before.
	 */
	public void initializeParamProvider(String fileName) {
		Document doc;
		try {
			doc = this.loadXMLDocument(fileName);
			Node dpNode = this.findElementNode(doc, "parameterHandler");
			KeyedCollection dpKColl = (KeyedCollection) dataParser.parseTheElement(doc, dpNode);
			paramProvider = new EMPParamProvider();
			paramProvider.setDefineFileName(fileName);
			paramProvider.initialize(dpKColl);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "EMPParamProvider failed to initialize from [" + fileName + "]!", e);
		}
	}

	public EMPParamProvider getParamProvider() {
		return paramProvider;
	}

	public ComponentFactory initializeComponentFactory(String componentFactoryName, String fileName) {
		// set the component factory name
		super.setName(componentFactoryName);
		super.setFileName(fileName);

		// create cache for EMPFlow instance
		flowCache = new HashMap();
		serviceCache = new HashMap();
		contextCache = new HashMap();

		EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "Initialize EMP Component factory from: " + fileName + "...", null);

		// load setting document
		Node settingsNode;
		try {
			// load settings definition
			document = this.loadXMLDocument(fileName);
			settingsNode = this.findElementNode(document, "settings");
			settings = (KeyedCollection) dataParser.parseTheElement(document, settingsNode);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "ComponentFactory [" + componentFactoryName + "]failed to initialize from [" + fileName + "]!", e);
			return null;
		}

		// rootPath is the directory part with a trailing slash, and every file named in settings
		// is resolved against it; for example "C:\cfg\emp.xml" gives "C:/cfg/".
		rootPath = "";
		String normalizedPath = fileName.replace('\\', '/');
		int idx = normalizedPath.lastIndexOf('/');
		if (idx != -1) {
			rootPath = normalizedPath.substring(0, idx + 1);
		}

		// by default, set flowRootPath same as rootPath
		// but if the settings have
		// the entry "paths.operations",then get it's value
		// and set flowRootPath = rootPath+value+/
		// thus supports to store operation xml files separately
		this.flowRootPath = this.rootPath;
		// With "paths.operations" = "ops", flowRootPath becomes "C:/cfg/ops/". When the entry is
		// missing, the exception is swallowed and flowRootPath stays equal to rootPath.
		try {
			String rpath = (String) settings.getDataValue("paths.operations");
			flowRootPath = this.rootPath + rpath + "/";
		} catch (Exception e) {
			// ignore
		}

		try {
			// fetch the file names and load those document
			String mbeanFileName = (String) settings.getDataValue("files.mbean");
			if (mbeanFileName != null) {
				// create sub component factory to load the mbean def
				EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading mbean def file [" + mbeanFileName + "]...", null);
				this.loadMbeanDef(rootPath + mbeanFileName);
			}

			String fName = (String) settings.getDataValue("files.context");

			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading context file [" + fName + "]...", null);
			commonContextDoc = this.loadXMLDocument(rootPath + fName);

			fName = (String) settings.getDataValue("files.service");
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading service file [" + fName + "]...", null);
			commonServiceDoc = this.loadXMLDocument(rootPath + fName);

			fName = (String) settings.getDataValue("files.data");
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading data file [" + fName + "]...", null);
			commonDataDoc = this.loadXMLDocument(rootPath + fName);

			fName = (String) settings.getDataValue("files.format");
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading format file [" + fName + "]...", null);
			commonFormatDoc = this.loadXMLDocument(rootPath + fName);

			fName = (String) settings.getDataValue("files.operation");
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading operation file [" + fName + "]...", null);
			commonFlowDoc = this.loadXMLDocument(rootPath + fName);

			// The root context can only be resolved after commonContextDoc is loaded, because
			// getContext searches it. setRootContextName must be called before this method for a
			// root context to exist.
			if (rootContextName != null) {
				rootContext = getContext(null, rootContextName);
			}

			// Data types must be parsed before data type defines, because parseDataTypeDefDocument
			// hands dataTypeMap to its parser.
			fName = (String) settings.getDataValue("files.dataType");
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading DataType file [" + fName + "]...", null);
			this.parseDataTypeDocument(rootPath + fName);

			String dataTypeDef = (String) settings.getDataValue("files.dataTypeDef");
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "loading DataType def file [" + dataTypeDef + "]...", null);
			this.parseDataTypeDefDocument(rootPath + dataTypeDef);

		} catch (Exception e) {
			// Any failure while loading the listed files aborts initialization, and null is
			// returned instead of the factory.
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "ComponentFactory [" + componentFactoryName + "]failed to initialize from [" + normalizedPath + "]!", e);
			return null;
		}

		ComponentFactory.addComponentFactory(componentFactoryName, this);

		return this;
	}

	/**
	 * Loads MBean definitions through a temporary factory named "mbeans", which is removed from
	 * the registry straight away so only its exporter is kept. A failure is logged and
	 * initialization carries on.
	 */
	private void loadMbeanDef(String fName) {
		try {
			ComponentFactory fct = new ComponentFactory();
			GeneralComponentParser gcp = new GeneralComponentParser();
			fct.setComponentParser(gcp);
			fct.initializeComponentFactory("mbeans", fName);
			// remove sub component factory
			ComponentFactory.removeComponentFactory("mbeans");
			// register MBeans...
			this.mbeanExportor = (EMPMBeanExportor) fct.getComponent(MBEAN_EXPORTOR);
			if (this.mbeanExportor != null) {
				mbeanExportor.exportMBean(this, this.getName());
			}
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "Failed to load MBean file: " + fName, e);
		}
	}

	/**
	 * parse the data type definitions of the given file into dataTypeMap
	 * @param fileName
	 * @throws Exception
	 */
	private void parseDataTypeDocument(String fileName) throws Exception {
		DataTypeParser dataTypeParser = new DataTypeParser();
		// Each call replaces the map. Entries are keyed by id, so a later element with the same id
		// overwrites an earlier one.
		dataTypeMap = new HashMap();
		dataTypeParser.setComponentFactory(this);

		Document document = this.loadXMLDocument(fileName);

		Element element = document.getDocumentElement();
		NodeList nodeList = element.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				EMPDataTypeDef dataType = (EMPDataTypeDef) dataTypeParser.parseTheElement(document, aNode);
				dataTypeMap.put(dataType.getId(), dataType);
			}
		}

	}

	/**
	 * parse the data type defines of the given file into dataTypeDefMap
	 * @param fileName
	 * @throws Exception
	 */
	private void parseDataTypeDefDocument(String fileName) throws Exception {
		DataTypeDefParser dataTypeDefParser = new DataTypeDefParser();
		dataTypeDefMap = new HashMap();
		dataTypeDefParser.setDataTypeMap(dataTypeMap);
		dataTypeDefParser.setComponentFactory(this);

		Document document = this.loadXMLDocument(fileName);

		Element element = document.getDocumentElement();
		NodeList nodeList = element.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				EMPDataType dataType = (EMPDataType) dataTypeDefParser.parseTheElement(document, aNode);
				dataTypeDefMap.put(dataType.getId(), dataType);
			}
		}
	}

	public Map getFlowCache() {
		return flowCache;
	}

	/**
	 * A business logic entry contributes one "biz.op" name per operation, and other flows
	 * contribute their plain id. Returns null, not an empty list, when nothing is cached.
	 */
	public ArrayList getFlowNameListInCache() {
		if (flowCache != null && !flowCache.isEmpty()) {
			ArrayList flowNameList = new ArrayList();
			Object[] names = flowCache.keySet().toArray();
			for (int i = 0; i < names.length; i++) {
				EMPFlow flow = (EMPFlow) flowCache.get(names[i]);
				if (flow instanceof EMPBusinessLogic) {
					// 如果是EMPBusinessLogic，则flow对象内部存在多个operation信息
					Object[] opNames = ((EMPBusinessLogic) flow).getOperations().keySet().toArray();
					for (int j = 0; j < opNames.length; j++) {
						flowNameList.add(names[i] + "." + (String) opNames[j]);
					}
				} else {
					flowNameList.add(names[i]);
				}
			}
			return flowNameList;
		}
		return null;
	}

	/**
	 * Returns an empty list for an empty cache, and null only before initialization creates the
	 * cache.
	 */
	public ArrayList getBizNameInCache() {
		if (flowCache != null) {
			Object[] names = flowCache.keySet().toArray();
			ArrayList list = new ArrayList();
			for (int i = 0; i < names.length; i++) {
				list.add(names[i]);
			}
			return list;
		}
		return null;
	}

	/**
	 * Instantiates every flow listed under "files.operations". Each failure is ignored so that one
	 * bad flow does not stop the rest, and a missing entry skips the whole step.
	 */
	public void loadAllBizDef() {
		// get operations elements from settings
		try {
			KeyedCollection kColl = (KeyedCollection) settings.getDataElement("files.operations");
			DataField dField;
			String flowId;
			for (int i = 0; i < kColl.size(); i++) {
				try {
					dField = (DataField) kColl.getDataElement(i);
					flowId = dField.getName();
					this.getEMPFlow(flowId);
				} catch (Exception e) {
					// ignore
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public EMPFlow getEMPFlow(String flowId) throws Exception {
		// get EMPFlow instance from cache
		EMPFlow flow = (EMPFlow) flowCache.get(flowId);

		// flow is not initialized before
		if (flow == null) {
			// The cache is read again under the lock so that two threads asking for the same
			// uncached flow parse it only once; the second thread finds the first one's result.
			synchronized (this) {
				// DCL action
				// get EMPFlow instance form cache
				flow = (EMPFlow) flowCache.get(flowId);
				// if flow instance not in cache, instance it!
				if (flow == null) {
					EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "Begin to instance EMPFlow [" + flowId + "]...", null);

					Document document = commonFlowDoc;
					String fName = null;
					// try to find defination of the EMPFlow
					// first check commonFlowDoc
					// then check the flow's own operation xml document
					Node flowNode = super.findElementNode(document, flowId);
					// A flow is looked up in the common operation document first. Only if it is
					// absent there is a separate file loaded from flowRootPath. That file is named
					// by the setting "files.operations.<flowId>", or is flowId + ".xml" when that
					// setting is missing; for example "payment" becomes flowRootPath +
					// "payment.xml".
					if(flowNode == null) {
						try {
							fName = (String) settings.getDataValue("files.operations." + flowId);
						} catch (Exception e) {
							fName = flowId + ".xml";
						}
						EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "Instance EMPFlow [" + flowId + "] from file " + fName);
						document = loadXMLDocument(flowRootPath + fName);
						flowNode = findElementNode(document, flowId);						
					}					

					if (flowNode == null)
						throw new EMPException("EMPFlow named [" + flowId + "] not defined!");

					// 初始化EMPFlow
					flow = (EMPFlow) flowParser.parseTheElement(document, flowNode);
					String cn = flow.getContextName();
					if (cn != null) {
						Context context = getContext(document, cn);
						flow.setContext(context);
					} else {
						EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "contextName not set for EMPFlow [" + flowId + "] !");
					}

					EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "Instance EMPFlow [" + flowId + "] OK.", null);

					// The flow is cached before its monitor flag is set. It takes the factory-wide
					// flag, so flows loaded after setFlowMonitorOpened still follow it.
					flowCache.put(flowId, flow);
					flow.setMonitorOpened(flowMonitorOpened);
				}
			}
		}
		return flow;
	}

	/**
	 * find context in the document tree, if not found, then search in common document.
	 * if still not found, then throw exception
	 * @param document Document
	 * @param contextId String
	 * @throws Exception
	 * @return Context
	 */
	public Context getContextWithoutCache(Document document, String contextId) throws Exception {
		// Builds a fresh context on every call and never touches contextCache. The given document
		// is searched before the common context document.
		synchronized (this) {
			// try to find it in the filed document first
			Node node = null;
			if (document != null) {
				node = super.findElementNode(document, "context", contextId);
			}
			if (node == null)
				node = super.findElementNode(commonContextDoc, "context", contextId);

			if (node == null)
				throw new EMPException("Context named [" + contextId + "] not defined!");

			Context context = (Context) contextParser.parseTheElement(document, node);
			String pcName = context.getParentContextName();
			if (pcName != null) {
				Context parent = getContextNamed(pcName);
				context.chainedTo(parent);
			}
			return context;
		}
	}

	/**
	 * find context in the document tree, if not found, then search in common document.
	 * if still not found, then throw exception
	 * @param document Document
	 * @param contextId String
	 * @throws Exception
	 * @return Context
	 */
	public Context getContext(Document document, String contextId) throws Exception {
		// The cache holds a prototype and callers always get a clone, so their changes never reach
		// the cached instance. The key is the id alone, so the first document that defines an id
		// decides the cached copy for every later caller.
		Context context = (Context) contextCache.get(contextId);
		if (context != null) {
			return (Context) context.clone();
		}

		synchronized (this) {
			// try to find it in the filed document first
			Node node = null;
			if (document != null)
				node = super.findElementNode(document, "context", contextId);
			if (node == null)
				node = super.findElementNode(commonContextDoc, "context", contextId);

			if (node == null)
				throw new EMPException("Context named [" + contextId + "] not defined!");

			context = (Context) contextParser.parseTheElement(document, node);
			String pcName = context.getParentContextName();
			// The parent is resolved by name, from the root context tree first, and is chained
			// rather than cloned.
			if (pcName != null) {
				Context parent = getContextNamed(pcName);
				context.chainedTo(parent);
			}
			contextCache.put(contextId, context);
			return (Context) context.clone();
		}
	}

	/**
	 * search the context with the given name
	 * @param contextId the name of the context
	 * @return the Context instance;
	 * @exception ObjectNotFoundException if couldn't find a context with the given name
	 */
	public Context getContextNamed(String contextId) throws ObjectNotFoundException, Exception {
		// The root context itself is returned uncloned. Other names are searched in the root's
		// tree and, failing that, built uncached from the common context document.
		Context aContext = null;
		if (rootContext != null) {
			if (contextId.equals(rootContext.getName())) {
				aContext = rootContext;
				return aContext;
			}
			aContext = rootContext.getContextNamed(contextId);
		}

		if (aContext == null)
			aContext = getContextWithoutCache(null, contextId);

		return aContext;
	}

	/**
	 * get the value with the name defined in emp xml file <settings>
	 * @param name String
	 * @return String
	 */
	public String getSettingValue(String name) {
		String s = null;
		try {
			s = (String) settings.getDataValue(name);
		} catch (Exception e) {
			// ignore
		}
		return s;
	}

	/**
	 * get the dataElement with the name defined in emp xml file <settings>
	 * @param dataName String the name of dataElement
	 * @return DataElement
	 */
	public DataElement getSettingElement(String dataName) {
		DataElement element = null;
		try {
			element = settings.getDataElement(dataName);
		} catch (Exception e) {
			// ignore...
		}
		return element;
	}

	/**
	 * get the EMPService in the document theree, if not found, search it in common document
	 * if still not found, throw a exception
	 * @param document Document
	 * @param serviceId String
	 * @throws Exception
	 * @return Object
	 */
	public Object getService(Document document, String serviceId) throws Exception {
		Node rootNode, node;
		Object service;
		String docId;
		// first get service from document
		if (document != null) {
			rootNode = document.getDocumentElement();
			// A service found in a given document is cached under "<doc id>_<serviceId>", for
			// example "biz1_sqlSvc". A document without an id uses "", giving "_sqlSvc".
			docId = super.getNodeAttributeValue("id", rootNode);
			if (docId == null)
				docId = "";

			service = serviceCache.get(docId + "_" + serviceId);
			if (service != null)
				return service;

			synchronized (this) {
				// try to find in document tree
				node = super.findElementNode(document, serviceId);
				if (node != null) {
					service = serviceParser.parseTheElement(document, node);
					serviceCache.put(docId + "_" + serviceId, service);
					return service;
				}
			}
		}
		// try to find it in common tree
		service = serviceCache.get(serviceId);
		if (service == null) {
			synchronized (this) {
				node = super.findElementNode(commonServiceDoc, serviceId);
				if (node == null)
					throw new EMPException("Service named [" + serviceId + "] not defined!");

				service = serviceParser.parseTheElement(document, node);
				serviceCache.put(serviceId, service);
			}
		}
		return service;
	}

	/**
	 * get the DataElement in the document theree, if not found, search it in common document
	 * if still not found, throw a exception
	 * @param document Document
	 * @param dataId String
	 * @throws Exception
	 * @return DataElement
	 */
	public DataElement getDataElement(Document document, String dataId) throws Exception {
		// first get data element from document
		Node node = null;
		if (document != null)
			node = super.findElementNode(document, dataId);

		if (node == null)
			node = super.findElementNode(commonDataDoc, dataId);

		if (node == null)
			throw new EMPException("DataElement named [" + dataId + "] not defined!");

		// build the data element into tree
		DataElement dataElement = (DataElement) dataParser.parseTheElement(document, node);
		return dataElement;
	}

	/**
	 * get FormatElement in the document theree, if not found, search it in common document
	 * if still not found, throw a exception
	 * @param document Document
	 * @param fmtId String
	 * @throws Exception
	 * @return FormatElement
	 */
	public FormatElement getFormatElement(Document document, String fmtId) throws Exception {
		Node node = null;
		if (document != null)
			node = super.findElementNode(document, fmtId);
		if (node == null)
			node = super.findElementNode(commonFormatDoc, fmtId);
		if (node == null)
			throw new EMPException("FormatElement named [" + fmtId + "] not defined!");

		FormatElement formatElement = (FormatElement) formatParser.parseTheElement(document, node);
		return formatElement;

	}

	/**
	 * close this component factory.
	 * unregister it and terminate the root context...
	 */
	public synchronized void close() {

		if (!isClosed) {
			ComponentFactory.removeComponentFactory(this.getName());
			// terminate the context

			if (rootContext != null)
				rootContext.terminate();
			// stop the shared services that it built, such as the schedulers
			for (Iterator it = serviceCache.values().iterator(); it.hasNext();) {
				Object service = it.next();
				if (service instanceof EMPService)
					((EMPService) service).terminate();
			}

			rootContext = null;

			isClosed = true;
		}
	}

	public boolean isClosed() {
		return isClosed;
	}

	public String getRootContextName() {
		return rootContextName;
	}

	public void setRootContextName(String rootContextName) {
		this.rootContextName = rootContextName;
	}

	public int getInstancedFlowCount() {
		return flowCache.size();
	}

	/**
	 * remove the EMPFLow instance with the id of flowId, so that it's need load it from
	 * the EMPFlow.xml agin when the EMPFlow is needed.
	 * @param flowId the id of the needed destroy EMPFlow.
	 */
	public void reloadFlow(String flowId) {
		EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "Required to reload EMMFlow " + flowId);
		EMPFlow flow = (EMPFlow) flowCache.get(flowId);
		if (flow != null) {
			synchronized (this) {
				if (flow.getContext() != null)
					contextCache.remove(flow.getContext().getName());
				flowCache.remove(flowId);
			}
		}
	}

	/**
	 * clear all instanced EMPFlow
	 */
	public void reloadAllFlow() {
		EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.INFO, 0, "Required to reload all EMMFlow!");
		// The maps are replaced rather than cleared, so a map obtained earlier from getFlowCache
		// keeps its old contents. The service cache is kept.
		flowCache = new HashMap();
		contextCache = new HashMap();
	}

	/**
	 * Returns null unless monitoring is open. Only cached flows are consulted, and none are
	 * loaded. An id is split at its first dot: "acct.query" looks up operation "query" of business
	 * logic "acct".
	 */
	public AccessInfo getFlowAccessInfo(String flowId) {
		AccessInfo aInfo = null;
		if (flowMonitorOpened) {
			int idx = flowId.indexOf('.');
			if (idx == -1) {
				EMPFlow flow = (EMPFlow) flowCache.get(flowId);
				if (flow != null)
					aInfo = flow.getAccessInfo();
			} else {
				String bizName = flowId.substring(0, idx);
				String opId = flowId.substring(idx + 1);
				EMPFlow flow = (EMPFlow) flowCache.get(bizName);
				if (flow != null && flow instanceof EMPBusinessLogic)
					aInfo = ((EMPBusinessLogic) flow).getAccessInfo(opId);
			}
		}
		return aInfo;
	}

	public boolean isFlowMonitorOpened() {
		return flowMonitorOpened;
	}

	/**
	 * Does nothing when the flag is unchanged. Otherwise the new value is pushed to every flow
	 * already cached.
	 */
	public void setFlowMonitorOpened(boolean flowMonitorOpened) {
		if (this.flowMonitorOpened && flowMonitorOpened)
			return;
		if (!this.flowMonitorOpened && !flowMonitorOpened)
			return;

		this.flowMonitorOpened = flowMonitorOpened;

		Object[] flowObjs = flowCache.keySet().toArray();
		for (int i = 0; i < flowObjs.length; i++) {
			EMPFlow flow = (EMPFlow) flowCache.get(flowObjs[i]);
			flow.setMonitorOpened(flowMonitorOpened);
		}
	}

	/**
	 * start the monitor of an operation
	 */
	public void startFlowMonitor(String flowId) {
		try {
			// getEMPFlow loads the flow if it is not cached yet. Any failure, including an
			// undefined flow, is silently ignored here and in the methods below.
			EMPFlow flow = this.getEMPFlow(flowId);
			if (flow != null) {
				flow.setMonitorOpened(true);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * stop the monitor of an operation
	 */
	public void stopFlowMonitor(String flowId) {
		try {
			EMPFlow flow = this.getEMPFlow(flowId);
			if (flow != null) {
				flow.setMonitorOpened(false);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * start an operation
	 */
	public void startFlow(String flowId) {
		try {
			EMPFlow flow = this.getEMPFlow(flowId);
			if (flow != null) {
				flow.setAccessable(true);
				EMPLog.log(EMPConstance.EMP_JMX, EMPLog.INFO, 0, "Set flow " + flowId + "'s access to true!");
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * stop an operation
	 */
	public void stopFlow(String flowId) {
		try {
			EMPFlow flow = this.getEMPFlow(flowId);
			if (flow != null) {
				flow.setAccessable(false);
				EMPLog.log(EMPConstance.EMP_JMX, EMPLog.INFO, 0, "Set flow " + flowId + "'s access to false!");
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * set a flow's accessable to given value
	 * @param flowId
	 * @param value
	 */
	public void setFlowAccessable(String flowId, boolean value) {
		try {
			EMPFlow flow = this.getEMPFlow(flowId);
			if (flow != null) {
				flow.setAccessable(value);
				EMPLog.log(EMPConstance.EMP_JMX, EMPLog.INFO, 0, "Set flow " + flowId + "'s access to " + value + "!");
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Collects access info from plain flows and from each operation of business logic entries.
	 * Returns at most top entries, highest value first, with 10 used when top is 0 or less.
	 * Returns null on any exception.
	 */
	public List getTopAccessInfo(int accessType, int top) {
		try {
			int topNumber = top > 0 ? top : 10;
			AccessInfo[] accessInfos = new AccessInfo[topNumber];

			Object[] empFlowValues = flowCache.values().toArray();
			Object[] objs;
			EMPFlow flow;

			for (int i = 0; i < empFlowValues.length; i++) {
				Object obj = empFlowValues[i];
				if (obj instanceof EMPBusinessLogic) {
					EMPBusinessLogic logic = (EMPBusinessLogic) obj;
					Collection vls = logic.getOperations().values();
					if (vls != null) {
						objs = vls.toArray();
						AccessInfo aInfo;
						for (int k = 0; k < objs.length; k++) {
							aInfo = ((Operation) objs[k]).getAccessInfo();
							if (aInfo != null) {
								this.setTopInfo(accessInfos, aInfo, accessType);
							}
						}
					}
				} else {
					flow = (EMPFlow) obj;
					AccessInfo aInfo = flow.getAccessInfo();
					if (aInfo != null) {
						this.setTopInfo(accessInfos, aInfo, accessType);
					}
				}
			}
			List infoList = new ArrayList();
			for (int i = 0; i < accessInfos.length; i++) {
				if (accessInfos[i] != null) {
					infoList.add(accessInfos[i]);
				}
			}
			return infoList;
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, "failed to get top flow info: ", e);
			return null;
		}
	}

	/**
	 * Inserts into an array kept in descending order. Lower entries shift down one place and the
	 * last one is dropped. For example [9,5,3] with 6 becomes [9,6,5]. Because the comparison is
	 * strict, an equal value goes after existing ones, and a value below every entry of a full
	 * array is discarded.
	 */
	private void setTopInfo(AccessInfo[] accessInfos, AccessInfo aInfo, int accessType) {
		int accessValue = aInfo.getAccessValueOf(accessType);
		AccessInfo info;
		int value;
		for (int i = 0; i < accessInfos.length; i++) {
			info = accessInfos[i];
			if (info == null) {
				accessInfos[i] = aInfo;
				break;
			}
			value = info.getAccessValueOf(accessType);
			if (value < accessValue) {
				// shuffle the arrays
				for (int k = accessInfos.length - 1; k > i; k--) {
					accessInfos[k] = accessInfos[k - 1];
				}
				accessInfos[i] = aInfo;
				break;
			}
		}
	}

	public Node findServiceElementNode(Document document, String nodeId) {
		// The given document is searched first, then the common service document.
		Node node = findElementNode(document, nodeId);
		if (node == null) {
			node = findElementNode(commonServiceDoc, nodeId);
		}
		return node;
	}

	public Node findActionElementNode(Document document, String nodeId) {
		// The given document is searched first, then the common operation document.
		Node node = findElementNode(document, nodeId);
		if (node == null) {
			node = findElementNode(commonFlowDoc, nodeId);
		}
		return node;
	}

	/**
	 * @return the rootPath
	 */
	public String getRootPath() {
		return rootPath;
	}
}
