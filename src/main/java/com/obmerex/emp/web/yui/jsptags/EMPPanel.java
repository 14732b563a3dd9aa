package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.web.jsptags.EMPTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Display information in a panel.
 */
public class EMPPanel extends EMPTagSupport {

	// 内嵌页面的src地址
	private String dataSrc = null;
	// 面板的title显示文字
	private String title = null;
	// 国际化
	private boolean languageRegist = false;
	// 面板的default height
	private int height = 0;
	// panel可关闭
	private boolean closable = false;
	// panel可最小化
	private boolean resizable = false;
	// panel可重新加载
	private boolean reloadable = false;
	// panel定时重新加载
	private boolean autoReload = false;
	// panel定时重新加载的时延
	private int  reloadDelay = 120000; // default: 2min.

	// panel 自包含
	private boolean selfContainer = false;

	/**
	 * handler for start tag, creates the necessary divs and writes out the
	 * needed information to load the content page.
	 * 
	 * @return always EVAL_BODY_INCLUDE.
	 * @throws JspException
	 *             if an JspExcetipon occurs.
	 */
	public int doStartTag() throws JspException {
		try {
			JspWriter writer = super.pageContext.getOut();

			// The outer div stays open here; doEndTag closes it together with the body div.
			writer.write("<div id=\"");
			writer.write(super.getName());
			writer.write("\" class=\"empPanel\">");
			// 需要关闭、最小化或刷新时画头部，否则仅在有标题时画头部。
			if ( resizable || reloadable || closable) {
				writer.write("<div id=\"");
				writer.write(super.getName());
				writer.write("_hd\" class=\"empPanel_hd\">");
				if ( title != null) {
					writer.write("<div id=\"");
					writer.write(super.getName());
					writer.write("_title\" class=\"float_left\">");
					writer.write(super.getResourceValue(title));
					writer.write("</div>");
				}
				if ( closable) {
					writer.write("<div id=\""+this.getName()+"_cls\" class=\"empPanel_close\" onclick=\"closePanel( this );\"></div>");
				}
				if ( resizable) {
					writer.write("<div id=\""+this.getName()+"_res\" class=\"empPanel_min\" onclick=\"togglePanel(this);\"></div>");
				}
				// A reload button is drawn only when there is a source to reload.
				if (reloadable && dataSrc != null) {
					writer.write("<div id=\""+this.getName()+"_rel\" class=\"empPanel_reload\" onclick=\"");

					if (dataSrc.startsWith("http://")) {
						writer.write("document.getElementById('");
						writer.write(getName());
						writer.write("_ifrm').src = '");
						writer.write(dataSrc);
						writer.write("';\"></div>");
					} else {
						writer.write("updateDivContent('");
						writer.write(super.getGetURL(dataSrc));
						writer.write("', '");
						writer.write(name);
						writer.write("_bd', '');\"></div>");
					}
				}
				writer.write("</div>"); // End of Header Div.
			} else {
				if (title != null) {
					writer.write("<div id=\"");
					writer.write(super.getName());
					writer.write("_hd\" class=\"empPanel_hd\">");

					writer.write("<div id=\"");
					writer.write(super.getName());
					writer.write("_title\">");
					writer.write(super.getResourceValue(title));
					writer.write("</div>");
					writer.write("</div>"); // End of Header Div.
				}
			}
			// Start of body div.
			writer.write("<div id=\"");
			writer.write(super.getName());
			writer.write("_bd\" class=\"empPanel_bd\">");
			if (dataSrc.startsWith("http://")) {
				writer.write("<iframe id=\"");
				writer.write(getName());
				// A positive height fixes the iframe height; zero, the default, or a negative
				// value gives height auto and lets resizeIFrame size it on load.
				if (height > 0) {
					String heightStr = String.valueOf(height);
					
					writer.write("_ifrm\" marginheight=\"1\" marginwidth=\"1\"  frameBorder=\"0\" scrolling=\"no\"  src=\"" + dataSrc + "\" height=\" " + heightStr +" \" width=\"100%\"></iframe>");
				} else {
					
					writer.write("_ifrm\" marginheight=\"1\" marginwidth=\"1\" onload=\"resizeIFrame(this)\" frameBorder=\"0\" scrolling=\"no\"  src=\"" + dataSrc + "\" height=\"auto\" width=\"100%\"></iframe>");
					
				}
			}

		} catch (Exception ex) {
		}
		// Every exception above is discarded and the body is still included.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		JspWriter writer = super.pageContext.getOut();
		try {
			// Closes the body div and the outer div from doStartTag; the header div was closed
			// there.
			writer.write("</div></div>\n");
			StringBuffer func = new StringBuffer();
			if (dataSrc != null) {
				if (!dataSrc.startsWith("http://")) {
					func.append("updateDivContent('");
					func.append(super.getGetURL(dataSrc));
					func.append("', '").append(name).append("_bd', '');\n");
					if (autoReload){
						// reloadDelay is in milliseconds: the default 120000 is two minutes.
						func.append("panelAutoReload('div','"+ name + "_bd','"+super.getGetURL(dataSrc)+"',"+reloadDelay+");\n");
					}
				} else {
					if (autoReload){
						func.append("panelAutoReload('iframe','"+ name + "_ifrm','" + dataSrc +"'," + reloadDelay +");\n");
					}
				}
			}
			if (languageRegist && !dataSrc.startsWith("http://")){
				func.append("EMP.widget.MultiLanguage.regist ('ml_div_'+this.id, {type:'div', url:'" +  super.getGetURL(dataSrc) + "', target:'" + name + "_bd'});\n");
			}
			// A script block is written only when at least one call was generated.
			if (func.length()>0){
				writer.write("<script type=\"text/JavaScript\" language=\"JavaScript\" defer >\n");
				writer.write(func.toString());
				writer.write("</script>\n");
			}
		} catch (Exception ex) {
		}
		return SKIP_BODY;
	}

	/**
	 * get the URL of the content to be displayed in this panel.
	 * 
	 * @return the URL of the content to be displayed in this panel
	 */
	public String getDataSrc() {
		return dataSrc;
	}

	/**
	 * set the URL of the content to be displayed in this panel.
	 */
	public void setDataSrc(String srcURL) {
		this.dataSrc = srcURL;
	}

	/**
	 * get the title of this panel.
	 * 
	 * @return the title of this panel
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * set the title of this panel.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * checks if this panel is self contained.
	 * 
	 * @return true if this panel is self contained, otherwise false
	 */
	public boolean isSelfContainer() {
		return selfContainer;
	}

	/**
	 * set whether this panel is self contained.
	 */
	public void setSelfContainer(boolean selfContainer) {
		this.selfContainer = selfContainer;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public boolean isAutoReload() {
		return autoReload;
	}
	
	public void setAutoReload(boolean autoReload) {
		this.autoReload = autoReload;
	}

	public boolean isReloadable() {
		return reloadable;
	}

	public void setReloadable(boolean reloadable) {
		this.reloadable = reloadable;
	}

	public int getReloadDelay() {
		return reloadDelay;
	}

	public void setReloadDelay(int reloadDelay) {
		this.reloadDelay = reloadDelay;
	}
	
	public boolean isClosable() {
		return closable;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isLanguageRegist() {
		return languageRegist;
	}

	public void setLanguageRegist(boolean languageRegist) {
		this.languageRegist = languageRegist;
	}
}
