/*
 * Renders a data table for a named indexed collection as one div holding a single table. The table
 * has a header, a hidden sample row, one row per record, a statistics row, a message row and a
 * paging bar. Each tbody is written hidden and the table is marked rendered=false. doStartTag
 * clears the column list and includes the body. doEndTag then reads the columns added through
 * addCMISDataField, looks up the collection by icollName and writes all the markup in one output
 * call. The paging bar's labels come from resources, with built-in defaults.
 */
package com.obmerex.emp.ext.tag;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.ext.tag.field.EMPExtFieldBase;
import com.obmerex.emp.ext.tag.page.EMPExtPageObjects;

import java.util.Vector;

import javax.servlet.jsp.JspException;

public class EMPExtDataTable extends EMPExtTagSupport{

	private static final long serialVersionUID = 1L;

	private String url;

	/**
	 * Column definitions in display order; every section of the table loops over this same list,
	 * so their cells line up.
	 */
	protected Vector fields = new Vector();

	private String icollName = null;

	private String objectName = null;

	/**
	 * Keeps the base class; setCss adds extra classes after it instead of replacing it.
	 */
	private String css = "emp_table";

	private int selectType = 1;

	private boolean needTableTitle = true;

	protected boolean needRecordSize = true;

	private boolean pageMode = true;

	private boolean editable = false;

	private String statisticType = null;

	protected String checkColumn = null;

	private String ext_firstPage = "ext_firstPage";

	private String ext_prePage = "ext_prePage";

	private String ext_Page = "ext_Page";

	private String ext_gong = "ext_gong";

	private String ext_nextPage = "ext_nextPage";

	private String ext_lostPage = "ext_lostPage";

	private String ext_perPage = "ext_perPage";

	private String ext_forwardPage = "ext_forwardPage";

	private String ext_row = "ext_row";

	private String ext_thePage = "ext_thePage";

	public int doStartTag() throws JspException {
		// Cleared at each start, so columns added during an earlier use of this handler are not
		// rendered again.
		fields.clear();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			// When the request carries a page objects holder, the table is recorded there under
			// its collection name.
			EMPExtPageObjects pageObjs = (EMPExtPageObjects)pageContext.getRequest().getAttribute("EMP_PAGE_OBJECTS");
			if(pageObjs != null){
				pageObjs.addDataTable(icollName);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<div id='emp_table_").append(icollName).append("_div'>\n");

			IndexedCollection iColl = (IndexedCollection)getDataElement(icollName);
			sb.append("<table id='emp_table_").append(icollName).append("_table'");
			// A missing collection still produces the full table, flagged with nodata and with an
			// empty main body.
			if(iColl == null) {
				sb.append(str("nodata", "true"));
			}
			sb.append(str("dataName", icollName));
			sb.append(str("objectName", objectName));
			sb.append(str("class", css));
			sb.append(str("pageMode", pageMode+""));
			sb.append(str("selectType", selectType+""));
			sb.append(str("needTableTitle", needTableTitle+""));
			sb.append(str("editable", editable+""));
			sb.append(str("statisticType", statisticType));
			sb.append(str("checkColumn", checkColumn));
			sb.append(str("rendered", "false"));
			String url = this.url;

			// Expressions in the url are resolved against the context's data when a request
			// context exists, otherwise with null, and the result then goes through getURL as a
			// GET.
			Context context = (Context)pageContext.getRequest().getAttribute(EMPConstance.ATTR_CONTEXT);
			if(context == null){
				url = repExpress(this.url, null);
			}else{
				url = repExpress(this.url, (KeyedCollection)context.getDataElement());
			}

			url = getURL(url, "GET");

			sb.append(str("url", url));
			sb.append(">\n");
			int i=0;
			// Counts every column, hidden ones too. With three fields, one of them hidden, it ends
			// at 3, so the message and paging cells span the full width.
			int colspans = 0;
			if(needTableTitle){
				sb.append("<thead>\n<tr>");
			}else{
				// The header is still written when not needed, only hidden, so each column keeps
				// its th with its columnName and hidden flag.
				sb.append("<thead style='display:none'>\n<tr>");
			}
			for(; fields != null && i<fields.size(); i++){
				 EMPExtFieldBase column = (EMPExtFieldBase)fields.elementAt(i);
				 sb.append("<th id='emp_table_").append(icollName);
				 sb.append("_th_").append(column.getId()).append("'");
				 sb.append(str("columnName", column.getId()));
				 sb.append(str("hidden", column.isHidden()+""));
				 if(column.isHidden()){
					 sb.append(str("style", "display:none"));
				 }
				 sb.append(">").append(column.getTableHead()).append("</th>");
				 colspans++;
			}
			sb.append("</tr>\n</thead>\n");
			// Template row whose cells are rendered with a null record, giving one blank cell per
			// column.
			sb.append("<tbody id='emp_table_").append(icollName).append("_tbodysample'");
			sb.append(" style=\"display:none\"><tr>\n");

			for(i=0; fields != null && i<fields.size(); i++){
				 EMPExtFieldBase column = (EMPExtFieldBase)fields.elementAt(i);
				 if(column.isHidden()){
					 sb.append("<td style='display:none'>");
				 }else{
					 sb.append("<td>");
				 }
				 sb.append(column.render(null, column.isFlat())).append("</td>");
			}

			sb.append("</tr></tbody>\n");

			sb.append("<tbody id='emp_table_").append(icollName).append("_tbodymain'");
			sb.append(" style=\"display:none\">\n");
			// One row per record, each cell rendered from that record's keyed collection; hidden
			// columns keep their cell so positions match the header.
			if(iColl != null){
				for(i=0; i<iColl.size(); i++){
					 KeyedCollection kColl = (KeyedCollection)iColl.getElementAt(i);
					 sb.append("<tr>\n");
					 for(int k=0; fields != null && k<fields.size(); k++){
						EMPExtFieldBase column = (EMPExtFieldBase)fields.elementAt(k);
						 if(column.isHidden()){
							 sb.append("<td style='display:none'>");
						 }else{
							 sb.append("<td>");
						 }
						sb.append(column.render(kColl, column.isFlat())).append("</td>");
					 }
					 sb.append("</tr>\n");
				}
			}
			sb.append("</tbody>\n");
			sb.append("<tbody id='emp_table_").append(icollName).append("_tbodystat'");
			sb.append(" style=\"display:none\">\n<tr>");
			for(i=0; fields != null && i<fields.size(); i++){
				 EMPExtFieldBase column = (EMPExtFieldBase)fields.elementAt(i);
				 if(column.isHidden()){
					 sb.append("<td style='display:none'>");
				 }else{
					 sb.append("<td>");
				 }
				 // Only columns flagged for statistics get a span carrying their name, data type
				 // and type config; the other cells stay empty.
				 if(column.getStatistic()){
					 sb.append("<span dataName='").append(column.getId());
					 sb.append("' dataType='").append(column.getDataType());
					 sb.append("' dataTypeConfig='").append(column.getDataTypeConfig());
					 sb.append("'></span>");
				 }
				 sb.append("</td>");
			}
			sb.append("</tr>\n</tbody>\n");
			sb.append("<tbody id='emp_table_").append(icollName).append("_tbodymsg'");
			sb.append(" style=\"display:none\">\n");
			sb.append("<tr><td colspan="+colspans+"><span></span></td></tr>");
			sb.append("</tbody>\n");
			sb.append("<tbody id='emp_table_").append(icollName).append("_tbodypq'");
			sb.append(" style=\"display:none\">\n");
			// When pageMode is off, getPageQueryHTML returns an empty string, so this cell is left
			// blank.
			sb.append("<tr><td colspan="+colspans+">");
			sb.append(getPageQueryHTML()).append("</td></tr>");
			sb.append("</tbody>\n");
			sb.append("</table>\n</div>\n");
			outputContent(sb.toString());

		} catch (Exception e) {
			// Any failure while building the markup is rethrown as a JspException that keeps the
			// cause, and nothing is output.
			throw new JspException(e.getMessage(), e);
		}
		return 0;
	}

	public String getPageQueryHTML(){
		// Without page mode there is no paging bar at all.
		if(!pageMode){
			return "";
		}

		// Missing page info values become empty strings, so the current page span and the per-page
		// input are written empty instead of failing.
		String pageSize = getDataValue("pageInfo.maxLine");
		if(pageSize == null){
			pageSize = "";
		}

		String pageIdx = getDataValue("pageInfo.currentPage");
		if(pageIdx == null){
			pageIdx = "";
		}

		String recordSize = getDataValue("pageInfo.recordSize");
		if(recordSize == null){
			recordSize = "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<button id='emp_pq_first'>"+this.getPageInfo(ext_firstPage, "首页")+"</button>");
		sb.append("<button id='emp_pq_previous'>"+this.getPageInfo(ext_prePage, "上一页")+"</button>");
		sb.append(this.getPageInfo(ext_thePage, "第")+"<span id='emp_pq_currentPage'>").append(pageIdx).append("</span>"+this.getPageInfo(ext_Page, "页"));
		// With the record size shown, the bar adds a total-page placeholder, the hidden record
		// count, and next and last buttons; otherwise it has only a next button.
		if(needRecordSize){
			sb.append("，"+this.getPageInfo(ext_gong, "共")+"<span id='emp_pq_totalPage'>?</span>"+this.getPageInfo(ext_Page, "页"));
			sb.append("<span id='emp_pq_recordSize' style='display:none'>").append(recordSize).append("</span>");
			sb.append("<button id='emp_pq_next'>"+this.getPageInfo(ext_nextPage, "下一页")+"</button>");
			sb.append("<button id='emp_pq_last'>"+this.getPageInfo(ext_lostPage, "尾页")+"</button>");
		}else{
			sb.append("<button id='emp_pq_next'>"+this.getPageInfo(ext_nextPage, "下一页")+"</button>");
		}
		// The jump input and button are always present, and the per-page input is prefilled with
		// the current page size.
		sb.append("<input id='emp_pq_jumpInput'/><button id='emp_pq_jumpButton'>"+this.getPageInfo(ext_forwardPage, "跳转")+"</button>");
		sb.append(this.getPageInfo(ext_perPage, "每页")+"<input id='emp_pq_maxLine' value='").append(pageSize).append("'/>"+this.getPageInfo(ext_row, "行"));
		return sb.toString();
	}
	private String getPageInfo(String resourceId, String defaultstr){
		// The resource text is used only when the lookup gives something other than null or the
		// key itself; otherwise the default passed in is returned.
		if(resourceId != null){
			String str = this.getResourceValue(resourceId);
			if(str != null && !str.equals(resourceId)){
				defaultstr = str;
			}
		}
		return defaultstr;
	}

	public void setPageMode(boolean pageMode) {
		this.pageMode = pageMode;
	}

	public void setCss(String css) {
		// For example, setCss("wide") stores "emp_table wide".
		this.css = "emp_table "+css;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setIcollName(String icollName) {
		this.icollName = icollName;
	}

	public void setNeedTableTitle(boolean needTableTitle) {
		this.needTableTitle = needTableTitle;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public void setStatisticType(String statisticType) {
		this.statisticType = statisticType;
	}

	public void addCMISDataField(EMPExtFieldBase tag){
		fields.addElement(tag);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNeedRecordSize() {
		return needRecordSize;
	}

	public void setNeedRecordSize(boolean needRecordSize) {
		this.needRecordSize = needRecordSize;
	}

	public String getCheckColumn() {
		return checkColumn;
	}

	public void setCheckColumn(String checkColumn) {
		this.checkColumn = checkColumn;
	}
}
