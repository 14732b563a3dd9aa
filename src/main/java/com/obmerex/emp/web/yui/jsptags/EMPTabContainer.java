/*
 * Renders a YUI TabView. doStartTag clears the panel list and writes a placeholder div named after
 * the tag plus "_p", then includes the body, during which panels are collected through
 * addEMPTabPanel. doEndTag builds a script creating the TabView under a unique variable name and
 * one Tab per panel in list order: tabs with a data source load remotely, others get their content
 * copied from an existing element. Adding the view to the page and copying inline content run once
 * the placeholder is ready.
 */
package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Tabel for the Tab(YUI) component
 */
public class EMPTabContainer extends EMPTagSupport{

	/**
	 * Cleared at each start tag so panels from an earlier rendering do not carry over.
	 */
	private List panels = new ArrayList();
	private String orientation = null;
	/**
	 * Shared by all instances; the post-increment under synObj gives each rendering a distinct
	 * suffix, e.g. name "tabs" yields "tabs0", then "tabs1".
	 */
	private static int serialNo = 0;
	private static Object synObj = new Object();
	public void addEMPTabPanel(EMPTabPanel panel){
		this.panels.add(panel);
	}

	/**
	 * write out the composite to create a empty tab;
	 * the real tabs will be added later after all body methods are invoked.
	 */
	public int doStartTag() throws JspException {
		try {
			panels.clear();

			// Write out the div:
			JspWriter writer = super.pageContext.getOut();
			writer.write("<div id=\"");
			writer.write( super.getName() + "_p"); // p for pane.
			writer.write("\"></div>\n");
		} catch (Exception ex) {
			//no exception.
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException{
		JspWriter writer = super.pageContext.getOut();
		StringBuffer buffer = new StringBuffer("<script type=\"text/JavaScript\" language=\"JavaScript\">\n");
		String tabViewName;
		synchronized (synObj) {
			tabViewName = getName() + serialNo++; 
		}
		
		// Orientation goes before the closing quote: id:'tabs', orientation:'left'} with it,
		// id:'tabs'} without.
		buffer.append("var "+tabViewName+" = new YAHOO.widget.TabView({id:'");
		buffer.append(getName());
		if ( this.orientation != null) {
			buffer.append("', orientation:'");
			buffer.append(orientation);
		}
		buffer.append("'});\n");

		StringBuffer apBuf = new StringBuffer();
		// One handler is shared by all remote tabs; it hands the tab's content element and HTML to
		// updateScript on each content change.
		buffer.append("var contentChangeHandler = function(e, tab ) {\n");
	    buffer.append("var div = tab.get('contentEl');\n");
	    buffer.append("updateScript(div, div.innerHTML );\n");
	    buffer.append("return true;};");
		
		for ( int i = 0; i < panels.size(); i++) {
			EMPTabPanel tab = (EMPTabPanel) panels.get(i);
			buffer.append("var  "+tabViewName+"_tab"+i+";\n");
			String	tabLabel = tab.getLabel();
			// Labels pass through getResourceValue before being quoted into the script.
			tabLabel = getResourceValue( tabLabel);
			if ( tab.getDataSrc() != null ) {
				
				String url = tab.getDataSrc();
				url = getGetURL(url);
				buffer.append(tabViewName+"_tab"+i+" = new YAHOO.widget.Tab({\n");
				buffer.append("label:'"+tabLabel+"',\n");
				buffer.append("dataSrc:'"+url+"'");
				if (tab.isCacheData()) buffer.append(", cacheData:true");
				// Both branches close the object literal; only the active flag differs.
				if (tab.isActive()) buffer.append(", active:true});\n");
				else buffer.append("});\n");
				buffer.append(tabViewName+".addTab( "+tabViewName+"_tab"+i+");\n");
				buffer.append(tabViewName+"_tab"+i+".addListener('contentChange', contentChangeHandler, "+tabViewName+"_tab"+i+");\n");
			} else {
				buffer.append(tabViewName+"_tab"+i+" = new YAHOO.widget.Tab({\n");
				buffer.append("label:'"+tabLabel+"',\n");
				// This placeholder is replaced by the copied content once the page element is
				// ready.
				buffer.append("content:'<p>test</p>'");

				if (tab.isActive()) buffer.append(", active:true});\n");
				else buffer.append("});\n");
				buffer.append(tabViewName+".addTab("+tabViewName+"_tab"+i+");\n");

				// copy the original div's content into the tab, then hide and empty it so the ids aren't duplicated.
				apBuf.append(tabViewName+"_tab"+i+".set('content', document.getElementById('"
					+ tab.getName() + "').innerHTML);\n");
				apBuf.append("document.getElementById('" + tab.getName() + "').style.display=\"none\";\n");
				apBuf.append("document.getElementById('" + tab.getName() + "').innerHTML='';\n");
			}
		}
		// The copy statements run after appendTo, inside the ready callback, so they execute only
		// once the placeholder exists.
		buffer.append("YAHOO.util.Event.onContentReady('"+getName()+"_p', function() {\n" );
		buffer.append(tabViewName+".appendTo(this);\n");
		buffer.append( apBuf );
		buffer.append("});\n</script>\n");
		// Write failures are swallowed and the tag still returns SKIP_BODY.
		try {
			writer.write(buffer.toString());
		} catch (Exception e) {

		}
		return SKIP_BODY;
	}

	/**
	 * @return the orientation
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
}
