/*
 * Custom JSP tag that writes a page navigation bar: first and previous links, a window of numbered
 * page links, next and last links, and an optional summary label. doStartTag reads the record
 * count and target page through the inherited getDataValue. It computes totalPage and the visible
 * window, and builds a base URL carrying the recordSize and maxLine data values. It then calls
 * addURL for each link; addURL appends the page number and any reqDatas values and passes the
 * result through getGetURL. The link markup depends on cltType, taken from an enclosing
 * EMPFormTag, and on method. Setters receive attribute text and parse numbers themselves.
 */
package com.obmerex.emp.web.jsptags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * 分页导航标签,根据总记录数和当前页输出分页链接HTML字串
 */
public class EMPPageIndexTag extends EMPTagSupport
{
    /**
     * Enclosing form tag, or null when the parent is some other tag.
     */
    private EMPFormTag form;

    /**
     * Parameter names: all but the last are copied into the base URL, and the last names the page
     * number that addURL sets.
     */
    String[] dataNames = { "recordSize", "maxLine", "targetPage" };

    String jumpPageLabel = null;

    /**
     * Summary text or resource id shown after the links; parsePageLabel fills in #currentPage;,
     * #totalPage;, #recordSize; and #maxLine; in it.
     */
    String enquiryPageLabel = null;

    /**
     * The label fields hold text or resource ids, which doStartTag resolves through
     * getResourceValue.
     */
    String previousLabel = "<<";

    String nextLabel = ">>";

    String toFirstLabel = "|<";

    String toLastLabel = ">|";

    /**
     * GET or POST selects the link form in addURL.
     */
    String method = "GET";

    /**
     * Id of the element that a POST link refreshes through updateDivContent.
     */
    String contentDiv = null;

    private String recordSizeDataName = "recordSize";// 总记录数的数据名

    private String targetPageDataName = "targetPage";// 当前页数的数据名

    /**
     * Semicolon-separated data names whose values are added to every page link; setReqDatas parses
     * them into reqDataList.
     */
    private String reqDatas = null;

    private ArrayList reqDataList = null;

    int recordSize = 0;

    /**
     * Rows per page and the divisor for totalPage, so it must be positive.
     */
    int maxLine = 10;

    int totalPage = 1;

    int currentPage = 0;

    /**
     * Number of page links shown in one window.
     */
    int maxPageNum = 5;

    /**
     * First and last page numbers of the current window, recomputed on each doStartTag.
     */
    int startPage = 1;

    int endPage = 1;

    /**
     * Base URL for every link; it must be set, because doStartTag calls indexOf on it.
     */
    private String action = null;

    /**
     * 建立了和EMPFormTag的父子关系,用于取得getCltType
     */
    public void setParent(Tag p)
    {
        super.setParent(p);
        form = null;
        // Only a direct EMPFormTag parent supplies cltType; any other parent leaves the inherited
        // value as it was.
        if (p instanceof EMPFormTag)
        {
            form = (EMPFormTag) p;
            cltType = form.getCltType();

        }
    }

    /**
     * 开始标签，根据总记录数和当前页输出分页导航链接
     * 
     * @return 继续执行
     * @exception JspException 如果发生了不可处理的错误
     */
    public int doStartTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        StringBuffer buffer = new StringBuffer();
        // Locals shadow the label fields, so the configured ids are kept and resolved again on
        // each call.
        String previousLabel = this.getResourceValue(this.previousLabel);
        String nextLabel = this.getResourceValue(this.nextLabel);
        String toFirstLabel = this.getResourceValue(this.toFirstLabel);
        String toLastLabel = this.getResourceValue(this.toLastLabel);
        try
        {
            recordSize = 0;
            // A missing or blank count means zero records; non-numeric text throws
            // NumberFormatException, which leaves doStartTag because only IOException is caught
            // below.
            String sizeStr = this.getDataValue(recordSizeDataName);
            if (sizeStr != null && sizeStr.trim().length() != 0)
            {
                recordSize = Integer.parseInt(sizeStr);
            }

            currentPage = 1;// 未指定目标页时为第1页(同EMPPageNavTag), 不沿用上次使用的值
            String targetPageStr = this.getDataValue(targetPageDataName);
            if (targetPageStr != null && targetPageStr.trim().length() != 0)
            {
                currentPage = Integer.parseInt(targetPageStr);
            }

            // Ceiling division: 23 records at 10 per page give 23/10 = 2, and since 23 > 20 the
            // total becomes 3; zero records give 0 pages.
            totalPage = recordSize / maxLine;
            if (recordSize > totalPage * maxLine)
            {
                totalPage = totalPage + 1;
            }
            // The summary label is resolved and filled before any links are built, using the
            // counts just computed.
            String enquiryPageLabel = parsePageLabel(this.getResourceValue(this.enquiryPageLabel));
            String url = this.action;
            // The loop stops before the last name, so only recordSize and maxLine are added here,
            // URL-encoded, with '?' before the first and '&' after.
            for (int i = 0; i < dataNames.length - 1; i++)
            {
                if (url.indexOf('?') == -1)
                {
                    url = url + "?" + dataNames[i] + "=" + encodeParam(this.getDataValue(dataNames[i]));
                }
                else
                {
                    url = url + "&" + dataNames[i] + "=" + encodeParam(this.getDataValue(dataNames[i]));
                }

            }

            // On page 1 or lower, first and previous are plain text instead of links.
            if (currentPage > 1)
            {
                addURL(buffer, url, toFirstLabel, 1);
                addURL(buffer, url, previousLabel, currentPage - 1);
            }
            else
            {
                buffer.append(toFirstLabel);
                buffer.append("&nbsp;");
                buffer.append(previousLabel);
                buffer.append("&nbsp;");
            }
            // Integer division rounds currentPage down to a multiple of maxPageNum: page 7 with
            // width 5 gives 5, so the window is 5 to 9, capped at totalPage; pages 1 to 4 give 0,
            // which is raised to 1.
            startPage = currentPage / maxPageNum * maxPageNum;
            startPage = startPage == 0 ? 1 : startPage;
            endPage = startPage + maxPageNum - 1;
            if (endPage > totalPage)
            {
                endPage = totalPage;
            }
            for (int i = startPage; i <= endPage; i++)
            {
                // The current page is written as plain text and every other page as a link.
                if (i == currentPage)
                {
                    buffer.append(String.valueOf(i));
                }
                else
                {
                    this.addURL(buffer, url, String.valueOf(i), i);
                }
                buffer.append("&nbsp;");
            }

            // Next and last are links only while later pages remain; with zero records totalPage
            // is 0, so both are plain text.
            if (currentPage < totalPage)
            {
                addURL(buffer, url, nextLabel, currentPage + 1);
                addURL(buffer, url, toLastLabel, totalPage);
            }
            else
            {
                buffer.append(nextLabel);
                buffer.append("&nbsp;");
                buffer.append(toLastLabel);
                buffer.append("&nbsp;");
            }
            if (enquiryPageLabel != null)
            {
                buffer.append(enquiryPageLabel);
            }

            // The whole bar is written in one call; an IOException from the writer is dropped, and
            // the body is still evaluated.
            out.write(buffer.toString());

            return EVAL_BODY_INCLUDE;

        }
        catch (IOException ex)
        {
            return EVAL_BODY_INCLUDE;
        }
    }

    /**
     * 输出指向目标页的链接，附加目标页号及reqDatas中指定的数据
     */
    private void addURL(StringBuffer buffer, String url, String label, int targetPage)
    {
        // The last data name carries the page number: base "/list?recordSize=23&maxLine=10" and
        // page 3 give "...&targetPage=3".
        int idx = dataNames.length - 1;
        String aurl;
        if (url.indexOf('?') == -1)
        {
            aurl = url + "?" + dataNames[idx] + "=" + targetPage;
        }
        else
        {
            aurl = url + "&" + dataNames[idx] + "=" + targetPage;
        }
        // Each reqDatas value is URL-encoded and added after the page number; names with no value
        // are skipped and lookup errors are ignored.
        if (reqDataList != null)
        {
            for (int i = 0; i < reqDataList.size(); i++)
            {
                String reqData = (String) reqDataList.get(i);
                try
                {
                    String reqValue = getDataValue(reqData);
                    if (reqValue != null)
                    {

                        if (url.indexOf('?') == -1)
                        {
                            aurl = aurl + "?" + reqData + "=" + encodeParam(reqValue);
                        }
                        else
                        {
                            aurl = aurl + "&" + reqData + "=" + encodeParam(reqValue);
                        }
                    }

                }
                catch (Exception ex)
                {
                    // 不必抛出异常
                }

            }
        }

        // URL encoding happens after every parameter has been added, so it covers the complete
        // query string.
        aurl = super.getGetURL(aurl);
        buffer.append("<a href=\"");
        if ("wml".equals(cltType)) // 输出到WML
        {
            // Inside a WML attribute each ampersand must be written as &amp;, and WML links get no
            // onClick handler.
            buffer.append(replaceAll(aurl, "&", "&amp;"));
            buffer.append("\" ");
        }
        else
        {
            /* POST方式在指定的div中以ajax方式更新内容 */
            if ("GET".equals(method))
            {
                buffer.append(aurl);
                // Returning the script function's result from onClick lets that function decide
                // whether the browser follows the link.
                buffer.append("\" onClick=\"return clickHref(this);\" ");
            }
            else if ("POST".equals(method))
            {
                // A POST link's href is just "#", because updateDivContent receives the real URL
                // and the target div.
                buffer.append("#");
                buffer.append("\" onClick=\"return updateDivContent('" + aurl + "','" + contentDiv + "','POST');\" ");
            }
        }

        // CSSClass comes from the inherited tag attributes; when it is null, no class attribute is
        // written.
        if (CSSClass != null)
        {
            buffer.append("class=\"");
            buffer.append(CSSClass);
            buffer.append("\"");
        }
        buffer.append(">");
        // The label is written as it is, with no HTML escaping.
        buffer.append(label);
        buffer.append("</a>&nbsp;\n");

    }

    private String encodeParam(String value)
    {
        // Null stays null; UTF-8 is a charset every Java platform must support, so the
        // empty-string fallback should not be reached.
        if (value == null) { return value; }
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }

    private String parsePageLabel(String src)
    {
        String enquiryPageLabel = src;
        // Null or blank labels are returned unchanged.
        if (enquiryPageLabel != null && enquiryPageLabel.trim().length() != 0)
        {
            enquiryPageLabel = parsePageLabel(enquiryPageLabel, "currentPage", String.valueOf(currentPage));
            enquiryPageLabel = parsePageLabel(enquiryPageLabel, "totalPage", String.valueOf(totalPage));
            enquiryPageLabel = parsePageLabel(enquiryPageLabel, "recordSize", String.valueOf(recordSize));
            enquiryPageLabel = parsePageLabel(enquiryPageLabel, "maxLine", String.valueOf(maxLine));
        }
        return enquiryPageLabel;
    }

    private String parsePageLabel(String str, String sign, String replacement)
    {
        // Only the first occurrence is replaced, and the +2 skips the '#' and ';' around the name:
        // "Page #currentPage; of #totalPage;" becomes "Page 3 of #totalPage;" at this step.
        int idx = str.indexOf("#" + sign + ";");
        if (idx >= 0)
        {
            String frontStr = str.substring(0, idx);
            String behindStr = str.substring(sign.length() + idx + 2);
            str = frontStr + replacement + behindStr;
        }
        return str;
    }

    public void setMaxPageNum(String maxPageIdxNum)
    {
        // The attribute arrives as text; non-numeric input throws NumberFormatException here, when
        // the setter runs.
        this.maxPageNum = Integer.parseInt(maxPageIdxNum);
    }

    public void setEnquiryPageLabel(String enquiryPageLabel)
    {
        this.enquiryPageLabel = enquiryPageLabel;
    }

    public void setJumpPageLabel(String jumpPageLabel)
    {
        this.jumpPageLabel = jumpPageLabel;
    }

    public void setMaxLine(String line)
    {
        // Parsed when the setter runs, like maxPageNum; zero would make the totalPage division in
        // doStartTag throw.
        this.maxLine = Integer.parseInt(line);
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getNextLabel()
    {
        return nextLabel;
    }

    public void setNextLabel(String nextLabel)
    {
        this.nextLabel = nextLabel;
    }

    public String getPreviousLabel()
    {
        return previousLabel;
    }

    public void setPreviousLabel(String previousLabel)
    {
        this.previousLabel = previousLabel;
    }

    public String getToFirstLabel()
    {
        return toFirstLabel;
    }

    public void setToFirstLabel(String toFirstLabel)
    {
        this.toFirstLabel = toFirstLabel;
    }

    public String getToLastLabel()
    {
        return toLastLabel;
    }

    public void setToLastLabel(String toLastLabel)
    {
        this.toLastLabel = toLastLabel;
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

    public String getContentDiv()
    {
        return contentDiv;
    }

    public void setContentDiv(String contentDiv)
    {
        this.contentDiv = contentDiv;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String mothed)
    {
        this.method = mothed;
    }

    public ArrayList getReqDataList()
    {
        return reqDataList;
    }

    public void setReqDatas(String reqs)
    {
        reqDatas = reqs;
        reqDataList = null;
        if (reqDatas != null)
        {
            // Splits on ';' and drops empty tokens, so "a;;b" gives [a, b]; the list stays null
            // when reqs is null or yields no tokens.
            StringTokenizer token = new StringTokenizer(reqDatas, ";");
            while (token.hasMoreTokens())
            {
                String temp = token.nextToken();
                if (reqDataList == null)
                {
                    reqDataList = new ArrayList();
                }
                reqDataList.add(temp);
            }

        }
    }

}
