/*
 * Holds an adaptor's settings as plain get/set pairs: an id, a class name, an object name, a
 * start-up method name and the adaptor instance itself. No value is checked or derived here.
 */
package com.obmerex.emp.jmx.support;

public class AdaptorInfo {

    private String id;

    private String adaptorClassName;

    private String objectName;

    private String startUpMethod;

    /**
     * Typed as Object, so callers must cast it to the adaptor's own class.
     */
    private Object adaptor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdaptorClassName() {
        return adaptorClassName;
    }

    public void setAdaptorClassName(String adaptorClassName) {
        this.adaptorClassName = adaptorClassName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getStartUpMethod() {
        return startUpMethod;
    }

    public void setStartUpMethod(String startUpMethod) {
        this.startUpMethod = startUpMethod;
    }

    public Object getAdaptor() {
        return adaptor;
    }

    public void setAdaptor(Object adaptor) {
        this.adaptor = adaptor;
    }


}
