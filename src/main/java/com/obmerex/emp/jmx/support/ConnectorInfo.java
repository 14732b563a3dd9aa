package com.obmerex.emp.jmx.support;

import javax.management.remote.JMXConnectorServer;

public class ConnectorInfo {

    private String jmxVersion = "1.2";

    private String id;

    private String serviceURL;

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

    public void setJMXConnectorServer(JMXConnectorServer cs) {
        connector = cs;
    }

    public JMXConnectorServer getJMXConnectorServer() {
        return connector;
    }

}
