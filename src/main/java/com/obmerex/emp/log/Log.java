package com.obmerex.emp.log;

/**
 * @see com.obmerex.emp.log.EMPLog
 */
public interface Log {

    /**
     * 输出日志信息
     * @param name 日志输出者的名称
     * @param type 日志信息的类别，比如EMPLog.DEBUG,EMPLog.INFO....
     * @param message 要输出的信息
     *
     */
    public void log(String name, int type, int level, String message);

    /**
     * 输出日志信息
     * @param component 日志输出者的名称
     * @param type 日志信息的类别，比如EMPLog.DEBUG,EMPLog.INFO....
     * @param level 待输出信息的优先级，比如0（DEBUG），1（TRACE），2（INFO）...
     * @param message 要输出的信息
     * @param exception 要输出异常堆栈信息
     */
    public void log(String component, int type, int level, String message, Throwable exception);

    /**
     * @param logSettingFile 日志配置文件
     */
    public void init(String logSettingFile);

    /**
     * EMPLog4jLog uses this name as the source name of its JMX notifications.
     */
    public void setName(String name);
}
