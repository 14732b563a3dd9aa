package com.obmerex.emp.ext.tag;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.ext.tag.field.EMPExtFieldBase;

import java.util.Vector;

import javax.servlet.jsp.JspException;

/**
 * Lays out its fields in a grid of maxColumn columns: the fields in its body hand it a copy of
 * themselves, and it writes them all at its end tag.
 */
public class EMPExtGridLayout extends EMPExtTagSupport {

	private static final long serialVersionUID = 1L;

	protected Vector fields = new Vector();

	protected int maxColumn = 2;

	public int doStartTag() throws JspException {
		// Clears fields that a previous use of this tag handler added.
		fields.clear();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		Context context = (Context) pageContext.getRequest().getAttribute(EMPConstance.ATTR_CONTEXT);
		KeyedCollection kColl = context == null ? null : (KeyedCollection) context.getDataElement();
		StringBuffer sb = new StringBuffer();
		sb.append("<div empClass='EMP.widget.GridLayout'").append(str("id", id)).append(str("maxColumn", new Integer(maxColumn))).append(">\n");
		for (int i = 0; i < fields.size(); i++) {
			EMPExtFieldBase field = (EMPExtFieldBase) fields.elementAt(i);
			sb.append(field.render(kColl, field.isFlat()));
		}
		sb.append("</div>\n");
		outputContent(sb.toString());
		return EVAL_PAGE;
	}

	public void addCMISDataField(EMPExtFieldBase field) {
		fields.addElement(field);
	}

	public int getMaxColumn() {
		return maxColumn;
	}

	public void setMaxColumn(int maxColumn) {
		this.maxColumn = maxColumn;
	}
}
