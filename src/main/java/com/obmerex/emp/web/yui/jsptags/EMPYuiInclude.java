/*
 * Writes script and stylesheet tags into the page for a chosen set of YUI modules and the
 * project's own scripts. Boolean attributes set through the setters pick the features. doStartTag
 * first turns those features into local dependency flags, with wizard or workBench implying
 * tabView. It then writes the base libraries, the shared dependencies, each widget with its
 * optional CSS, and finally the project scripts, in a fixed order. Every path is scriptPath plus a
 * relative name resolved by the inherited getFileURL, and noCss suppresses every stylesheet.
 */
package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class EMPYuiInclude extends EMPTagSupport
{

	private static final long serialVersionUID = 1L;

	/**
	 * Joined to each relative name with no separator added, so a value without a trailing slash
	 * gives paths like "scriptsyui/...".
	 */
	private String scriptPath = "scripts/";
	/**
	 * When true, no stylesheet is written, overriding layout and every per-module CSS flag.
	 */
	private boolean noCss = false;
	private boolean layout = true;
	/**
	 * Defaults to true, so the menu, container, history and dom-event scripts load unless the page
	 * turns this off.
	 */
	private boolean menu = true;
	private boolean menuCss = true;
	private boolean treeView = false;
	private boolean treeViewCss = true;
	private boolean combobox = false;
	private boolean tabView = false;
	private boolean tabViewCss = true;
	/**
	 * Only "round" in any letter case selects round tabs; any other value, including null, gives
	 * border tabs.
	 */
	private String tabType = "border"; //round,border
	private boolean workBench = false;
	private boolean wizard = false;
	private boolean softKeyboard = false;
	private boolean containerCss = true;
	private boolean calendar = false;
	private boolean calendarCss = true;
	private boolean animation = false;
	private boolean dragdrop = false;
	private boolean periodicalUpdater = false;
	private boolean theme = false;
	private boolean panel = false;
	private boolean multiLanguage = false;

	public int doStartTag() throws JspException
	{
		JspWriter out = this.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		sb.append(getJS("yui/yahoo/yahoo-min.js"));
		sb.append(getJS("yui/event/event-min.js"));
		sb.append(getJS("yui/connection/connection-min.js"));

		if (layout && !noCss)
			sb.append(getCSS("yui/reset-fonts-grids.css"));

		// Dependency flags set by one or more features, so a shared library is written once even
		// when several features need it.
		boolean yahooDomEvent = false;
		boolean element = false;
		boolean history = false;
		boolean container = false;

		// This writes the field, so the implied tabView stays set on this tag instance after the
		// call.
		if (wizard || workBench)
			tabView = true;
		// Example: with menu false and only calendar true, the output is yahoo, event, connection,
		// reset-fonts-grids.css, yahoo-dom-event, calendar.js, calendar.css, emp.js, connection.js
		// and empCalendar.js.
		if (dragdrop || animation || theme || calendar)
			yahooDomEvent = true;
		if( tabView)
		{
			yahooDomEvent = true;
			element = true;
		}
		if( menu)
		{
			yahooDomEvent = true;
			container = true;
			history = true;
		}
		if( softKeyboard)
			container = true;

		if (yahooDomEvent)
			sb.append(getJS("yui/yahoo-dom-event/yahoo-dom-event.js"));
		if (element)
			sb.append(getJS("yui/element/element-beta-min.js"));
		if (history)
			sb.append(getJS("yui/history/history-experimental-min.js"));
		// Reached when menu or softKeyboard is set; the container stylesheet also needs
		// containerCss and not noCss.
		if (container)
		{
			sb.append(getJS("yui/container/container-min.js"));
			if (containerCss && !noCss)
				sb.append(getCSS("yui/container/assets/container.css"));
		}

		if (dragdrop)
			sb.append(getJS("yui/dragdrop/dragdrop-min.js"));
		if (animation)
			sb.append(getJS("yui/animation/animation-min.js"));

		if (tabView)
		{
			sb.append(getJS("yui/tabview/tabview-min.js"));
			if (tabViewCss && !noCss)
			{
				sb.append(getCSS("yui/tabview/assets/tabview.css"));
				if( "round".equalsIgnoreCase(tabType))
					sb.append(getCSS("yui/tabview/assets/round_tabs.css"));
				else
					sb.append(getCSS("yui/tabview/assets/border_tabs.css"));
			}
		}
		if (treeView)
		{
			sb.append(getJS("yui/treeview/treeview-min.js"));
			if (treeViewCss && !noCss)
			{
				sb.append(getCSS("yui/treeview/assets/tree.css"));
			}
		}

		if (menu)
		{
			sb.append(getJS("yui/menu/menu-min.js"));
			if (menuCss && !noCss)
			{
				sb.append(getCSS("yui/menu/assets/menu.css"));
			}
		}
		if (calendar)
		{
			sb.append(getJS("yui/calendar/calendar.js"));
			if (calendarCss && !noCss)
			{
				sb.append(getCSS("yui/calendar/assets/calendar.css"));
			}
		}

		// The project scripts always come after every library file, and emp.js and connection.js
		// are written whatever the flags.
		sb.append(getJS("yui/emp.js"));
		sb.append(getJS("yui/connection.js"));
		if (menu)
		{
			sb.append(getJS("yui/empmenu.js"));
			sb.append(getJS("yui/history.js"));
		}

		if (softKeyboard)
		{
			sb.append(getJS("yui/empSoftKeyboard.js"));
		}
		if (combobox)
		{
			sb.append(getJS("yui/combobox.js"));
		}
		if (periodicalUpdater)
		{
			sb.append(getJS("yui/periodicalUpdater.js"));
		}
		if (theme)
		{
			sb.append(getJS("yui/theme.js"));
		}
		if (wizard)
		{
			sb.append(getJS("yui/wizzard.js"));
		}
		if (workBench)
		{
			sb.append(getJS("yui/empWorkBench.js"));
		}
		if (panel)
		{
			sb.append(getJS("yui/empPanel.js"));
		}
		if (calendar)
		{
			sb.append(getJS("yui/empCalendar.js"));
		}
		if (multiLanguage)
		{
			sb.append(getJS("yui/multiLanguage.js"));
		}

		// An IOException is only logged, and the tag still returns SKIP_BODY, so the page
		// continues without the includes.
		try
		{
			out.write(sb.toString());
		}
		catch (IOException e)
		{
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0,
					"EMPYuiInclude: Output HTML via JSP Writer error!", e);
		}
		return Tag.SKIP_BODY;
	}

	/**
	 * Resolves scriptPath plus filename through getFileURL, logs it at debug level and returns one
	 * script element ending in a newline.
	 */
	public String getJS(String filename)
	{
		String realname = this.getFileURL(scriptPath + filename);
		EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.DEBUG, 0,
				"EMPYuiInclude: Add JavaScript to page: " + realname);
		return "<script type=\"text/javascript\" language=\"JavaScript\" src=\""
				+ realname + "\"> </script>\n";
	}

	/**
	 * Same resolution and logging as getJS, but returns a stylesheet link element.
	 */
	public String getCSS(String filename)
	{
		String realname = this.getFileURL(scriptPath + filename);
		EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.DEBUG, 0,
				"EMPYuiInclude: Add CSS to page: " + realname);
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + realname
				+ "\">\n";
	}

	public int doEndTag() throws JspException
	{
		return Tag.SKIP_BODY;
	}

	public void setScriptPath(String scriptPath)
	{
		this.scriptPath = scriptPath;
	}

	public void setAnimation(boolean animation)
	{
		this.animation = animation;
	}

	public void setCombobox(boolean combobox)
	{
		this.combobox = combobox;
	}

	public void setDragdrop(boolean dragdrop)
	{
		this.dragdrop = dragdrop;
	}

	public void setLayout(boolean layout)
	{
		this.layout = layout;
	}

	public void setMenu(boolean menu)
	{
		this.menu = menu;
	}

	public void setSoftKeyboard(boolean softKeyboard)
	{
		this.softKeyboard = softKeyboard;
	}

	public void setTabView(boolean tabView)
	{
		this.tabView = tabView;
	}

	public void setTreeView(boolean treeView)
	{
		this.treeView = treeView;
	}

	public void setPeriodicalUpdater(boolean periodicalUpdater)
	{
		this.periodicalUpdater = periodicalUpdater;
	}

	public void setTabType(String tabType)
	{
		this.tabType = tabType;
	}

	public void setTheme(boolean theme)
	{
		this.theme = theme;
	}

	public void setWizard(boolean wizard)
	{
		this.wizard = wizard;
	}

	public void setWorkBench(boolean workBench)
	{
		this.workBench = workBench;
	}

	public void setPanel(boolean panel)
	{
		this.panel = panel;
	}

	public void setMultiLanguage(boolean multiLanguage)
	{
		this.multiLanguage = multiLanguage;
	}

	public void setCalendar(boolean calendar)
	{
		this.calendar = calendar;
	}

	public void setCalendarCss(boolean calendarCss)
	{
		this.calendarCss = calendarCss;
	}

	public void setContainerCss(boolean containerCss)
	{
		this.containerCss = containerCss;
	}

	public void setMenuCss(boolean menuCss)
	{
		this.menuCss = menuCss;
	}

	public void setTabViewCss(boolean tabViewCss)
	{
		this.tabViewCss = tabViewCss;
	}

	public void setTreeViewCss(boolean treeViewCss)
	{
		this.treeViewCss = treeViewCss;
	}

	public void setNoCss(boolean noCss)
	{
		this.noCss = noCss;
	}

}
