/*
 * JSP tag that works out which records belong to the current page and publishes the zero-based
 * first and last indexes as request attributes named by beginParam and endParam. The total is
 * either the size of a named IndexedCollection, which is then written back into the Context under
 * recordSizeDataName, or that data value read directly. The target page comes from
 * targetPageDataName and defaults to 1. Any exception is logged at DEBUG, possibly before the
 * attributes are set, and the body is evaluated in every case.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.log.EMPLog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * 分页导航标签
 */
public class EMPPageNavTag extends EMPTagSupport
{
    /**
     * Name of a collection whose size replaces the recordSize data value.
     */
    private String iCollName;

    /**
     * Rows per page; it is 0 when the attribute is never set, which makes every page begin at 0
     * and end at -1.
     */
    private int maxLine;

    private int recordSize;// 总记录条数

    private String recordSizeDataName = "recordSize";// 总记录数的数据名

    private String targetPageDataName = "targetPage";// 当前页数的数据名

    // 设置beginParam与endParam的值，使得JSP方面可以方便的得到这两个参数
    private String beginParam = "_begin";

    /**
     * Both indexes are stored as strings, not integers.
     */
    private String endParam = "_end";

    /**
     * 开始标签。计算当前页的起止记录序号并放到request中；设置了iCollName时将其大小作为recordSize放到Context中
     */
    public int doStartTag() throws JspException
    {
        try
        {
            if (iCollName != null)// 如果iCollName属性设置了，则以该属性值所指示的数据元素的大小作为总数，放到Context中，覆盖recordSize的值
            {
                // If the named element is not an IndexedCollection, the cast fails, the catch logs
                // it and no range is published.
                IndexedCollection iColl = (IndexedCollection) getDataElement(iCollName);
                recordSize = iColl.size();
                // Writing the count back lets later tags that read the same data name see the
                // collection's size.
                this.addDataElement(recordSizeDataName, String.valueOf(recordSize));
            }
            else
            {
                recordSize = 0;
                String recSizeStr = getDataValue(recordSizeDataName);
                if (recSizeStr != null && recSizeStr.trim().length() > 0)
                {
                    recordSize = Integer.parseInt(recSizeStr);
                }
            }

            int targetPage = 1;
            // A missing or empty page value means page 1.
            String tstr = getDataValue(targetPageDataName);
            if (tstr != null && tstr.length() > 0)
            {
                targetPage = Integer.parseInt(tstr);
            }

            // Example: page 3 with maxLine 10 gives begin 20 and end 29, which the clip below
            // lowers to 22 when there are 23 records.
            int begin = (targetPage - 1) * maxLine;// 起始值, 页数从1起, 同EMPPageIndexTag
            int end = begin + maxLine - 1;// 结束值

            // The clip keeps end at or below the last record; with zero records end becomes -1,
            // below begin, so a loop from begin to end runs no times.
            if (end >= recordSize)
            {
                end = recordSize - 1;
            }

            // 将beginParam，endParam赋值加在request中，使得JSP方面可以直接通过EL表达式得到起始值和结束值
            pageContext.getRequest().setAttribute(beginParam, String.valueOf(begin));
            pageContext.getRequest().setAttribute(endParam, String.valueOf(end));

        }
        catch (Exception e)
        {
            EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.DEBUG, 0, "TaglibError:", e);
        }

        return EVAL_BODY_INCLUDE;
    }

    private void addDataElement(String name, String value)
    {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // Nothing is written without a Context; when addDataField throws, the value is set with
        // setDataValue instead, and a failure there is ignored.
        Context context = (Context) request.getAttribute(EMPConstance.ATTR_CONTEXT);
        if (context != null)
        {
            try
            {
                context.addDataField(name, value);
            }
            catch (Exception e)
            {
                try
                {
                    context.setDataValue(name, value);
                }
                catch (Exception ex)
                {
                    // 不必作特殊处理
                }
            }
        }

    }

    public String getBeginParam()
    {
        return beginParam;
    }

    public void setBeginParam(String beginParam)
    {
        this.beginParam = beginParam;
    }

    public String getEndParam()
    {
        return endParam;
    }

    public void setEndParam(String endParam)
    {
        this.endParam = endParam;
    }

    public String getICollName()
    {
        return iCollName;
    }

    public void setICollName(String collName)
    {
        iCollName = collName;
    }

    // iCollName属性的另一种setter命名
    public void setiCollName(String value)
    {
        iCollName = value;
    }

    public int getMaxLine()
    {
        return maxLine;
    }

    public void setMaxLine(int maxLine)
    {
        this.maxLine = maxLine;
    }

    public String getRecordSizeDataName()
    {
        return recordSizeDataName;
    }

    public void setRecordSizeDataName(String recordSizeDataName)
    {
        this.recordSizeDataName = recordSizeDataName;
    }

    public String getTargetPageDataName()
    {
        return targetPageDataName;
    }

    public void setTargetPageDataName(String targetPageDataName)
    {
        this.targetPageDataName = targetPageDataName;
    }

}
