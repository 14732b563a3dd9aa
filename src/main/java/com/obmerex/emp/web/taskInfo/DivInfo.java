/*
 * Describes one layer of the generated menu: its element id, the CSS classes for the active and
 * the normal item, a layout direction, and optional text placed after each item and after the
 * whole layer. The menu maker reads the public fields directly as well as through the accessors.
 */
package com.obmerex.emp.web.taskInfo;

public class DivInfo {

    public String divId;

    public String activeClass;

    public String normalClass;

    /**
     * Only the value 1 changes the output: the menu maker then wraps the layer's items in ul and
     * li elements.
     */
    public int direction;

    /**
     * Appended after every item of this layer when not null.
     */
    public String delimStr;

    /**
     * Appended once, at the end of the layer's list, when not null.
     */
    public String appendStr;
    public DivInfo nextDiv = null;
    public DivInfo lastDiv = null;

    public String getActiveClass() {
        return activeClass;
    }

    public void setActiveClass(String activeClass) {
        this.activeClass = activeClass;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getDivId() {
        return divId;
    }

    public void setDivId(String divId) {
        this.divId = divId;
    }

    public String getNormalClass() {
        return normalClass;
    }

    public void setNormalClass(String normalClass) {
        this.normalClass = normalClass;
    }

    public String getAppendStr() {
        return appendStr;
    }

    public void setAppendStr(String appendStr) {
        this.appendStr = appendStr;
    }

    public String getDelimStr() {
        return delimStr;
    }

    public void setDelimStr(String delimStr) {
        this.delimStr = delimStr;
    }

}
