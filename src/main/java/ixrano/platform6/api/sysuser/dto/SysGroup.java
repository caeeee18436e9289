/*
 * Holds one group as SysGroupAPImpl reads it; its row mapper fills the id, name and organisation
 * identity by matching column names to the setters.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

// A group of users of an organisation: the row of sys_group.
public class SysGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Stored in one language only, so the name lookup by id ignores its languageCode argument.
     */
    private String groupName;
    private String orgIdentity;

    public SysGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }
}
