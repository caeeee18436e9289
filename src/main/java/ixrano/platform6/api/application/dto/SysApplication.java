/*
 * Plain serializable bean for one sys_application row, which SysApplicationAPImpl fills through a
 * BeanPropertyRowMapper; that mapper pairs columns such as app_code with the appCode property by
 * name, so it needs the public no-argument constructor and one setter per column.
 */
package ixrano.platform6.api.application.dto;

import java.io.Serializable;

// An application of the platform: the row of sys_application (isPortal "1" marks a portal).
public class SysApplication implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String appCode;
    private String appName;
    /**
     * Kept as text rather than a boolean, so callers compare strings; it stays null when the
     * column is null.
     */
    private String isPortal;

    public SysApplication() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIsPortal() {
        return isPortal;
    }

    public void setIsPortal(String isPortal) {
        this.isPortal = isPortal;
    }
}
