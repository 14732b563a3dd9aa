package com.obmerex.emp.log;

/**
 * 日志接口，通过EMPLog注册方法注册到EMPLog中
 */
public interface LogInterceptor {
    /**
     * 记录日志信息
     * 
     * @param component 组件名称
     * @param type 日志类型
     * @param level 日志级别
     * @param message 日志信息
     * @param te 异常
     * @return false 表示继续按原来方式进行日志输出，true表示不继续进行按原来的方式进行输出
     */
    public boolean log(String component, int type, int level, String message, Throwable te);

}
