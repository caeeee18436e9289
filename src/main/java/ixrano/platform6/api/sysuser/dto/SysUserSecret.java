/*
 * Holds one per-organisation secret level for a user, read from sys_user_secret by SysUserAPImpl
 * through column-name matching.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

// A user's secret level within one organisation: the row of sys_user_secret.
public class SysUserSecret implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    /**
     * The org_id column is compared with the value getUserSecretLevel receives as orgIdentity, and
     * with orgId in getUserSecretLevelByOrgId.
     */
    private String orgId;
    private String secretLevel;

    public SysUserSecret() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
    }
}
