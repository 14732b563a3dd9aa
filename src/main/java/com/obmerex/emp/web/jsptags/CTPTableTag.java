/*
 * Renders a data collection as a table, built from the column tags nested in its body, in one of
 * three forms chosen in doEndTag by client type: a "wml" table, a flat "kjava" run of label
 * elements, or an HTML table otherwise. doStartTag clears the column list and includes the body,
 * so each nested column registers itself through addTableColumn before doEndTag reads the columns
 * in that order. For each element of the indexed collection named by iCollName, every column
 * renders one cell from that row's keyed collection, and getTableColumnValue resolves the shown
 * value either directly or through a mapping collection. When toBeForm is set, formType 0 wraps
 * the whole table in one form with a submit button, and formType 1 opens a form inside each row.
 * Rendering errors are caught and written to the page as the exception text instead of being
 * thrown.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;

import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/********************/
/* Table Tag to be used in a Form. with EMP flavor */
/**
 * <EMP:table name="price_pick_form" action="form_over_to_ctp.jsp" align="center" needTableTitle="false"  
	collName="aList" formType="0" toBeForm="true">
	    <EMP:tableColumn label="" width="10" action="#" target="_self" formDataName="ids" dataName="ID" formFieldType="checkbox" isSelfAction="false">
		   <EMP:tableColumn label="" width="10"  dataName="rowStart" formFieldType="hidden" isSelfAction="false">
		   <EMP:tableColumn label="" width="10"  dataName="ID" formFieldType="hidden" isSelfAction="false">
			<EMP:tableColumn label="code_title" width="250" align="center"  dataName="SUBJECT" formFieldType="text" isSelfAction="true">
			<EMP:tableColumn label="company_name" width="100" align="center" dataName="company.NAME" formFieldType="text" isSelfAction="false">
			<EMP:tableColumn label="" width="0" align="center" formDataName="pageEvent" formValue="select" dataName="ID" formFieldType="hidden" isSelfAction="false">
			<EMP:tableColumn label="" width="0" align="center" formValue="over_to_ctp.jsp" formDataName="forward" dataName="ID" formFieldType="hidden" isSelfAction="false">
	</EMP:table>
 * 
 */

public class CTPTableTag extends EMPTagSupport {

    /**
     * Class-wide count of constructed instances; the constructor copies it into meSn, which
     * toString uses as this instance's serial.
     */
    static int sn = 0; // 累计的Table标签数量
    /**
     * When null, getTableColumnAction and getFormHeadDefine use super.getContentDivId() instead.
     */
    private String contentDivId = null; // 隶属的Div区域名。

    private String iCollName; // table对应的collection名字
    private String line1Class; // 第一行用的class
    private String line2Class; // 第二行用的class
    private String needTableTitle; // 是否输出表格标题行
    private String action; // 表中超链接中或表单提交的彼mapping或jsp文件名
    private String actionType; // action文件是否是jsp类型
    private String method; // 表单的提交方式
    private String titleClass; // 表格的标题栏类型。
    private String width; // table的width参数
    private String cellspacing; // table的cellspacing参数
    private String cellpadding; // table的cellpadding参数
    private String border; // table的border参数
    private boolean isLayoutContent;
    /**
     * Any other value makes doEndTag emit no form element even when toBeForm is true, though cells
     * may still contain input fields.
     */
    private int formType; // 0代表table为整个form的一部分，1代表为每行一个form，
    private boolean toBeForm;
    /**
     * Filled by addTableColumn while the body runs and read in doEndTag; the order of registration
     * is the column order.
     */
    private Vector columns = new Vector(10);
    private int meSn;

    /**
     * Each instance bumps the shared counter and keeps the new value, so the first tag created
     * reports "TableTag:1".
     */
    public CTPTableTag() {
        super();
        sn++;
        meSn = sn;
    }

    @Override
    public int doStartTag() throws JspException {
        super.doStartTag();
        // Containers may reuse tag handler instances, so columns from an earlier use must be
        // dropped before the body registers this use's columns again.
        columns.clear();
        // The body must be evaluated so that the nested column tags run and add themselves before
        // doEndTag renders.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Writes every column of every row as a consecutive label element, with no table or row
     * wrapper, so the output order is row by row and column by column.
     */
    private void doKJavaTableOut() {
        try {
            JspWriter out = pageContext.getOut();
            StringBuffer buffer = new StringBuffer();
            getLanguage();

            CTPTableColumnTag acolumn1;

            IndexedCollection iColl = (IndexedCollection) getDataElement(iCollName);
            for (int i = 0; i < iColl.size(); i++) {
                KeyedCollection kColl = (KeyedCollection) iColl.getElementAt(i);
                for (int k = 0; columns != null && k < columns.size(); k++) {
                    acolumn1 = (CTPTableColumnTag) columns.elementAt(k);
                    getKJavaTableColumnDefine(acolumn1, buffer, kColl);
                }
            }
            // The buffer is written only once, at the end, so a failure part-way leaves no partial
            // output, only the exception text from the catch block.
            out.write(buffer.toString());

        } catch (Exception ex) {
            try {
                pageContext.getOut().write(ex.toString());
            } catch (Exception ex1) {
            }
        }
    }

    private void doWMLTableOut() {
        try {
            JspWriter out = pageContext.getOut();
            StringBuffer buffer = new StringBuffer();
            getLanguage();

            CTPTableColumnTag acolumn1;
            int i = 0;

            // The columns attribute is the number of registered columns; for example, three column
            // tags give columns="3".
            buffer.append("\n<table  columns=\"");
            buffer.append(String.valueOf((columns.size())));
            buffer.append("\"");
            buffer.append(">\n");
            // Only the exact string "true" turns the title row on; null, "TRUE" or any other value
            // leaves it off.
            if ("true".equals(needTableTitle)) {
                buffer.append(" <tr>\n");
                for (int k = 0; columns != null && k < columns.size(); k++) {
                    acolumn1 = (CTPTableColumnTag) columns.elementAt(k);
                    buffer.append("<td>");
                    if (acolumn1.getLabel() != null) {
                        String label = super.getResourceValue(acolumn1.getLabel());
                        buffer.append(label);
                    }
                    buffer.append("</td>");
                }
                buffer.append(" </tr>\n");
            }

            IndexedCollection iColl = (IndexedCollection) getDataElement(iCollName);
            for (i = 0; i < iColl.size(); i++) {
                KeyedCollection kColl = (KeyedCollection) iColl.getElementAt(i);
                buffer.append("\n<tr>");
                for (int k = 0; columns != null && k < columns.size(); k++) {
                    acolumn1 = (CTPTableColumnTag) columns.elementAt(k);
                    getWMLTableColumnDefine(acolumn1, buffer, kColl);
                }
                buffer.append("\n</tr>\n");
            }
            buffer.append("\n</table>\n");
            out.write(buffer.toString());

        } catch (Exception ex) {
            try {
                pageContext.getOut().write(ex.toString());
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Dispatches on cltType: "wml" and "kjava" get their own renderers, and any other value, null
     * included, gets the HTML table. SKIP_BODY is returned because the body was already included
     * from doStartTag.
     */
    @Override
    public int doEndTag() throws JspException {
        if ("wml".equals(cltType)) {
            doWMLTableOut();
        } else if ("kjava".equals(cltType)) {
            this.doKJavaTableOut();
        } else {
            JspWriter out = pageContext.getOut();
            try {
                StringBuffer buffer = new StringBuffer();
                getLanguage();

                // With formType 0 a single form opens before the table and is closed after it,
                // together with a submit button, in the block after the row loop.
                if (toBeForm && formType == 0)
                    getFormHeadDefine(buffer);

                buffer.append("\n<Table");

                if (name != null) {
                    buffer.append(" name=\"");
                    buffer.append(name);
                    buffer.append("\"");
                }

                if (CSSClass != null) {
                    buffer.append(" class=\"");
                    buffer.append(CSSClass);
                    buffer.append("\"");
                }

                appendTableAttrs(buffer);

                buffer.append(">\n");

                CTPTableColumnTag acolumn1;
                int i = 0;

                if ("true".equals(needTableTitle)) {
                    if (titleClass != null) {
                        // The title class, like line1Class and line2Class below, is written
                        // without quotes around it.
                        buffer.append(" <tr class=");
                        buffer.append(titleClass);
                        buffer.append(">\n");
                    } else {
                        buffer.append(" <tr>\n");
                    }
                    for (int k = 0; columns != null && k < columns.size(); k++) {
                        acolumn1 = (CTPTableColumnTag) columns.elementAt(k);
                        buffer.append("\n<td width=\"");
                        buffer.append(acolumn1.getWidth());
                        buffer.append("\">");
                        if (acolumn1.getLabel() != null) {
                            String label = super.getResourceValue(acolumn1.getLabel());
                            buffer.append(label);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append(" </tr>\n");
                }

                IndexedCollection iColl = (IndexedCollection) getDataElement(iCollName);
                // A collection with no elements still produces the table tags and the optional
                // title row, just with no data rows.
                for (i = 0; i < iColl.size(); i++) {
                    KeyedCollection kColl = (KeyedCollection) iColl.getElementAt(i);
                    // Rows alternate by index: 0, 2, 4… use line1Class and 1, 3, 5… use
                    // line2Class, so with three rows the first and third share line1Class.
                    if (i % 2 == 0) {
                        if (line1Class != null) {
                            buffer.append(" <tr class=");
                            buffer.append(line1Class);
                            buffer.append(">\n");
                        } else {
                            buffer.append(" <tr>\n");
                        }
                    } else {
                        if (line2Class != null) {
                            buffer.append(" <tr class=");
                            buffer.append(line2Class);
                            buffer.append(">\n");
                        } else {
                            buffer.append(" <tr>\n");
                        }
                    }

                    // With formType 1 each row gets its own form between its tr tags, so it
                    // submits only that row's fields; all these forms carry the same name
                    // attribute.
                    if (toBeForm && formType == 1) {
                        getFormHeadDefine(buffer);
                    }

                    for (int k = 0; columns != null && k < columns.size(); k++) {
                        acolumn1 = (CTPTableColumnTag) columns.elementAt(k);
                        getTableColumnDefine(acolumn1, buffer, kColl);
                    }

                    if (toBeForm && formType == 1) {
                        buffer.append("</form>\n");
                    }
                    buffer.append("</tr>\n");
                }
                buffer.append("\n</Table>\n");

                if (toBeForm && formType == 0) {
                    // The submit button sits after the closing table tag but inside the single
                    // form opened before the table.
                    buffer.append("\n<INPUT type=\"submit\"/>\n");
                    buffer.append("</form>\n");
                }
                out.write(buffer.toString());
            } catch (Exception ex) {
                try {
                    // If the build fails, only the exception text is written in place of the
                    // table, since the buffer is never flushed.
                    out.write(ex.toString());
                } catch (Exception ex1) {
                }
            }
        }
        return SKIP_BODY;
    }

    /**
     * 增加填充Table属性的函数。
     *
     * @param buffer
     */
    private void appendTableAttrs(StringBuffer buffer) {
        // Each table attribute is added only when set; align is inherited, and the values are
        // copied as given.
        if (align != null) {
            buffer.append(" align=\"");
            buffer.append(align);
            buffer.append("\" ");
        }
        if (cellspacing != null) {
            buffer.append(" cellspacing=\"");
            buffer.append(cellspacing);
            buffer.append("\" ");
        }
        if (cellpadding != null) {
            buffer.append(" cellpadding=\"");
            buffer.append(cellpadding);
            buffer.append("\" ");
        }
        if (width != null) {
            buffer.append(" width=\"");
            buffer.append(width);
            buffer.append("\" ");
        }
        if (border != null) {
            buffer.append(" border=\"");
            buffer.append(border);
            buffer.append("\" ");
        }
    }

    /**
     * 增加填充Table的单元格属性的函数。
     *
     * @param buffer
     */
    private void appendTableAttrs(StringBuffer buffer,
                                  CTPTableColumnTag currentColumn) {
        // The cell-level overload adds only the column's own align.
        if (currentColumn.getAlign() != null) {
            buffer.append(" align=\"");
            buffer.append(currentColumn.getAlign());
            buffer.append("\" ");
        }
    }

    /**
     * Builds the query string for a link. formDataName is split on ';', and each name is looked up
     * in the row and URL-encoded as UTF-8; for example, "ID;NAME" with ID 7 and NAME "a b" gives
     * "ID=7&NAME=a+b". It returns "" when the name list holds no tokens, such as "" or ";;", and
     * null when formDataName is null; callers append the result straight into the href.
     */
    private String getTableColumnActionRequestString(
            CTPTableColumnTag currentColumn, KeyedCollection kColl) throws Exception {
        String requestStr = null;
        String nameStr = currentColumn.getFormDataName();
        String valueStr;
        String name;
        if (nameStr != null) {
            StringTokenizer token = new StringTokenizer(nameStr, ";");
            while (token.hasMoreElements()) {
                name = token.nextToken();
                valueStr = URLEncoder.encode(String.valueOf(kColl.getDataValue(name)), "UTF-8");
                if (requestStr == null) {
                    requestStr = name + "=" + valueStr;
                } else {
                    requestStr = requestStr + "&" + name + "=" + valueStr;
                }
            }
            if (requestStr == null) {
                requestStr = "";
            }
            return requestStr;
        }
        return null;
    }

    /**
     * Writes the anchor for a self-action column. The href is getGetURL applied to the column's
     * action plus "?", then '&' if that result already contains '=', then the row's request
     * string. For example, if getGetURL returned "detail.do?" the link becomes "detail.do?ID=7",
     * and if it returned "detail.do?sid=1" the link becomes "detail.do?sid=1&ID=7".
     */
    private void getTableColumnAction(CTPTableColumnTag currentColumn,
                                      StringBuffer buffer, KeyedCollection kColl) throws Exception {
        // The local copy keeps the field unchanged; the tag's own div id takes priority over the
        // inherited one.
        String contentDivId = this.contentDivId;
        if (contentDivId == null)
            contentDivId = super.getContentDivId();

        String classStr = currentColumn.getCSSClass();
        String value = getTableColumnValue(currentColumn, kColl);

        if (currentColumn.getDataType() != null)
            value = formatValue(value, currentColumn.getDataType());

        String target = currentColumn.getTarget();
        buffer.append("<a ");
        String action = currentColumn.getAction();

        action = action + "?";
        String href = getGetURL(action);
        if (href.indexOf('=') != -1)
            href = href + '&';

        // With no target on a layout page, the link does not navigate. Its onClick either loads
        // the URL into the given div through updateDivContent or into the working area through
        // updateWorkingArea. Otherwise it is a plain href with an optional target.
        if ((target == null) && isLayoutContent) {
            if (contentDivId != null) {
                buffer.append("href=# onClick=\"javascript:updateDivContent('");
                buffer.append(href);
                buffer.append(getTableColumnActionRequestString(currentColumn,
                        kColl));
                buffer.append("',  '");
                buffer.append(contentDivId);
                buffer.append("', 'text')\"  ");
            } else {
                buffer
                        .append("href=# onClick=\"javascript:updateWorkingArea('");
                buffer.append(href);
                buffer.append(getTableColumnActionRequestString(currentColumn,
                        kColl));
                buffer.append("')\"  ");
            }
        } else {
            buffer.append("href=\"");
            buffer.append(href);
            buffer.append(getTableColumnActionRequestString(currentColumn,
                    kColl));
            buffer.append("\" ");
            if (target != null) {
                buffer.append(" target=\"");
                buffer.append(target);
                buffer.append("\" ");
            }
        }
        if (classStr != null) {
            buffer.append(" class=\"");
            buffer.append(classStr);
            buffer.append("\" ");
        }
        buffer.append(">");
        // The link text is the resolved and formatted value, HTML-escaped; a null value gives an
        // empty link text.
        buffer.append(escapeHtml(value));
        buffer.append("</a>");
    }

    /**
     * Resolves the shown value of a column for one row. Without mapCollName it returns the row's
     * dataName value, or null on any exception. With mapCollName it takes the row's code and scans
     * the mapping collection for the entry whose mapValueName field equals it. It then returns
     * that entry's mapDescName_language field, falling back to plain mapDescName. For example,
     * with STATUS "1", language "en" and mapDescName "DESC", it tries "DESC_en" and then "DESC".
     * When no entry matches it returns null.
     */
    private String getTableColumnValue(CTPTableColumnTag currentColumn,
                                       KeyedCollection kColl) {
        String realValue = null;
        String language = getLanguage();

        if (currentColumn.getMapCollName() != null) {
            try {
                String value = (String) kColl.getValueAt(currentColumn
                        .getDataName());
                IndexedCollection iColl = (IndexedCollection) getDataElement(currentColumn
                        .getMapCollName());
                for (int j = 0; j < iColl.size(); j++) {
                    KeyedCollection akColl = (KeyedCollection) iColl
                            .getElementAt(j);
                    String aValue = (String) akColl.getValueAt(currentColumn
                            .getMapValueName());
                    if (aValue.equals(value)) {
                        // Reset per match so a failed localized lookup is detected by the null
                        // check below.
                        realValue = null;
                        // A missing language-suffixed field throws and is ignored here, so the
                        // fallback lookup runs instead.
                        try {
                            realValue = (String) akColl.getValueAt(currentColumn
                                    .getMapDescName()
                                    + "_" + language);
                        } catch (Exception ex) {

                        }
                        if (realValue == null)
                            realValue = (String) akColl
                                    .getValueAt(currentColumn.getMapDescName());
                        return realValue;
                    }
                }
            } catch (Exception ex) {
                // Failures in the mapping lookup are printed and the method falls through to
                // return null.
                ex.printStackTrace();
            }
        } else {
            try {
                realValue = (String) kColl.getValueAt(currentColumn
                        .getDataName());
                return realValue;
            } catch (Exception ex) {

            }
        }
        return null;
    }

    /**
     * Writes the opening form tag, named after this tag and submitting with method, defaulting to
     * POST. When actionType is "JSPFile" the action comes from getGetURL, when it is null it comes
     * from getPostURL, and any other value writes no action attribute. After the tag it appends
     * whatever getAppendPostField("HTML") supplies.
     */
    private void getFormHeadDefine(StringBuffer buffer) {
        String contentDivId = this.contentDivId;
        if (contentDivId == null)
            contentDivId = super.getContentDivId();
        buffer.append("<form name=\"");
        buffer.append(name);
        buffer.append("\"");
        // The default is stored back into the field, so later forms and getMethod also see "POST".
        if (method == null) {
            method = "POST";
        }
        buffer.append(" method=\"");
        buffer.append(method);
        buffer.append("\" ");

        // On layout pages the submit is routed through script, to the given div or to the working
        // area; otherwise the browser submits the form normally.
        if (isLayoutContent) { // 检查是否在加载页面的情况下使用
            if (contentDivId != null) {
                buffer.append(" onsubmit=\"javascript:submitTheForm(this, '");
                buffer.append(contentDivId).append("')\" ");
            } else
                buffer
                        .append(" onsubmit=\"javascript:submitFormToWorkingArea(this)\" ");
        }

        if ("JSPFile".equals(actionType)) {
            buffer.append(" action=\"");
            buffer.append(getGetURL(action));
            buffer.append("\"");
        } else if (actionType == null) {
            buffer.append(" action=\"");
            buffer.append(getPostURL(action));
            buffer.append("\"");
        }

        buffer.append(">\n");
        buffer.append(super.getAppendPostField("HTML"));

    }

    /**
     * 生成一行中某一列的单元格：超链接列或数据/表单字段列。
     */
    private void getTableColumnDefine(CTPTableColumnTag currentColumn,
                                      StringBuffer buffer, KeyedCollection kColl) throws Exception {
        // The value is resolved and formatted once and used as the shown text in both branches
        // below.
        String value = getTableColumnValue(currentColumn, kColl);
        if (currentColumn.getDataType() != null)
            value = formatValue(value, currentColumn.getDataType());
        String classStr = currentColumn.getCSSClass();
        // A self-action cell holds the link and, only when toBeForm is set, an input for the four
        // field types. The input's value is the literal formValue when set, else the row's raw
        // dataName value, escaped.
        if (currentColumn.isSelfAction()) {
            buffer.append("\n<td ");
            if (currentColumn.getWidth() != null) {
                buffer.append("width=\"");
                buffer.append(currentColumn.getWidth());
                buffer.append("\" ");
            }
            if (classStr != null) {
                buffer.append(" class=\"");
                buffer.append(classStr);
                buffer.append("\" ");
            }
            this.appendTableAttrs(buffer, currentColumn);
            if (currentColumn.customAttr != null) // 加入用户设定的属性
                buffer.append(currentColumn.customAttr);

            buffer.append(">");
            getTableColumnAction(currentColumn, buffer, kColl);

            String fieldType = currentColumn.getFormFieldType();

            // Unlike the branch for cells without a link, inputs here depend on toBeForm.
            if (toBeForm) {
                if ("hidden".equals(fieldType) || "checkbox".equals(fieldType)
                        || "radio".equals(fieldType)
                        || "text".equals(fieldType)) {
                    buffer.append("\n<INPUT TYPE=\"");
                    buffer.append(fieldType);
                    buffer.append("\" NAME=\"");
                    buffer.append(currentColumn.getFormDataName());
                    buffer.append("\"");
                    if (currentColumn.getFormValue() != null) {
                        buffer.append(" value =\"");
                        buffer.append(currentColumn.getFormValue());
                        buffer.append("\"");
                    } else if (currentColumn.getDataName() != null) {
                        buffer.append(" value =\"");
                        buffer.append(escapeHtml(kColl.getDataValue(currentColumn
                                .getDataName())));
                        buffer.append("\"");
                    }
                    buffer.append("/>");
                }
            }

            buffer.append("</td>");
        } else { // 非超链接单元格
            // Cells without a link write an input for hidden, checkbox, radio or text fields
            // whatever toBeForm is; submit and reset become buttons with an optional caption, and
            // any other type shows the escaped value.
            buffer.append("\n<td ");
            if (currentColumn.getWidth() != null) {
                buffer.append("width=\"");
                buffer.append(currentColumn.getWidth());
                buffer.append("\" ");
            }
            if (classStr != null) {
                buffer.append(" class=\"");
                buffer.append(classStr);
                buffer.append("\" ");
            }

            this.appendTableAttrs(buffer, currentColumn);

            if (currentColumn.customAttr != null) // 加入用户设定的属性
                buffer.append(currentColumn.customAttr);

            buffer.append(">");

            String fieldType = currentColumn.getFormFieldType();
            if ("hidden".equals(fieldType) || "checkbox".equals(fieldType)
                    || "radio".equals(fieldType) || "text".equals(fieldType)) {
                buffer.append("\n<INPUT TYPE=\"");
                buffer.append(fieldType);
                buffer.append("\" NAME=\"");
                buffer.append(currentColumn.getFormDataName());
                buffer.append("\"");
                if (currentColumn.getFormValue() != null) {
                    buffer.append(" value =\"");
                    buffer.append(currentColumn.getFormValue());
                    buffer.append("\"");
                } else if (currentColumn.getDataName() != null) {
                    buffer.append(" value =\"");
                    // This branch reads the raw value with getValueAt, while the link branch uses
                    // getDataValue.
                    buffer.append(escapeHtml(kColl.getValueAt(currentColumn.getDataName())));
                    buffer.append("\"");
                }

                buffer.append("/>\n");
            } else if ("submit".equals(fieldType) || "reset".equals(fieldType)) {
                buffer.append("<INPUT TYPE=\"");
                buffer.append(fieldType);
                buffer.append("\" ");
                if (currentColumn.getFormValue() != null) {
                    buffer.append(" value =\"");
                    buffer.append(currentColumn.getFormValue());
                    buffer.append("\"");
                }
                buffer.append("/>");
            } else
                buffer.append(escapeHtml(value));

            // A hidden field also shows its value as text. The input carries the raw value and the
            // text the resolved one, so a mapped STATUS "1" submits 1 but shows its description.
            if ("hidden".equals(fieldType)) // 隐藏字段同时显示其值
                buffer.append(escapeHtml(value));

            buffer.append("</td>");
        }
    }

    /**
     * KJava的table生成。
     *
     * @param currentColumn
     * @param buffer
     */
    private void getKJavaTableColumnDefine(CTPTableColumnTag currentColumn,
                                           StringBuffer buffer, KeyedCollection kColl) throws Exception {
        // Each column becomes one label element. When the column has a label, the text is the
        // resource-resolved label, a colon and the escaped value; for example, "Name" and "Ann"
        // give text="Name:Ann".
        String value = getTableColumnValue(currentColumn, kColl);
        if (currentColumn.getDataType() != null)
            value = formatValue(value, currentColumn.getDataType());

        getLanguage();

        if (currentColumn.getLabel() != null) {
            String label = super.getResourceValue(currentColumn
                    .getLabel());
            label += (":" + escapeHtml(value));
            buffer.append("\n<label text=\"");
            buffer.append(label);
            buffer.append("\"/>");
        } else {
            buffer.append("\n<label text=\"");
            buffer.append(escapeHtml(value));
            buffer.append("\"/>");
        }

    }

    private void getWMLTableColumnDefine(CTPTableColumnTag currentColumn,
                                         StringBuffer buffer, KeyedCollection kColl) throws Exception {
        // Self-action cells delegate to getWMLTableColumnAction, which resolves and formats the
        // value again on its own; other cells show the escaped value.
        String value = getTableColumnValue(currentColumn, kColl);
        if (currentColumn.getDataType() != null)
            value = formatValue(value, currentColumn.getDataType());

        if (currentColumn.isSelfAction()) {
            buffer.append("\n<td>");
            getWMLTableColumnAction(currentColumn, buffer, kColl);
            buffer.append("</td>");
        } else {
            buffer.append("\n<td>");
            buffer.append(escapeHtml(value));
            buffer.append("</td>");
        }
    }

    private void getWMLTableColumnAction(CTPTableColumnTag currentColumn,
                                         StringBuffer buffer, KeyedCollection kColl) throws Exception {
        currentColumn.getActionType();
        currentColumn.getCSSClass();
        String value = getTableColumnValue(currentColumn, kColl);
        if (currentColumn.getDataType() != null)
            value = formatValue(value, currentColumn.getDataType());
        // The href is getGetURL of the action followed by "?" and exactly one parameter,
        // formDataName set to the URL-encoded dataName value of the row; for example, "id" with ID
        // 7 gives "…?id=7". There is no ';' splitting here.
        String action = currentColumn.getAction();
        action = getGetURL(action);
        buffer.append("<a ");
        buffer.append("href=\"");
        buffer.append(action);

        buffer.append("?");
        buffer.append(currentColumn.getFormDataName());
        buffer.append("=");
        buffer.append(URLEncoder.encode(String.valueOf(kColl.getDataValue(currentColumn.getDataName())), "UTF-8"));

        buffer.append("\" ");

        buffer.append(">");
        buffer.append(escapeHtml(value));
        buffer.append("</a>");
    }

    /**
     * Accepts any object and converts it with String.valueOf, with null becoming "". It replaces
     * the five characters & < > " ' with entities; for example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;.
     */
    private static String escapeHtml(Object value) {
        String s = value == null ? "" : String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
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
     * Called by nested column tags during body evaluation; the call order becomes the column order
     * in every renderer.
     */
    public void addTableColumn(CTPTableColumnTag column) {
        columns.addElement(column);
    }

    @Override
    public String toString() {
        return "TableTag:" + meSn;
    }

    /**
     * @return Returns the actionType.
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * @param actionType The actionType to set.
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getBorder() {
        return border;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public String getCellpadding() {
        return cellpadding;
    }

    public void setCellpadding(String cellpadding) {
        this.cellpadding = cellpadding;
    }

    public String getCellspacing() {
        return cellspacing;
    }

    public void setCellspacing(String cellspacing) {
        this.cellspacing = cellspacing;
    }

    /**
     * @return Returns the formType.
     */
    public int getFormType() {
        return formType;
    }

    /**
     * @param formType The formType to set.
     */
    public void setFormType(int formType) {
        // 0 means one form for the whole table and 1 means one form per row; these take effect
        // only together with toBeForm.
        this.formType = formType;
    }

    /**
     * @return Returns the iCollName.
     */
    public String getICollName() {
        return iCollName;
    }

    /**
     * @param value The iCollName to set.
     */
    public void setCollName(String value) {
        // Both this setter and setiCollName write iCollName, so either attribute name can be used
        // in a page.
        iCollName = value;
    }

    // 与其他标签一致。
    public void setiCollName(String collName) {
        iCollName = collName;
    }

    /**
     * @return Returns the action.
     */
    public String getAction() {
        return action;
    }

    /**
     * @param jspFileName The action to set.
     */
    public void setAction(String jspFileName) {
        action = jspFileName;
    }

    /**
     * @return Returns the line1Class.
     */
    public String getLine1Class() {
        return line1Class;
    }

    /**
     * @param line1Class The line1Class to set.
     */
    public void setLine1Class(String line1Class) {
        this.line1Class = line1Class;
    }

    /**
     * @return Returns the line2Class.
     */
    public String getLine2Class() {
        return line2Class;
    }

    /**
     * @param line2Class The line2Class to set.
     */
    public void setLine2Class(String line2Class) {
        this.line2Class = line2Class;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return Returns the needTableTitle.
     */
    public String getNeedTableTitle() {
        return needTableTitle;
    }

    /**
     * @param needTableTitle The needTableTitle to set.
     */
    public void setNeedTableTitle(String needTableTitle) {
        // Only the exact string "true" enables the title row.
        this.needTableTitle = needTableTitle;
    }

    /**
     * @return Returns the titleClass.
     */
    public String getTitleClass() {
        return titleClass;
    }

    /**
     * @param titleClass The titleClass to set.
     */
    public void setTitleClass(String titleClass) {
        this.titleClass = titleClass;
    }

    /**
     * @return Returns the toBeForm.
     */
    public boolean isToBeForm() {
        return toBeForm;
    }

    /**
     * @param toBeForm The toBeForm to set.
     */
    public void setToBeForm(boolean toBeForm) {
        this.toBeForm = toBeForm;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setContentDivId(String contentDivId) {
        this.contentDivId = contentDivId;
    }

    public boolean isLayoutContent() {
        return isLayoutContent;
    }

    public void setLayoutContent(boolean isLayoutContent) {
        this.isLayoutContent = isLayoutContent;
    }

    /**
     * Same field as setLayoutContent; it exists so both attribute spellings work.
     */
    public void setIsLayoutContent(boolean value) {
        isLayoutContent = value;
    }

}
