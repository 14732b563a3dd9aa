/*
 * Provides the shared base for JSP field tags that turn one data field into a span element
 * carrying attributes, which the page then reads. doStartTag first checks the request's read list,
 * then takes one of three paths set by the parent tag: inside a data table, a clone with a
 * computed flat setting is handed to the table; inside a grid layout, a clone is handed to the
 * layout and the field id is registered. Otherwise the field is rendered at once from the request
 * context's collection and written out. render assembles the common attributes, dictionary and
 * data-type validation details and the escaped value, then asks the subclass for extra attributes
 * and inner markup. Subclasses supply getType, getInnerHtml, isDftFlatInTable and clone, the last
 * built on copyAttrsTo.
 */
package com.obmerex.emp.ext.tag.field;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.datatype.EMPDataType;
import com.obmerex.emp.datatype.EMPDataTypeDef;
import com.obmerex.emp.ext.tag.EMPExtDataGroup;
import com.obmerex.emp.ext.tag.EMPExtDataTable;
import com.obmerex.emp.ext.tag.EMPExtGridLayout;
import com.obmerex.emp.ext.tag.EMPExtTagSupport;
import com.obmerex.emp.ext.tag.page.EMPExtPageObjects;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Every subclass clone must create its own type, call copyAttrsTo and then copy its own fields,
 * because tables and grid layouts keep only those copies.
 */
public abstract class EMPExtFieldBase extends EMPExtTagSupport{
	private static final long serialVersionUID = 1L;
	/**
	 * Set through setParent; doStartTag uses its type to choose between table, grid layout and
	 * direct output.
	 */
	protected Tag parent = null;
	protected String id = null;// 域名
	protected String label = null;// 中文标签
	protected String defvalue = "";// 默认值
	protected String dictname = null;// 数据字典名
	protected String css = null;
	protected String help = null;// 帮助字符串
	/**
	 * For required, hidden, disabled, flat and readonly, null means the tag never set them; the
	 * isX getters read null as false, while render passes required, hidden and disabled to str as
	 * the raw objects.
	 */
	protected Boolean required = null;// 是否必输
	protected Boolean hidden = null;// 是否隐藏
	protected Boolean disabled = null;// 是否禁用
	protected Boolean flat = null;
	protected Boolean readonly = null;// 是否只读
	protected String dataType = null;// 前端校验数据类型
	protected String dataTypeConfig = null;// 前端校验数据类型配置项
	protected String objectName = null;//对应mapping配置的objectName

	protected boolean statistic = false;//是否需要合计
	
	/**
	 * Defaults to one column; it is copied to clones and emitted as the colSpan attribute.
	 */
	protected int colSpan = 1;// 所占列数目

	protected String customAttrs = null;// 自定义属性字符串

	/**
	 * When true, getValue and getDefvalue fall back to the request parameter of the same name if
	 * no value is found elsewhere.
	 */
	protected boolean needRequest = false;// 是否需要从request中取值

	/**
	 * 开始标签
	 * 
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {

		// Fields the request does not allow to be read produce nothing and are not registered, yet
		// the tag still skips its body.
		if (this.getCanRead()) {
			try {
				// This local shadows the flat field. On the table path it stays false unless the
				// table is not editable, the tag left flat unset and the subclass defaults to flat
				// in tables. For example, a pop field in a read-only table gets true, and a link
				// gets false.
				boolean flat = false;
				if (parent != null && ((parent instanceof EMPExtDataTable))) {
					if (((EMPExtDataTable) parent).isEditable() == false)// 表格不可编辑
					{
						if (this.flat == null) {// flat没有设置
							if (isDftFlatInTable())
								flat = true;
							else
								flat = false;
						}
					}
					// The table receives a copy whose flat is overwritten with the computed value;
					// nothing is written to the page here.
					EMPExtFieldBase newfield = (EMPExtFieldBase)this.clone();// 在不可编辑的列表中的field应该从parent中clone到一个新的field，
					newfield.setFlat(flat);
					((EMPExtDataTable) parent).addCMISDataField(newfield);
				} else if (parent != null && (parent instanceof EMPExtGridLayout)) {
					// Output is left to the layout, but the id is still registered with the page
					// objects, as on the direct path.
					EMPExtFieldBase newfield = (EMPExtFieldBase)this.clone(); // GridLayout里的改成由EMPExtGridLayout输出
					((EMPExtGridLayout) parent).addCMISDataField(newfield);
					
					// Page objects are optional; when the request has no such attribute,
					// registration is skipped.
					EMPExtPageObjects pageObjs = (EMPExtPageObjects)pageContext.getRequest().getAttribute("EMP_PAGE_OBJECTS");
					if(pageObjs != null){
						pageObjs.addDataField(this.id);
					}
				} else {
					String content = null;
					
					if (parent != null) {
						if (parent instanceof EMPExtDataGroup) {
						
						}
					}
					// Outside tables, only an explicit flat setting on the tag turns on flat
					// output.
					if(this.flat != null) {
						flat = this.flat.booleanValue();
					} 
					
					EMPExtPageObjects pageObjs = (EMPExtPageObjects)pageContext.getRequest().getAttribute("EMP_PAGE_OBJECTS");
					if(pageObjs != null){
						pageObjs.addDataField(this.id);
					}
					
					// Without a context, render gets a null collection, so the value can come only
					// from the request (when needRequest is set) or from the default.
					Context context = (Context) pageContext.getRequest().getAttribute(EMPConstance.ATTR_CONTEXT);
					if (context == null) {
						content = render(null, flat);
					} else {
						KeyedCollection kColl = (KeyedCollection)context.getDataElement();
						content = render(kColl, flat);
					}
					outputContent(content);					
				}
			} catch (Exception e) {
				// Any exception from cloning, rendering or output is printed and not rethrown, so
				// the page goes on without this field.
				e.printStackTrace();
			}
		}
		return SKIP_BODY;
	}

	public String render(KeyedCollection kColl, boolean flat) {		
		EMPExtPageObjects pageObjs = (EMPExtPageObjects)pageContext.getRequest().getAttribute("EMP_PAGE_OBJECTS");
		// Each dictionary is added to the page objects only once per page. It is looked up first
		// under the dictionary prefix joined with a dot and the name, then under the bare name,
		// and it is skipped if neither lookup finds it.
		if(pageObjs != null && this.dictname != null){
			if(!pageObjs.hasDataDic(this.dictname)){
				IndexedCollection dicIColl = (IndexedCollection) this.getDataElement(EMPExtTagSupport.ATTR_DICTDATANAME + "." + this.dictname);
				if(dicIColl == null){
					dicIColl = (IndexedCollection) this.getDataElement(this.dictname);
				}
				if(dicIColl != null){
					pageObjs.addDataDic(this.dictname, dicIColl);
				}
			}
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<span ");
		// The element id is the field id with a prefix; for example, id amount gives
		// emp_field_amount.
		sb.append(str("id", "emp_field_" + this.id));
		sb.append(str("title", getLabel()));
		// Flat output always reports the generic Base type instead of the subclass type.
		if (flat) {
			sb.append(str("type", "Base"));
		} else {
			sb.append(str("type", this.getType()));
		}
		sb.append(str("objectName", this.objectName));
		
		
		sb.append(this.getClassStr("emp_field"));
		sb.append(str("required", required));
		sb.append(str("hidden", hidden));
		sb.append(str("colSpan", new Integer(this.colSpan)));
		sb.append(str("disabled", this.disabled));
		// readonly goes through isReadonly, so an unset value still follows the request's write
		// list.
		sb.append(str("readonly", new Boolean(this.isReadonly())));
		sb.append(str("dictname", this.dictname));
		sb.append(str("statistic", new Boolean(this.statistic)));		

		// An unknown data type name emits no dataType, rangeErrorMsg or formatErrorMsg attributes.
		if (this.dataType != null) {
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			Map dataTypeDefMap = (Map)request.getAttribute(EMPConstance.ATTR_DATA_TYPE);
			EMPDataType empDataType = (EMPDataType)dataTypeDefMap.get(this.dataType);
			if(empDataType != null){
				sb.append(str("dataType", this.getDataTypeScript(empDataType)));
				
				String rangeErrorInfo = getResourceValue("rangeErrorInfo");
				// A resource result equal to its own key is treated as missing, and the built-in
				// English text is used.
				if("rangeErrorInfo".equals(rangeErrorInfo)){
					rangeErrorInfo = "please input [$fieldName;] between [$min;] and [$max;]!";
				}
				String formatErrorInfo = getResourceValue("formatErrorInfo");
				if("formatErrorInfo".equals(formatErrorInfo)){
					formatErrorInfo = "input field [$fieldName;] format error,the right format as: [$format;]!";
				}
				// A message set on the data type takes precedence over both the resource text and
				// the built-in text.
				if(empDataType.getRangeErrorMsg() != null){
					rangeErrorInfo = empDataType.getRangeErrorMsg();
				}
				if(empDataType.getFormatErrorMsg() != null){
					formatErrorInfo = empDataType.getFormatErrorMsg();
				}
				// The messages have their $name; variables replaced just as in the validation
				// scripts.
				rangeErrorInfo = this.parseScriptStr(this.getLabel(), rangeErrorInfo, empDataType);
				formatErrorInfo = this.parseScriptStr(this.getLabel(), formatErrorInfo, empDataType);
				
				sb.append(str("rangeErrorMsg", rangeErrorInfo));
				sb.append(str("formatErrorMsg", formatErrorInfo));
			}
		}
		sb.append(str("dataTypeConfig", this.dataTypeConfig));
		// getValue has already HTML-escaped the value, so quotes in the data cannot end the
		// attribute.
		sb.append(str("value", this.getValue(kColl)));
		sb.append(" ").append(getOtherAttrs(kColl));
		// Custom attributes are appended as given, after the subclass attributes.
		if (this.customAttrs != null) {
			sb.append(this.customAttrs);
		}
		sb.append(" rendered='false'");
		sb.append(">");
		// The same flat flag that chose the Base type also chooses display-only inner markup
		// instead of the editable control.
		if (flat) {
			sb.append(getFlatInnerHtml(kColl));
		} else {
			sb.append(getInnerHtml(kColl));
		}
		sb.append("</span>\n");
		return sb.toString();
	}

	/**
	 * A hook for subclass attributes; the base adds none.
	 */
	protected String getOtherAttrs(KeyedCollection kColl) {
		return "";
	}

	/**
	 * Wraps the decorated display text in a span for read-only display.
	 */
	protected String getFlatInnerHtml(KeyedCollection kColl) {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='emp_field_flatspan'>");
		sb.append(getDisplay(kColl)).append("</span>");
		return sb.toString();
	}

	protected abstract String getType();

	/**
	 * The value is searched in this order: the collection entry named by id; the request
	 * parameter, when needRequest is set and either the collection is null or its lookup throws;
	 * then getDefvalue. Any non-null result is escaped, and null is returned only when every
	 * source is empty.
	 */
	protected String getValue(KeyedCollection kColl) {
		String value = null;
		if(kColl != null){
			try{
				value = (String)kColl.getDataValue(id);
			}catch(Exception e){
				if(needRequest){
					value = pageContext.getRequest().getParameter(id);
				}
			}
		}else if(needRequest){
			value = pageContext.getRequest().getParameter(id);
		}

		if(value == null){
			value = this.getDefvalue();
		}
		if(value != null){
			value = escapeHtml(value);
		}
		return value;
	}

	/**
	 * Escapes both quote kinds so the value is usable in single- or double-quoted attributes.
	 * Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The dictionary name lets getDecoratedValue show a dictionary entry in place of the raw,
	 * already escaped value.
	 */
	protected String getDisplay(KeyedCollection kColl) {
		return getDecoratedValue(getValue(kColl), this.dictname);
	}

	protected abstract String getInnerHtml(KeyedCollection kColl);
	
	/**
	 * 是在在表格中默认展现成flat
	 * 
	 * @return boolean
	 */
	protected abstract boolean isDftFlatInTable();

	/**
	 * Without a canread attribute every field is readable; with one, only ids listed exactly
	 * between semicolons are readable. For example, a list a;b allows b but not c, and a list a; b
	 * does not allow b, because of the space.
	 */
	public boolean getCanRead() {
		boolean allowed = true;
		String canread = (String)pageContext.getRequest().getAttribute("canread");
		if (canread != null) {
			allowed = false;
			String[] canreads = canread.split(";");
			for (int i = 0; i < canreads.length; i++) {
				if (canreads[i].equals(this.id)) {
					allowed = true;
					break;
				}
			}
		}
		return allowed;
	}

	/**
	 * 取出css样式
	 */
	protected String getClassStr(String defclass) {
		// For example, css wide gives class='emp_field wide', and no css gives class='emp_field'.
		return this.css != null ? " class='" + defclass + " " + css + "'" : " class='" + defclass + "'";
	}

	protected String getRequiredStr() {
		return "<span class='emp_field_required'>*</span>";
	}

	/**
	 * 获取表格头
	 * 
	 * @return
	 */
	public String getTableHead() {
		return this.getLabel();
	}

	/**
	 * clone etc..
	 */
	protected void copyAttrsTo(EMPExtFieldBase target) {
		target.label = this.label;
		target.id = this.id;
		target.defvalue = this.defvalue;
		target.dictname = this.dictname;
		target.css = this.css;
		target.help = this.help;
		target.required = this.required;
		target.hidden = this.hidden;
		target.readonly = this.readonly;
		target.flat = this.flat;
		target.disabled = this.disabled;
		target.objectName = this.objectName;
		target.colSpan = this.colSpan;

		target.parent = this.parent;
		target.dataType = this.dataType;
		target.dataTypeConfig = this.dataTypeConfig;
		target.statistic = this.statistic;
		target.needRequest = this.needRequest;
		target.customAttrs = this.customAttrs;

		target.setPageContext(pageContext);
	}

	abstract public Object clone();

	/**
	 * 获得该数据类型检验的JS
	 * 
	 * @param dataType
	 * @return 数据类型检验的JS
	 */
	protected String getDataTypeScript(EMPDataType dataType) {
		// Produces a script object literal of the form
		// {typeName:"name",checkJS:"...",displayJS:"..."}; both scripts have their variables
		// replaced first.
		EMPDataTypeDef typeDef = dataType.getDataTypeDef();
		StringBuffer sb = new StringBuffer();
		sb.append("{typeName:\"").append(this.dataType);
		sb.append("\",checkJS:\"").append(this.parseScriptStr(getLabel(), typeDef.getValidateJS().getFunction(), dataType));
		sb.append("\",displayJS:\"").append(this.parseScriptStr(getLabel(), typeDef.getConvertorJS().getFunction(), dataType));
		sb.append("\"}");
		return sb.toString();
	}

	/**
	 * 把脚本中的变量进行替换，变量以$开头，以;结束，如：$fieldName;
	 * fieldName替换为域标签，其它变量通过数据类型对象的对应get方法取值
	 * 
	 * @param fieldLabel
	 *            域标签
	 * @param funcStr
	 *            原始脚本
	 * @param dataType
	 *            数据类型
	 * @return 替换后的脚本
	 */
	protected String parseScriptStr(String fieldLabel, String funcStr, EMPDataType dataType) {
		// Replaces each $name; variable from left to right. fieldName becomes the label, and any
		// other name calls the matching getter on the data type. For example, a label Amount with
		// getMin returning 0 and getMax returning 100 turns between [$min;] and [$max;] for
		// [$fieldName;] into between [0] and [100] for [Amount]. If the getter fails, the error is
		// printed and the variable is dropped while the text before it is kept. A $ with no later
		// ; ends the loop, and the rest is copied unchanged.
		StringBuffer dstStr = new StringBuffer();
		int idx, idx2;
		String tmp = funcStr;
		while ((idx = tmp.indexOf('$')) != -1 && ((idx2 = tmp.indexOf(';', idx)) != -1)) {
			String paramName = tmp.substring(idx + 1, idx2);
			if (paramName.equals("fieldName")) {
				dstStr.append(tmp.substring(0, idx));
				dstStr.append(fieldLabel);
			} else {
				try {
					dstStr.append(tmp.substring(0, idx));
					// The first letter of the name is upper-cased, so min becomes getMin.
					String methodName = "get" + paramName.substring(0, 1).toUpperCase() + paramName.substring(1);
					Method method = dataType.getClass().getMethod(methodName, null);
					Object valueObj = method.invoke(dataType, null);
					String value = valueObj.toString();
					dstStr.append(value);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			tmp = tmp.substring(idx2 + 1);
		}
		dstStr.append(tmp);
		return dstStr.toString();
	}

	// ------------------------------------------------- Properties Methods
	/**
	 * Method setParent.
	 * 
	 * @param tag
	 */
	public void setParent(Tag tag) {
		this.parent = tag;
	}

	/**
	 * Method getCnname.
	 * 
	 * @return java.lang.String
	 */
	public String getCnname() {
		return this.getLabel();
	}

	/**
	 * Method setCnname.
	 * 
	 * @param cnname
	 *            The cnname to set.
	 */
	public void setCnname(String cnname) {
		this.label = cnname;// 已转化的中文描述;
	}

	/**
	 * Method getCss.
	 * 
	 * @return java.lang.String
	 */
	public String getCss() {
		return css;
	}

	/**
	 * Method setCss.
	 * 
	 * @param css
	 *            The css to set.
	 */
	public void setCss(String css) {
		// The value is trimmed, so surrounding spaces never reach the class attribute; a null
		// argument would throw.
		this.css = css.trim();
	}

	/**
	 * Method getDefvalue.
	 * 
	 * @return java.lang.String
	 */
	public String getDefvalue() {
		// 默认值如果以$标识的话，默认需要从Context取，否则按默认值处理
		String value = this.defvalue;
		// A default that starts with $ names a context entry; for example, $custName reads
		// custName from the context. If that lookup throws and needRequest is off, the literal
		// $custName is returned as the value.
		if (value != null && value.startsWith("$")) {
			Context context = (Context) pageContext.getRequest().getAttribute(EMPConstance.ATTR_CONTEXT);
			if (context != null) {
				try{
					value = (String) context.getDataValue(value.substring(1));
				}catch(Exception e){
					if(needRequest){
						value = pageContext.getRequest().getParameter(value.substring(1));
					}
				}

			} else if(needRequest){
				value = pageContext.getRequest().getParameter(value.substring(1));
			}
		}
		return value;
	}

	/**
	 * Method setDefvalue.
	 * 
	 * @param defvalue
	 *            The defvalue to set.
	 */
	public void setDefvalue(String defvalue) {
		this.defvalue = defvalue;
	}

	/**
	 * Method getEnname.
	 * 
	 * @return java.lang.String
	 */
	public String getEnname() {
		return this.id;
	}

	/**
	 * Method setEnname.
	 * 
	 * @param enname
	 *            The enname to set.
	 */
	public void setEnname(String enname) {
		this.id = enname;
	}

	/**
	 * Method getId.
	 * 
	 * @return java.lang.String
	 */
	public String getId() {
		return id;
	}

	/**
	 * Method setId.
	 * 
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Method getLabel.
	 * 
	 * @return java.lang.String
	 */
	public String getLabel() {
		// The label is used as a resource key, so the displayed title comes from getResourceValue.
		return getResourceValue(this.label);
	}

	/**
	 * Method setLabel.
	 * 
	 * @param label
	 *            The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 获得help字符串，如果没有，则返回“请输入“跟域的汉字名称
	 * 
	 * @return
	 */
	public String getHelp() {
		// A null or blank help falls back to a fixed prompt prefix followed by the resolved label.
		return (this.help == null || this.help.trim().equals("")) ?
				("请输入" + this.getLabel())
				: this.help;
	}

	/**
	 * Method setHelp.
	 * 
	 * @param help
	 *            The help to set.
	 */
	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Method setColSpan.
	 * 
	 * @param colspan
	 *            The colspan to set.
	 */
	public void setColSpan(int colspan) {
		this.colSpan = colspan;
	}

	/**
	 * Method getColSpan.
	 * 
	 * @return int
	 */
	public int getColSpan() {
		return this.colSpan;
	}

	/**
	 * Method getDictname.
	 * 
	 * @return java.lang.String
	 */
	public String getDictname() {
		return dictname;
	}

	/**
	 * Method setDictname.
	 * 
	 * @param dictname
	 *            The dictname to set.
	 */
	public void setDictname(String dictname) {
		this.dictname = dictname;
	}

	/**
	 * Method isRequired.
	 * 
	 * @return boolean
	 */
	public boolean isRequired() {
		return (this.required == null) ? false : required.booleanValue();
	}

	/**
	 * Method setRequired.
	 * 
	 * @param required
	 *            The required to set.
	 */
	public void setRequired(boolean required) {
		this.required = new Boolean(required);
	}

	/**
	 * Method isHidden.
	 * 
	 * @return boolean
	 */
	public boolean isHidden() {
		return (this.hidden == null) ? false : hidden.booleanValue();
	}

	/**
	 * Method setHidden.
	 * 
	 * @param hidden
	 *            The hidden to set.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = new Boolean(hidden);
	}

	/**
	 * Method isFlat.
	 * 
	 * @return boolean
	 */
	public boolean isFlat() {
		return this.flat == null ? false : flat.booleanValue();
	}

	/**
	 * Method setFlat.
	 * 
	 * @param flat
	 *            The flat to set.
	 */
	public void setFlat(boolean flat) {
		this.flat = new Boolean(flat);
	}

	/**
	 * Method isReadonly.
	 * 
	 * @return boolean
	 */
	public boolean isReadonly() {
		// An explicit readonly setting wins. Otherwise, with a canwrite list, only listed ids are
		// writable; for example, a list a;b makes field c read-only. With no list, every field is
		// writable.
		boolean result = false;
		if (this.readonly != null) {
			result = this.readonly.booleanValue();
		} else {
			String canwrite = (String)pageContext.getRequest().getAttribute("canwrite");
			if (canwrite != null) {
				result = true;
				String[] canwrites = canwrite.split(";");
				for (int i = 0; i < canwrites.length; i++) {
					if (canwrites[i].equals(this.id)){
						result = false;
						break;
					}
				}
			}else{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Method setReadonly.
	 * 
	 * @param readonly
	 *            The readonly to set.
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = new Boolean(readonly);
	}

	/**
	 * Method setDisabled.
	 * 
	 * @param disabled
	 *            The disabled to set.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = new Boolean(disabled);
	}

	/**
	 * Method getCustomAttrs.
	 * 
	 * @return String
	 */
	public String getCustomAttrs() {
		return customAttrs;
	}

	/**
	 * Method setCustomAttrs.
	 * 
	 * @param customAttrs
	 *            The customAttrs to set.
	 */
	public void setCustomAttrs(String customAttrs) {
		this.customAttrs = customAttrs;
	}

	/**
	 * Method getStatistic.
	 * 
	 * @return boolean
	 */
	public boolean getStatistic() {
		return statistic;
	}

	/**
	 * Method setStatistic.
	 * 
	 * @param statistic
	 *            The statistic to set.
	 */
	public void setStatistic(boolean statistic) {
		this.statistic = statistic;
	}
	/**
	 * Method getDataType.
	 * @return String
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Method setDataType.
	 * @param dataType The dataType to set.
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	public String getDataTypeConfig() {
        return dataTypeConfig;
    }

    public void setDataTypeConfig(String dataTypeConfig) {
        this.dataTypeConfig = dataTypeConfig;
    }
	/**
	 * @Title: getObjectName
	 * @return
	 */
	public String getObjectName() {

		return objectName;
	}

	/**
	 * @Title: setObjectName
	 * @param objectName
	 */
	
	public void setObjectName(String objectName) {

		this.objectName = objectName;
	}

	/**
	 * Method isNeedRequest.
	 * @return boolean
	 */
	public boolean isNeedRequest() {
		return needRequest;
	}

	/**
	 * Method setNeedRequest.
	 * @param needRequest The needRequest to set.
	 */
	public void setNeedRequest(boolean needRequest) {
		this.needRequest = needRequest;
	}
}
