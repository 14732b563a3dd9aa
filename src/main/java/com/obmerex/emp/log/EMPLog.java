/*
 * Static logging entry point: each log call first offers the message to every registered
 * LogInterceptor, and only if none returns true does it format the message itself. Formatting
 * prepends a per-thread id from UniqRequestId when appendUniqId is set. It then either hands the
 * message to logInstance or, if init has not installed one, prints a timestamped line to standard
 * output. All state is static and shared by every caller, so init and interceptor registration
 * affect the whole process.
 */
package com.obmerex.emp.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EMPLog {
    /**
     * Log对象初始化标识
     */
    public static boolean initialized = false;
    // 以下常量用于日志信息优先级的设置
    public static int DEBUG = 0; // 调试信息

    public static int TRACE = 1; // 跟踪信息

    public static int INFO = 2; // 系统运行信息

    public static int WARNING = 3; // 警告信息

    public static int ERROR = 4; // 错误信息

    public static int FATAL = 5; // 致命错误

    public static String typeInfo[] = { "DEBUG", "TRACE", "INFO", "WARNING", "ERROR", "FATAL" };

    // 实际处理日志输出的Log对象实例，负责将日志输出的具体介质，格式等操作
    public static Log logInstance = null;
    // 扩展日志接口
    public static List logInterceptors = new ArrayList();

    // 日志是否要附加唯一编号
    public static boolean appendUniqId = false;
    // 唯一编号长度
    public static int uniqIdLen = 6;

    /**
     *@param component 组件名称
     *@param type 待处理信息类型，可使用EMPLog.DEBUG,EMPLog.INFO,......
     *@param level 日志优先级别， 与type参数对应
     *@param message 要输出的日志信息
     */
    public static void log(String component, int type, int level, String message) {
        log(component, type, level, message, null);

    }

    /**
     *@param component 组件名称
     *@param type 待处理信息类型，可使用EMPLog.DEBUG,EMPLog.INFO,......
     *@param level 日志优先级别， 与type参数对应
     *@param message 要输出的日志信息
     *@param te 异常对象
     */
    public static void log(String component, int type, int level, String message, Throwable te) {
        boolean intercepted = false;
        LogInterceptor inter;
        // Every interceptor is called, even after an earlier one has returned true, so several can
        // record the same message; one true is enough to suppress the default output.
        for (int i = 0; i < logInterceptors.size(); i++) {
            inter = (LogInterceptor) logInterceptors.get(i);
            if (inter.log(component, type, level, message, te)) {
                intercepted = true;
            }
        }

        if (!intercepted) {

            String tmpMsg;
            if (appendUniqId) {
                // The id is cached per thread, so all messages of one request carry the same id
                // until UniqRequestId.endRequest clears it.
                String logId = UniqRequestId.getLogId(uniqIdLen);
                tmpMsg = logId + " " + message;
            } else {
                tmpMsg = message;
            }

            if (logInstance == null) {
                StringBuffer buf = new StringBuffer();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
                buf.append(fmt.format(Calendar.getInstance().getTime()));

                // Appends the millisecond part unpadded, so 45 ms prints as 45 rather than 045.
                buf.append(System.currentTimeMillis() % 1000);
                buf.append(" ");
                buf.append(component);
                buf.append(" ");
                // Type must be 0..5 here, or indexing typeInfo throws.
                buf.append(typeInfo[type]);
                buf.append(" ");
                buf.append(tmpMsg);
                if (te != null) {
                    StringWriter sw = new StringWriter();
                    te.printStackTrace(new PrintWriter(sw));
                    buf.append(sw.getBuffer());
                }
                System.out.println(buf.toString());
            } else {
                // level is passed through untouched; this class never compares it against any
                // threshold.
                logInstance.log(component, type, level, tmpMsg, te);
            }

        }
    }

    public static void init(String logImplClass, String logSettingFile) {
        try {

            // The named class needs an accessible no-argument constructor and must implement Log.
            // If construction succeeds but its init throws, logInstance keeps the new instance.
            // Any failure is only printed, and log keeps working either way.
            logInstance = (Log) Class.forName(logImplClass).newInstance();
            logInstance.init(logSettingFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Log getLogInstance() {
        return logInstance;
    }

    public static void registLogInterceptor(LogInterceptor inter) {
        logInterceptors.add(inter);
    }

    public static void unregistLogInterceptor(LogInterceptor inter) {
        logInterceptors.remove(inter);
    }

}
