package com.obmerex.emp.component.xml;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.datatype.EMPDataType;
import com.obmerex.emp.datatype.EMPDataTypeDef;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds a data type (EMPDataType) from an element of the data type define file, e.g.
 * &lt;dataTypeDef id="Amount" dataTypeDef="Currency" format="#,##0.00" min="0"/&gt;, where the
 * attribute dataTypeDef names its kind in the data type map.
 */
public class DataTypeDefParser extends ComponentParser {

	private Map dataTypeMap;

	public DataTypeDefParser() {
		super();
	}

	public void setDataTypeMap(Map dataTypeMap) {
		this.dataTypeMap = dataTypeMap;
	}

	public Object parseTheElement(Document document, Node elementNode) throws Exception {
		EMPDataType dataType = new EMPDataType();
		setBeanAttributes(dataType, elementNode);
		String defId = getNodeAttributeValue("dataTypeDef", elementNode);
		if (defId != null) {
			EMPDataTypeDef dataTypeDef = (EMPDataTypeDef) dataTypeMap.get(defId);
			if (dataTypeDef == null) {
				throw new EMPException("DataType [" + defId + "] of DataTypeDef [" + dataType.getId() + "] not defined!");
			}
			dataType.setDataTypeDef(dataTypeDef);
		}
		return dataType;
	}

	protected boolean isInnerAttribute(String attrName) {
		return "dataTypeDef".equals(attrName);
	}
}
