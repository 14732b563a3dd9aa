/*
 * Helper that JSP tags use to read per-request framework state from request attributes keyed by
 * EMPConstance names: resource texts, the locale, Context data, data-type definitions and the
 * session manager. The two-argument constructor or initialize must set the request and response
 * first, because every other method reads them. The URL methods prefix the context path and hand
 * encoding to a SessionManager, a portlet RenderResponse or the servlet response, depending on
 * which attribute is present. Most failed lookups fall back to the input or null instead of
 * throwing; getDataElement is the one method that throws.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.datatype.EMPDataType;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.SessionManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MVC Tag Lib编写用到的一些便利操作方法
 */
public class EMPJSPBean
{
    /**
     * Request whose attributes every lookup reads; it stays null until the constructor or
     * initialize sets it.
     */
    private HttpServletRequest request;

    /**
     * Response used by the servlet URL encoding and passed on to the SessionManager.
     */
    private HttpServletResponse response;

    /**
     * Leaves request and response null, so initialize must run before any method that reads them.
     */
    public EMPJSPBean()
    {
        // nothing to do
    }

    public EMPJSPBean(HttpServletRequest request, HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
    }

    /**
     * 方法描述：初始化
     */
    public void initialize(HttpServletRequest request, HttpServletResponse response)
    {
        // Replaces both references, so the same bean can be pointed at another request.
        this.request = request;
        this.response = response;
    }

    /**
     * 方法描述：取资源文件中的值
     */
    public String getResourceValue(String resId)
    {
        // Null or empty ids come back unchanged before the request is touched.
        if (resId == null || resId.length() == 0) { return resId; }
        // 当resId以“@”开头时，去掉“@”后再查找资源
        if (resId.charAt(0) == '@')
        {
            // Example: "@title" is looked up as "title", and that stripped form is what every
            // fallback below returns.
            resId = resId.substring(1);
        }

        // Resource table maps ids to ResourceDefine entries; when the table is absent, each id is
        // returned as itself.
        HashMap resources = (HashMap) request.getAttribute(EMPConstance.ATTR_RESOURCE);
        if (resources == null)
        {
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.WARNING, 0, "External Resource  not initialized!");
            return resId;
        }

        // The language passed to ResourceDefine is the locale's toString form, such as "en" or
        // "zh_CN".
        String language = getLanguage();
        ResourceDefine res = (ResourceDefine) resources.get(resId);
        // An unknown id returns quietly, while a known id with no text for this language logs a
        // warning.
        if (res == null) { return resId; }

        String value = res.getResource(language);
        if (value == null)
        {
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.WARNING, 0, "External Resource  for [" + resId + "] language ["
                + language + "] not found!");
            return resId;
        }

        return value;
    }

    /**
     * 方法描述：取当前语言
     */
    public String getLanguage()
    {
        // A locale stored on the request wins; the JVM default is used only when none was stored.
        Locale locale = (Locale) request.getAttribute(EMPConstance.ATTR_LOCALE);
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        return locale.toString();
    }

    /**
     * 方法描述：取当前Context路径
     */
    public String getContextPath()
    {
        // The result always ends with a slash, so callers append paths with no leading slash.
        return request.getContextPath() + "/";
    }

    /**
     * 方法描述：取当前操作的div name
     */
    public String getContentDivId()
    {
        // Null when no content div id was stored on the request.
        return (String) request.getAttribute(EMPConstance.ATTR_CONTENT_DIVID);
    }

    /**
     * 得到文件的URL地址
     * 
     * @param srcURL String
     * @return String
     */
    public String getFileURL(String srcURL)
    {
        // No encoding is applied, so no session token is added; context "/app" and "img/a.gif"
        // give "/app/img/a.gif".
        String retURL = request.getContextPath() + "/" + srcURL;
        return retURL;
    }

    /**
     * 得到经SessionManager(或response)编码后的URL
     * 
     * @param srcURL String
     * @param method String
     * @return String
     */
    public String getURL(String srcURL, String method)
    {
        // A SessionManager on the request does the encoding and receives the HTTP method;
        // otherwise the container's response.encodeURL is used.
        SessionManager sessionManager = (SessionManager) request.getAttribute(EMPConstance.ATTR_SESSION_MGR);
        String retURL;
        if (sessionManager != null)
        {
            // Both branches prefix the context path and a slash, so srcURL must be relative to the
            // web app root.
            retURL = request.getContextPath()
                + "/"
                + sessionManager.encodeURL(request, response, srcURL, method);
        }
        else
        {
            retURL = request.getContextPath() + "/" + response.encodeURL(srcURL);
        }
        return retURL;
    }

    /**
     * 得到Form Post用的URL，以包括Session Token
     * 
     * @param srcURL String
     * @return String
     */
    public String getPostURL(String srcURL)
    {
        String result;
        // In a portlet the render response is stored as an attribute, and form posts go to an
        // action URL that carries srcURL in its "action" parameter.
        Object resObj = request.getAttribute(EMPConstance.ATTR_PORTLET_RESPONSE);
        if (resObj != null)
        {
            RenderResponse pRes = (RenderResponse) resObj;
            PortletURL aUrl = pRes.createActionURL();
            aUrl.setParameter("action", srcURL);
            result = aUrl.toString();
        }
        else
        {
            result = getURL(srcURL, "POST");
        }

        return result;
    }

    /**
     * 方法描述：得到Form GET用的URL，以包括Session Token
     */
    protected String getGetURL(String srcURL)
    {
        String result;
        // Portlet GET links are the context-relative path encoded by the RenderResponse, not an
        // action URL.
        Object resObj = request.getAttribute(EMPConstance.ATTR_PORTLET_RESPONSE);
        if (resObj != null)
        {
            RenderResponse pRes = (RenderResponse) resObj;
            result = pRes.encodeURL(request.getContextPath() + "/" + srcURL);
        }
        else
        {
            result = getURL(srcURL, "GET");
        }

        return result;
    }

    /**
     * 方法描述：得到Form Post用的附加字段，无SessionManager时返回空串
     */
    public String getAppendPostField(String targetClient)
    {
        SessionManager sessionManager = (SessionManager) request.getAttribute(EMPConstance.ATTR_SESSION_MGR);

        // The extra form fields come only from the SessionManager; with none, the empty string
        // means nothing is appended.
        if (sessionManager != null) { return sessionManager.getAppendPostField(request, targetClient); }

        return "";
    }

    /**
     * 方法描述：取数据值
     */
    public String getDataValue(String dataName)
    {
        try
        {
            // A missing Context gives null, and so does a lookup that throws, including a
            // non-String value failing the cast; such errors are only logged at DEBUG.
            Context context = (Context) request.getAttribute(EMPConstance.ATTR_CONTEXT);
            if (context != null) { return (String) context.getDataValue(dataName); }
        }
        catch (Exception e)
        {
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Failed to get dataValue for " + dataName, e);
        }
        return null;
    }

    /**
     * 方法描述：取得数据元素
     */
    public DataElement getDataElement(String dataName) throws Exception
    {
        Context context = (Context) request.getAttribute(EMPConstance.ATTR_CONTEXT);
        // Unlike getDataValue, a missing Context is an error here and is not swallowed.
        if (context == null) { throw new EMPException(EMPConstance.ATTR_CONTEXT + " attribute not set!"); }

        return context.getDataElement(dataName);
    }

    /**
     * 方法描述：把数据转换成指定类型
     */
    public String formatValue(String value, String type)
    {
        try
        {
            // A missing type map, an unknown type or a failed conversion all end in the catch, and
            // the original value is returned unchanged.
            Map dataTypeDefMap = (Map) request.getAttribute(EMPConstance.ATTR_DATA_TYPE);

            value = ((EMPDataType) dataTypeDefMap.get(type)).getStringValue(value, null);
        }
        catch (Exception e)
        {
            EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.DEBUG, 0, "failed to conver data value [" + value + "] to type ["
                + type + "]", e);
        }
        return value;
    }

    /**
     * 方法描述：取得指定类型的数据类型定义
     */
    public EMPDataType getDataType(String type)
    {
        EMPDataType dataType;
        try
        {
            Map dataTypeDefMap = (Map) request.getAttribute(EMPConstance.ATTR_DATA_TYPE);

            // An unknown type yields null straight from the map; only a missing map reaches the
            // catch.
            dataType = ((EMPDataType) dataTypeDefMap.get(type));
        }
        catch (Exception e)
        {
            EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.DEBUG, 0, "failed to get data Type [" + type + "]", e);
            dataType = null;
        }
        return dataType;
    }

    /**
     * XML反解,把字符串中的&amp;lt;,&amp;gt;,&amp;quot;,&amp;amp;转换成<,>,",&字符
     * 
     * @param src String
     * @return String
     */
    protected String XMLDecode(String src)
    {
        String dst = src;
        // Strings with no '&' are returned as the same instance without any replacement passes.
        if (src.indexOf('&') != -1)
        {
            dst = replaceAll(dst, "&gt;", ">");
            dst = replaceAll(dst, "&lt;", "<");
            dst = replaceAll(dst, "&quot;", "\"");
            // &amp; is decoded last, so its output is not decoded again: "&amp;lt;" becomes
            // "&lt;", not "<".
            dst = replaceAll(dst, "&amp;", "&");
        }
        return dst;
    }

    /**
     * 方法描述：把src中所有的regx子串替换为replacement
     */
    protected String replaceAll(String src, String regx, String replacement)
    {
        String dst = src;
        int idx;
        int from = 0;
        int len = regx.length();
        while ((idx = dst.indexOf(regx, from)) != -1)
        {
            dst = dst.substring(0, idx) + replacement + dst.substring(idx + len);
            // The search resumes after the inserted text, so a replacement that contains regx is
            // not scanned again; replacing "&" with "&amp;" in "a&b" gives "a&amp;b" in one pass.
            from = idx + replacement.length();
        }
        return dst;
    }

}
