/*
 * Holds one platform user as SysUserAPImpl reads it. Its type and status fields are reached only
 * through the aliases in that class's user select.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

// A platform user: the row of sys_user (type "1" is a system user, status "3" has left).
public class SysUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String loginName;
    private String name;
    private String email;
    /**
     * Long rather than long, so a user without an order value keeps null.
     */
    private Long orderBy;
    private String type;
    private String status;
    /**
     * The user's own level; getUserSecretLevel falls back to it when the user has no level row for
     * the given organisation.
     */
    private String secretLevel;
    /**
     * Read with the user, but the department lookups in SysDeptAPImpl take their language from the
     * session instead.
     */
    private String languageCode;

    public SysUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
