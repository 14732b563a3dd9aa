/*
 * A format element that writes one XML element whose text is a fixed value or the current time,
 * whatever data it is given. Every format variant ends in format(DataElement), which wraps
 * getDateTime() in the configured tag. unformat and extract consume nothing and return 0, while
 * locate still finds the tag in incoming text through XMLCommon.
 */
package com.obmerex.emp.format.xml;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.format.FormatField;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XMLConstantTagFormat extends FormatField {

    // 标签名称
    private String tagName = "*";

    // 格式化标签内容
    private String value;

    // 如果标签内容为日期，日期格式化
    private String format;

    /**
     * The default "*" and an empty name are both written as "Unnamed". For locate, "*" matches
     * whatever tag comes next.
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Either one of the keywords TimeMillis, Time, Date or DateTime (any case), or a literal
     * written as is.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A non-empty SimpleDateFormat pattern here replaces the built-in one, but only for the Time,
     * Date and DateTime keywords.
     */
    public void setFormat(String format) {
		this.format=format;
	}
    
    public String getFormat(){
    	return format;
    }

    public String getTagName() {
        return tagName;
    }

    public String getValue() {
        return value;
    }

    /**
     * @param dataElement
     * @return 格式化过的字符串
     */
    public Object format(DataElement dataElement) {

        StringBuffer retStr = new StringBuffer();

        String tagName = this.tagName;

        if ("*".equals(tagName) || "".equals(tagName)) {
            tagName = "Unnamed";
        }

        retStr.append("<").append(tagName).append(">");
        retStr.append(getDateTime());
        retStr.append("</").append(tagName).append(">");

        return retStr.toString();
    }

    /**
     * 格式化格式化成字符串。
     * @param sb 格式化过的字符串
     * @param dataElement 数据元素
     */
    public void format(StringBuffer sb, DataElement dataElement) {
        sb.append(this.format(dataElement));
    }

    public void format(StringBuffer sb, Context context) {
        // Passes null, since format never reads its data element.
        sb.append(this.format((DataElement)null));
    }

    /**
     * @param src 原始要被解析的字符串
     * @param offset 被解析的字符串起始位置
     * @param dataElement 数据元素
     * @return 消费掉的字符串的长度(长度可能为0)
     */
    public int unformat(String src, int offset, DataElement dataElement)
        throws EMPException {
        return this.extract(src, offset);
    }

    public int unformat(String src, int offset, Context context)
        throws EMPException {
        return this.unformat(src, offset, (DataElement)null);
    }

    /**
     * @param src 原始要被解析的字符串
     * @param offset 被解析的字符串起始位置
     * @return 消费掉的字符串的长度(长度可能为0)
     */
    public int extract(Object src, int offset) throws EMPFormatException {
        // Always 0, so parsing never advances the offset past this element.
        return 0;
    }

    /**
     * 获取当前日期和时间
     */
    public String getDateTime() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        SimpleDateFormat formatter;
        String s;

        // Example: value "Date" with format "yyyyMMdd" writes the date as yyyyMMdd instead of
        // yyyy-MM-dd. With "TimeMillis" the pattern is ignored and epoch milliseconds are written.
        if ("TimeMillis".equalsIgnoreCase(value)) {
            s = String.valueOf(System.currentTimeMillis());
        } else {
            String format = null;

            if ("Time".equalsIgnoreCase(value)) {
                format = "HH:mm:ss";
            }

            if ("Date".equalsIgnoreCase(value)) {
                format = "yyyy-MM-dd";
            }

            if ("DateTime".equalsIgnoreCase(value)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }

            if (format != null && !"".equals(format)) {
            	if ((this.format!= null) && !"".equals(this.format)) {
            		format=this.format;
            	}
                formatter = new SimpleDateFormat(format);
                s = formatter.format(date);
            } else {
                // Any other value is returned unchanged; a null value is then appended by format
                // as the text "null".
                s = value;
            }
        }

        return s;
    }

    public String toString() {
        return this.toString(0);
    }

    /**
     * 递归输出对象中所有FormatElement
     */
    public String toString(int tabCount) {
        StringBuffer buf = new StringBuffer();
        int i;

        for (i = 0; i < tabCount; i++) {
            buf.append("\t");
        }

        // Null fields print as "null". This line ends with a newline, and decorators follow at the
        // same indent.
        buf.append("<xmlConstantTag tagName=\"").append(tagName);
        buf.append("\" value=\"").append(value);
        //decorator属于 format附属
        buf.append("\" format=\"").append(format).append("\"/>\n");

        for (i = 0; i < this.getDecorators().size(); i++) {
            FormatElement fmt = (FormatElement)this.getDecorators().get(i);
            buf.append(fmt.toString(tabCount));
        }

        return buf.toString();
    }

    public int locate(Object obj, int offset) throws EMPFormatException {
        // Searches from offset. Returns the tag start or -1.
        return XMLCommon.locateTag((String)obj, offset, tagName, new StringBuffer(),
            this.getClass());
    }
}
