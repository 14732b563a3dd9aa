/*
 * Holds the settings for one JMX connector: an id, a service URL, a password file path, an access
 * file path and a JMX version. It also carries the JMXConnectorServer instance once one is set.
 * Every member is a plain getter or setter, and no file is read here.
 */
package com.obmerex.emp.jmx.support;

import javax.management.remote.JMXConnectorServer;

public class ConnectorInfo {

    /**
     * Defaults to "1.2" until setJmxVersion replaces it.
     */
    private String jmxVersion = "1.2";

    private String id;

    private String serviceURL;

    private String passwordFile;

    private String accessFile;

    private JMXConnectorServer connector;

    public String getJmxVersion() {
        return jmxVersion;
    }

    public void setJmxVersion(String jmxVersion) {
        this.jmxVersion = jmxVersion;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPasswordFile() {
        return passwordFile;
    }

    public void setPasswordFile(String passwordFile) {
        this.passwordFile = passwordFile;
    }

    public String getAccessFile() {
        return accessFile;
    }

    public void setAccessFile(String accessFile) {
        this.accessFile = accessFile;
    }

    /**
     * The accessor names differ from the field name connector, which they read and write.
     */
    public void setJMXConnectorServer(JMXConnectorServer cs) {
        connector = cs;
    }

    public JMXConnectorServer getJMXConnectorServer() {
        return connector;
    }

}
