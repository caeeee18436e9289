/*
 * Serializable base whose three log fields start as null; the fields are protected so subclasses
 * can assign them directly.
 */
package ixrano.platform6.core.domain;

import ixrano.platform6.core.properties.PlatformConstant;

import java.io.Serializable;

// Base of the DTOs: carries the operation-log form name, title and type; subclasses supply defaults.
public class BeanDTO implements Serializable {

    /**
     * Fixed so that serialized subclasses stay readable across builds of this base.
     */
    private static final long serialVersionUID = 1L;

    protected String logFormName;

    protected String logTitle;

    /**
     * LogType has a single constant, system_manage, so this holds either that value or null.
     */
    protected PlatformConstant.LogType logType;

    public BeanDTO() {
    }

    public String getLogFormName() {
        return logFormName;
    }

    public void setLogFormName(String logFormName) {
        this.logFormName = logFormName;
    }

    public String getLogTitle() {
        return logTitle;
    }

    public void setLogTitle(String logTitle) {
        this.logTitle = logTitle;
    }

    public PlatformConstant.LogType getLogType() {
        return logType;
    }

    public void setLogType(PlatformConstant.LogType logType) {
        this.logType = logType;
    }
}
