/*
 * A JSP tag for one tab panel that works inside an EMPTabContainer parent. When the tag starts, it
 * registers a detached copy of its attributes with that container. If no data source is set, it
 * also wraps its body in a div whose id is the tag name. doEndTag closes that div under the same
 * condition.
 */
package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.web.jsptags.EMPTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class EMPTabPanel extends EMPTagSupport
{
	EMPTabContainer container;

	private String dataSrc;
	private String label;
	private boolean cacheData = false;
	private boolean active = false;

	public void setParent(Tag parent)
	{
		// Any parent that is not an EMPTabContainer makes this cast throw ClassCastException.
		container = (EMPTabContainer) parent;
	}

	public int doStartTag() throws JspException
	{
		if (container != null)
		{
			// A copy is registered rather than this handler, so later changes to this handler's
			// fields do not reach the registered panel.
			container.addEMPTabPanel((EMPTabPanel) this.clone());
		}

		// With dataSrc set, neither this method nor doEndTag writes the div, so the opening and
		// closing markup stay balanced.
		if (dataSrc == null)
		{
			try
			{
				JspWriter writer = super.pageContext.getOut();
				writer.write("\r\n<div id=\"");
				writer.write(super.getName());
				writer.write("\">\r\n");
			}
			catch (Exception e)
			{
				throw new JspException(e.getMessage(), e);
			}
		}
		return Tag.EVAL_BODY_INCLUDE;
	}
	
	public Object clone()
	{
		// Only the five attribute values are copied; the copy's container field stays null.
		EMPTabPanel tab = new EMPTabPanel();
		tab.setName(this.getName());
		tab.setDataSrc(this.getDataSrc());
		tab.setLabel(this.getLabel());
		tab.setActive(this.active);
		tab.setCacheData(this.cacheData);
		return tab;
	}

	public int doEndTag() throws JspException
	{
		if (dataSrc == null)
		{
			try
			{
				JspWriter writer = super.pageContext.getOut();
				writer.write("\r\n</div>");
			}
			catch (Exception e)
			{
				throw new JspException(e.getMessage(), e);
			}
		}
		return Tag.SKIP_BODY;
	}

	public String getDataSrc()
	{
		return dataSrc;
	}

	public void setDataSrc(String dataSrc)
	{
		this.dataSrc = dataSrc;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public boolean isCacheData()
	{
		return cacheData;
	}

	public void setCacheData(boolean cacheData)
	{
		this.cacheData = cacheData;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

}
