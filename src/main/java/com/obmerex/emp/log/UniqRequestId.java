/*
 * Hands out a per-thread, zero-padded numeric id from a shared counter, reused for every call on
 * that thread until endRequest clears it.
 */
package com.obmerex.emp.log;

public class UniqRequestId {

    private static int logId = 0;
    // 同步块资源
    private static Object synObj = new Object();
    // 用于存放线程相关的资源
    private static ThreadLocal resources = new ThreadLocal();

    /**
     * 如果没有分配编号，则产生编号
     * 
     * @param idLen 编号长度，不足时左侧补0
     */
    public static String getLogId(int idLen) {
        String logIdStr = (String) resources.get();
        int id;
        if (logIdStr == null) {
            id = getNewLogId();
            String tmp = String.valueOf(id);
            char[] chrTmp = new char[idLen];
            int len = tmp.length();
            // Longer numbers keep their leading digits: with idLen 6, 42 becomes 000042 and
            // 1234567 becomes 123456. The requested idLen is ignored once a thread has an id.
            if (len > idLen) {
                len = idLen;
            }
            
            tmp.getChars(0, len, chrTmp, idLen - len);
            for (int i = 0; i < (idLen - len); i++) {
                chrTmp[i] = '0';
            }
            logIdStr = new String(chrTmp);
            resources.set(logIdStr);
            return logIdStr;
        } else {
            return logIdStr;
        }

    }

    /**
     * 释放面向请求的资源，在请求结束（处理线程结束）时调用
     */
    public static void endRequest() {
        resources.set(null);
    }

    private static int getNewLogId() {

        synchronized (synObj) {
            logId++;
            // After 99999999 the counter wraps and hands out 0.
            if (logId > 99999999) {
                logId = 0;
            }
            return logId;
        }
    }

}
