/*
 * Shared base for the extension JSP tags. It reads values from the request-scoped Context and maps
 * dictionary codes to display names. It also fills $name$ placeholders from a keyed collection and
 * builds escaped HTML attributes. getDataValue and getDataElement are the lookup path that
 * getDecoratedValue and getMenuId build on, and each turns lookup errors into a null result so
 * rendering continues.
 */
package com.obmerex.emp.ext.tag;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * 扩展标签基类，提供数据取值、字典修饰和表达式替换等公共功能.
 */

public abstract class EMPExtTagSupport extends EMPTagSupport {

	
	/**
	 * Prefix under which dictionaries are tried first, so a dictionary named "sex" is looked up as
	 * "dictColl.sex" before plain "sex".
	 */
	public static String	ATTR_DICTDATANAME	= "dictColl";

	public static String	ATTR_ENNAME			= "enname";

	public static String	ATTR_CNNAME			= "cnname";
	
	/**
	 * 输出内容
	 * 
	 * @param content
	 */
	protected void outputContent(String content) {

		JspWriter out = this.pageContext.getOut();

		try {
			out.write(content);
		} catch (IOException e) {
			// A write failure is only logged, so the tag continues and the page simply lacks this
			// content.
			EMPLog.log("CMIS", EMPLog.ERROR, 0, "将JSP标签内容输出到页面时出错！", e);
		}
	}

	@Override
	public String getDataValue(String dataName) {
		// Returns null when no Context is bound to the request or the lookup fails; a non-String
		// value also fails the cast and yields null after a debug log.
		Context con = (Context) this.pageContext.getRequest().getAttribute(EMPConstance.ATTR_CONTEXT);
		if (con != null) {
			try {
				String value = (String) con.getDataValue(dataName);
				if (value != null)
					return value;
			} catch (Exception e) {
				EMPLog.log("CMIS", EMPLog.DEBUG, 0, "获取数据域值时出错！", e);
			}
		}
		return null;
	}

	@Override
	public DataElement getDataElement(String dataName) {
		Context con = (Context) this.pageContext.getRequest().getAttribute(EMPConstance.ATTR_CONTEXT);
		if (con != null) {
			try {
				return con.getDataElement(dataName);
			} catch (Exception e) {
				EMPLog.log("CMIS", EMPLog.DEBUG, 0, "获取数据元素时出错！", e);
			}
		}
		return null;
	}
	
	/**
	 * 进行字典值的装饰
	 * 
	 * @param value
	 *            值
	 * @param iCollName
	 *            字典项名称
	 * @return 字典项相对应的中文名
	 */
	protected String getDecoratedValue(String value, String iCollName) {
		if (value != null && iCollName != null) {
			String decoratedValue = value;
			try {
				IndexedCollection iColl = null;
				// A missing dictionary returns the value unchanged with a warning. Example: value
				// "Y" with an entry whose enname is "Y" and cnname is "Yes" gives "Yes"; with no
				// matching entry, "Y" comes back.
				iColl = (IndexedCollection) getDataElement(ATTR_DICTDATANAME + "." + iCollName);
				if (iColl == null)
					iColl = (IndexedCollection) getDataElement(iCollName);
				if (iColl == null) {
					EMPLog.log("CMIS", EMPLog.WARNING, 0, "使用字典修饰数据时出错！不存在名为" + iCollName
							+ "的字典项！");
					return value;
				}
				for (int i = 0; i < iColl.size(); i++) {
					KeyedCollection kColl = (KeyedCollection) iColl.get(i);
					String enname = (String) kColl.getDataValue(ATTR_ENNAME);
					if (value.equals(enname)) {
						String cnname = (String) kColl.getDataValue(ATTR_CNNAME);
						decoratedValue = cnname;
						break;
					}
				}
			} catch (Exception e) {
				// decoratedValue is only reassigned on a match, so an exception part-way returns
				// the original value.
				EMPLog.log("CMIS", EMPLog.WARNING, 0, "使用字典修饰数据时出错！", e);
			}
			return decoratedValue;
		}
		return value;
	}
	
	/**
	 * A null value omits the attribute. Otherwise it is single-quoted and escaped, e.g.
	 * str("title", "a'b") gives " title='a&#39;b'".
	 */
	protected String str(String name, Object value) {
		return value != null ? " " + name + "='" + escapeAttr(String.valueOf(value)) + "'" : "";
	}

	/**
	 * Escapes the five characters that could end or break a quoted attribute, keeping the single
	 * quotes added by str balanced.
	 */
	private static String escapeAttr(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
	
	/*
	 * 替换$...$之间的内容
	 */
	public String repExpress(String express, KeyedCollection kcoll) {
		if (kcoll != null) {
			StringBuffer buffer = new StringBuffer();
			try {
				int idx_start = 0;
				int idx_end = 0;
				// n marks the start of unconsumed text, and after a replacement it jumps to the
				// closing $ so the increment resumes just past it. Example: "a$x$b" with x="1"
				// appends "a", then "1", then the tail "b", giving "a1b". An unmatched $ copies
				// the rest literally.
				for (int n = 0; n < express.length(); n++) {
					idx_start = express.indexOf("$", n);
					if (idx_start < 0) {
						buffer.append(express.substring(n));
						break;
					} else {
						idx_start = idx_start + 1;
					}
					idx_end = express.indexOf("$", idx_start);
					if (idx_end < 0) {
						buffer.append(express.substring(n));
						break;
					}

					String st_dataname = express.substring(idx_start, idx_end);
					// 变量名为空时不输出这一段
					if (!st_dataname.trim().equals("")) {
						String st_value = (String) kcoll.getDataValue(st_dataname);
						if (st_value == null) {
							st_value = "";
						}
						buffer.append(express.substring(n, idx_start - 1));
						buffer.append(st_value);
					}
					n = idx_end;
				}

				// Assigned only after the loop finishes, so an exception leaves the template
				// returned unchanged.
				express = buffer.toString();

			} catch (Exception ex) {
				EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "Replace expression error!", ex);
			}
		}
		return express;
	}

	public String getMenuId() {
		// A Context value takes precedence over a request parameter of the same name.
		String menuId = this.getDataValue("menuId");
		if (menuId == null)
			menuId = this.pageContext.getRequest().getParameter("menuId");
		return menuId;
	}
}
