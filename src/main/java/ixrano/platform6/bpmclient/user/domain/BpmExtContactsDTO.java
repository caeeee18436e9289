/*
 * Stores one common-contact entry as a serializable bean of seven String fields with plain
 * accessors. For a user (userid), a process key (pdkey) and a node (activityname), it records the
 * chosen contact (contactid) and that contact's department (contactdeptid), plus orgIdentity and a
 * record id.
 */
package ixrano.platform6.bpmclient.user.domain;

import java.io.Serializable;

// A user's common contact for a process node, stored by the BPM engine.
public class BpmExtContactsDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userid;
    private String pdkey;
    private String activityname;
    private String contactid;
    private String contactdeptid;
    private String orgIdentity;

    /**
     * This no-argument constructor is the only constructor, so instances always start with every
     * field null and are filled through the setters.
     */
    public BpmExtContactsDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPdkey() {
        return pdkey;
    }

    public void setPdkey(String pdkey) {
        this.pdkey = pdkey;
    }

    public String getActivityname() {
        return activityname;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public String getContactdeptid() {
        return contactdeptid;
    }

    public void setContactdeptid(String contactdeptid) {
        this.contactdeptid = contactdeptid;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }
}
