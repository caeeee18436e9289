/*
 * Bean for one sys_customed row: a key/value setting scoped by user, organisation, application and
 * org identity, with text flags isMulti and isDefault. All fields are Strings and there is no
 * logic. SysCustomedAPImpl reads the last-department value column directly instead of going
 * through this class.
 */
package ixrano.platform6.api.syscustomed.dto;

import java.io.Serializable;

// A user's own setting (key/value): the row of sys_customed.
public class SysCustomed implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String orgId;
    private String userId;
    /**
     * Named key and value here, while the columns SysCustomedAPImpl reads are customed_key and
     * customed_value, so a name-based row mapper would not fill these two without column aliases.
     */
    private String key;
    private String value;
    /**
     * Flags kept as text; the class fixes no values for them.
     */
    private String isMulti;
    private String isDefault;
    private String sysAppId;
    private String orgIdentity;

    public SysCustomed() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIsMulti() {
        return isMulti;
    }

    public void setIsMulti(String isMulti) {
        this.isMulti = isMulti;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getSysAppId() {
        return sysAppId;
    }

    public void setSysAppId(String sysAppId) {
        this.sysAppId = sysAppId;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }
}
