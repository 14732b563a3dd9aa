/*
 * Routes each message to the log4j logger named after the component, choosing the log4j method
 * from type. It also raises a JMX log notification for messages whose type reaches a notify
 * threshold. The threshold is kept both as a name (notifyLevel) and as an index into
 * EMPLog.typeInfo (notifyLevelInt). setNotifyLevel updates both, and per-component names in
 * notifyLevelMap override the index at send time. Logger levels for the root or any component can
 * be read and changed at runtime through the get/set level methods.
 */
package com.obmerex.emp.log;

import com.obmerex.emp.jmx.support.EMPJMXManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class EMPLog4jLog implements Log {
    private String name = "EMPLog4jLog";
    private String notifyFilter = "*";
    private String notifyLevel = "ERROR";
    /**
     * Must stay in step with notifyLevel; sendNotify reads only this index and the map, never the
     * string.
     */
    private int notifyLevelInt = EMPLog.ERROR;
    /**
     * Maps a component name to a level name; entries are stored as given and only checked against
     * typeInfo when a notification is sent.
     */
    private Map notifyLevelMap = new HashMap();

    public void log(String component, int type, int level, String message) {
        this.log(component, type, level, message, null);
    }

    public void log(String component, int type, int level, String message, Throwable exception) {
        Logger logger = Logger.getLogger(component);
        // The notification is sent before, and independently of, whether the log4j logger is
        // enabled for this type, so a message filtered out by log4j can still be notified.
        sendNotify(component, type, level, message, exception);
        // Selects on type, not level; any other value is dropped without output.
        switch (type) {
            case 0: {

                if (logger.isDebugEnabled()) {
                    if (exception == null)
                        logger.debug(message);
                    else
                        logger.debug(message, exception);
                }

                break;
            }
            case 1: {
                if (logger.isTraceEnabled()) {
                    if (exception == null)
                        logger.trace(message);
                    else
                        logger.trace(message, exception);
                }
                break;
            }
            case 2: {
                if (logger.isInfoEnabled()) {
                    if (exception == null)
                        logger.info(message);
                    else
                        logger.info(message, exception);
                }

                break;
            }
            case 3: {

                // Warn, error and fatal skip the enabled check; log4j still applies the logger
                // level inside these calls.
                if (exception == null)
                    logger.warn(message);
                else
                    logger.warn(message, exception);
                break;
            }
            case 4: {
                if (exception == null)
                    logger.error(message);
                else
                    logger.error(message, exception);
                break;
            }
            case 5: {
                if (exception == null)
                    logger.fatal(message);
                else
                    logger.fatal(message, exception);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void init(String logSettingFile) {
        // The suffix test is case-sensitive, so a file ending in .XML is read as a properties
        // file; a null name throws NullPointerException.
        if (logSettingFile.endsWith(".xml")) {
            DOMConfigurator.configure(logSettingFile);
        } else {
            PropertyConfigurator.configure(logSettingFile);

        }
    }

    public void setLogLevel(String level) {
        // log4j's Level.toLevel returns DEBUG for a name it does not recognise, so a misspelled
        // level turns full debug output on.
        Logger.getRootLogger().setLevel(Level.toLevel(level));
    }

    public String getLogLevel() {
        // 缺省返回跟LOG级别
        return Logger.getRootLogger().getLevel().toString();
    }

    public String getComponentLogLevel(String component) {
        // Reports the level set on that logger, or the one inherited from a parent if it has none.
        return component == null ? Logger.getRootLogger().getLevel().toString() : Logger
                .getLogger(component).getEffectiveLevel().toString();
    }

    public void setComponentLogLevel(String component, String level) {
        if (component == null) {
            Logger.getRootLogger().setLevel(Level.toLevel(level));
        } else {
            Logger.getLogger(component).setLevel(Level.toLevel(level));
        }
    }

    public void setNotifyFilter(String filter) {
        notifyFilter = filter;
    }

    public String getNotifyFilter() {
        return notifyFilter;
    }

    private void sendNotify(String component, int type, int level, String message, Throwable e) {
        // Without a JMX manager instance nothing is notified, and the thresholds are not
        // consulted.
        if (EMPJMXManager.getInstance() == null) {
            return;
        }
        // This int shadows the String field of the same name; it starts from the global index and
        // may be replaced below for this call only.
        int notifyLevel = notifyLevelInt;
        try {
            // A component entry in notifyLevelMap replaces the global threshold, on the scale of
            // type. An unknown name or any exception while reading it keeps notifyLevelInt.
            String cnl = (String) notifyLevelMap.get(component);
            // Example: with the global threshold at ERROR (4) and the component mapped to WARNING,
            // indexOf gives 3, so a type 3 message is notified here but not for other components.
            if (cnl != null && Arrays.asList(EMPLog.typeInfo).indexOf(cnl) >= 0) {
                notifyLevel = Arrays.asList(EMPLog.typeInfo).indexOf(cnl);
            }

        } catch (Exception e1) {
        }

        // The threshold is compared with type.
        if (type >= notifyLevel) {
            StringBuffer buf = new StringBuffer();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            buf.append(fmt.format(Calendar.getInstance().getTime()));
            buf.append(" ");

            buf.append(System.currentTimeMillis() % 1000);
            buf.append(" ");
            buf.append(component);
            buf.append(" ");
            buf.append(EMPLog.typeInfo[type]);
            buf.append(" ");
            buf.append(message);
            // The notification type is typeInfo[type], so only types 0..5 can be indexed here.
            EMPJMXManager.sendLogNotification(this, name, EMPLog.typeInfo[type], buf.toString(), e);
        }
    }

    public String getNotifyLevel() {
        return notifyLevel;
    }

    public void setNotifyLevel(String level) {
        notifyLevel = level;
        // Names other than these six change notifyLevel but leave notifyLevelInt as it was.
        if ("DEBUG".equals(level)) {
            notifyLevelInt = EMPLog.DEBUG;
        } else if ("TRACE".equals(level)) {
            notifyLevelInt = EMPLog.TRACE;
        } else if ("INFO".equals(level)) {
            notifyLevelInt = EMPLog.INFO;
        } else if ("WARNING".equals(level)) {
            notifyLevelInt = EMPLog.WARNING;
        } else if ("ERROR".equals(level)) {
            notifyLevelInt = EMPLog.ERROR;
        } else if ("FATAL".equals(level)) {
            notifyLevelInt = EMPLog.FATAL;
        }

    }

    public String getComponentNotifyLevel(String component) {
        // May return a level name that sendNotify ignores, since the map value is returned without
        // checking it against typeInfo.
        return notifyLevelMap.get(component) != null ? ((String) notifyLevelMap.get(component))
                : notifyLevel;
    }

    public void setComponentNotifyLevel(String component, String level) {
        notifyLevelMap.put(component, level);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
