/*
 * Writes a textarea named, and given an id, by dataName, or by the tag's name when dataName is
 * null. Its content is the data value stored under that name, falling back to valueDataName when
 * that value is null, XML-decoded and then HTML-escaped. The markup is built in a buffer and
 * written in one call from doStartTag.
 */
package com.obmerex.emp.web.jsptags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Renders a text area holding the XML-decoded data value.
 *
 *
 * <p/>
 * <EMP:textArea name="COMP_DESC" cols="40" rows="10" dataName="COMP_DESC"
 * javascriptEvent=""/>
 *
 */
public class CTPTextAreaTag extends EMPTagSupport {

    private static final int FONTXPOINT = 8;

    private String dataName;//要显示的数据在iColl中的名字
    private String valueDataName;
    private String cols;
    private String rows;

    @Override
    public int doStartTag() throws JspException {
        String value;
        try {
            JspWriter out = pageContext.getOut();

            String name = dataName;
            if (dataName == null) {
                name = this.name;
            }
            StringBuffer buffer = new StringBuffer("<textarea name=\"");
            buffer.append(name);
            buffer.append("\" id=\"" + name + "\"");

            if (cols != null) {
                buffer.append(" cols =\"");
                buffer.append(cols);
                buffer.append("\" ");
            }

            if (rows != null) {
                buffer.append(" rows =\"");
                buffer.append(rows);
                buffer.append("\" ");
            }

            if (customAttr != null) {
                buffer.append(" " + customAttr);
            }

            buffer.append(">");

            // The lookup uses the resolved name, so a tag with only name set reads the data under
            // that name.
            value = getDataValue(name);

            // The fallback applies only to null; an empty string stays and leaves the textarea
            // empty.
            if (value == null && valueDataName != null) {
                value = getDataValue(valueDataName);
            }

            if ((value != null) && (value.length() > 0)) {
                // Decoding comes before escaping, so if decoding yields a<b the page receives
                // a&lt;b and shows the text literally.
                buffer.append(escapeHtml(super.XMLDecode(value)));
            }

            buffer.append("</textarea>");

            out.write(buffer.toString());

        } catch (Exception ex) {
            // On failure the exception is logged, nothing from the buffer is written, and the body
            // is included instead of the textarea.
            pageContext.getServletContext().log("CTPTextAreaTag: failed to render text area", ex);
            return EVAL_BODY_INCLUDE;
        }
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        return SKIP_BODY;
    }

    /**
     * Unlike the table tag's version, this one takes a String and assumes it is non-null; the only
     * caller passes a decoded, non-empty value.
     */
    private static String escapeHtml(String s) {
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
     * @return Returns the dataName.
     */
    public String getDataName() {
        return dataName;
    }

    /**
     * @param dataName The dataName to set.
     */
    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getValueDataName() {
        return valueDataName;
    }

    public void setValueDataName(String valueDataName) {
        this.valueDataName = valueDataName;
    }

    /**
     * @return Returns the cols.
     */
    public String getCols() {
        return cols;
    }

    /**
     * @param cols The cols to set.
     */
    public void setCols(String cols) {
        this.cols = cols;
    }

    /**
     * @return Returns the rows.
     */
    public String getRows() {
        return rows;
    }

    /**
     * @param rows The rows to set.
     */
    public void setRows(String rows) {
        this.rows = rows;
    }
}
