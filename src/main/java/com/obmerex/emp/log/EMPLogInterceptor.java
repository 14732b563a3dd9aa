/*
 * Ties log output to the request being served. As an access controller, checkAccess builds a
 * component id from the session id, a mapped or raw actionId and an optional prefix, and stores it
 * in a thread-local. As a log interceptor, it prefixes each message on that thread with that id
 * and sends it to its own Log instead of EMPLog's default output. endAccess clears the
 * thread-locals, so checkAccess, the logging calls and endAccess must run on the same thread in
 * that order. Construction registers the instance with EMPLog globally.
 */
package com.obmerex.emp.log;

import com.obmerex.emp.accesscontrol.AccessController;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;

import java.util.Map;

public class EMPLogInterceptor implements AccessController, LogInterceptor {
    /**
     * Counter shared by all instances, read and incremented only under synObj.
     */
    private static int uniqId = 0;
    // 同步块资源
    private static Object synObj = new Object();
    // 用于存放线程相关的logComponentId信息
    private ThreadLocal componentIdRes = new ThreadLocal();
    // 用于存放唯一编号 信息
    private ThreadLocal uniqIdRes = new ThreadLocal();
    /**
     * Separate from EMPLog.uniqIdLen and EMPLog.appendUniqId; these settings only affect messages
     * routed through this interceptor.
     */
    private int uniqIdLen = 8;
    // 会话id字段名称
    private String sessionIdField = null;

    // 日志组件调用实例
    private Log logInstance = null;

    // 前缀
    private String componentIdPrefix = null;
    // 可能存储日志组件名对应map
    private Map componentIdMap = null;
    // 如果没找到对应的显示名称，用actionId代替显示
    // 如果remainNoneMapedComponentId为true，则直接使用actionId
    // 否则noneMapedComponentId不为空，则使用noneMapedComponentId显示
    // 如果以上两论均失败，不将根据actionId产生的日志记录下来
    private String noneMapedComponentId = null;
    private boolean remainNoneMapedComponentId = true;

    private boolean appendUniqId = false;

    public EMPLogInterceptor(){
        // Registers this on the static EMPLog list as soon as it is created; nothing unregisters
        // it here, so each new instance adds another interceptor.
        EMPLog.registLogInterceptor(this);
    }    
    
    public boolean log(String component, int type, int level, String msg, Throwable te) {
        // 判断是否对日志进行拦截，如果拦截了则不输出
        // 为了不影响EMPLog工具类的性能，从EMPLog工具类设计考虑，这个地方不使用sessionId作为判断，而是采用componentId是否为空来判断
        // componentId由于用sessionId作为前缀，此处可以用componentId是否为null作为判断
        boolean intercepted;
        String logComponentId = (String) componentIdRes.get();
        if (logComponentId == null) {
            intercepted = false;
        } else {
            intercepted = true;
            String tmpMsg;
            if (appendUniqId) {
                tmpMsg = uniqIdRes.get() + " " + msg;
            } else {
                tmpMsg = msg;
            }
            tmpMsg = logComponentId + " " + tmpMsg;
            // The message becomes the component id, then the unique id if enabled, then the text,
            // e.g. P-S1-a 00000007 started.
            logInstance.log(component, type, level, tmpMsg, te);
        }
        return intercepted;

    }

    public Object checkAccess(Context context, Object requestObj, String actionId)
            throws EMPException {
        String sessionId = "not session created";

        try {
            // If reading the field throws, sessionId keeps the placeholder; if it returns null,
            // the id below starts with null-.
            sessionId = (String) context.getDataValue(sessionIdField);
        } catch (Exception e) {
        }

        String realId = actionId;
        if (componentIdMap != null) {
            // Once a map is set, an actionId without an entry yields null and falls to the rules
            // below, even though the raw actionId was available.
            realId = (String) componentIdMap.get(actionId);
        }
        if (realId == null) {
            if (remainNoneMapedComponentId) {
                realId = actionId;
            } else if (noneMapedComponentId == null) {
                // Returns null without setting the component id, so logs for this action keep
                // EMPLog's normal path.
                return null;
            } else {
                realId = noneMapedComponentId;
            }

        }
        // 带上sessionid作为前缀
        realId = sessionId + "-" + realId;

        // 处理唯一编号
        if (appendUniqId) {
            uniqIdRes.set(getUniqId());
        }

        // 最后如果有前缀，加上前缀

        if (componentIdPrefix != null) {
            // Example: prefix P, session S1, unmapped action a with remainNoneMapedComponentId
            // true gives P-S1-a.
            realId = componentIdPrefix + "-" + realId;
        }

        componentIdRes.set(realId);
        return actionId;
    }

    public void beginAccess(Object accessInfo) {
    }

    public void endAccess(Object accessInfo, long beginTimeStamp) {
        componentIdRes.set(null);
        if (appendUniqId) {
            uniqIdRes.set(null);
        }
    }

    private String getUniqId() {
        int id;
        String logIdStr;
        synchronized (synObj) {
            uniqId++;
            id = uniqId;

        }
        String tmp = String.valueOf(id);
        char[] chrTmp = new char[uniqIdLen];
        int len = tmp.length();
        if (len > uniqIdLen) {
            len = uniqIdLen;
        }
        // Copies the leading len digits right-aligned; when the number is longer than uniqIdLen
        // its leading digits are kept, e.g. length 8 and 123456789 give 12345678, while 123 gives
        // 00000123.
        tmp.getChars(0, len, chrTmp, uniqIdLen - len);
        for (int i = 0; i < (uniqIdLen - len); i++) {
            chrTmp[i] = '0';
        }
        logIdStr = new String(chrTmp);
        return logIdStr;
    }

    public void setLog(Log log) {
        this.logInstance = log;
    }

    public Log getLog() {
        return logInstance;
    }

    public String getComponentIdPrefix() {
        return componentIdPrefix;
    }

    public void setComponentIdPrefix(String componentIdPrefix) {
        this.componentIdPrefix = componentIdPrefix;
    }

    public Map getComponentIdMap() {
        return componentIdMap;
    }

    public void setComponentIdMap(Map componentIdMap) {
        this.componentIdMap = componentIdMap;
    }

    public boolean isAppendUniqId() {
        return appendUniqId;
    }

    public void setAppendUniqId(boolean appendUniqId) {
        this.appendUniqId = appendUniqId;
    }

    public int getUniqIdLen() {
        return uniqIdLen;
    }

    public void setUniqIdLen(int uniqIdLen) {
        this.uniqIdLen = uniqIdLen;
    }

    public String getNoneMapedComponentId() {
        return noneMapedComponentId;
    }

    public void setNoneMapedComponentId(String noneMapedComponentId) {
        this.noneMapedComponentId = noneMapedComponentId;
    }

    public boolean isRemainNoneMapedComponentId() {
        return remainNoneMapedComponentId;
    }

    public void setRemainNoneMapedComponentId(boolean remainNoneMapedComponentId) {
        this.remainNoneMapedComponentId = remainNoneMapedComponentId;
    }

    public String getSessionIdField() {
        return sessionIdField;
    }

    public void setSessionIdField(String sessionIdField) {
        this.sessionIdField = sessionIdField;
    }
}
