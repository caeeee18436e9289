/*
 * Serializable bean implementing User. It holds identity, name parts, email, a sort key and the
 * acting dept's id and name, all as strings, and computes nothing from them.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import ixrano.platform6.bpmclient.dto.org.User;

import java.io.Serializable;

// A user as exchanged with the BPM engine, with the dept the user acts in.
public class UserImpl implements User, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * name is stored on its own. Setting givenName or familyName does not change it, and setting
     * name does not change them.
     */
    private String name;
    private String givenName;
    private String familyName;
    private String businessEmail;
    /**
     * orderBy is a string, so any ordering on it compares text unless it is converted first: "10"
     * sorts before "9".
     */
    private String orderBy;
    /**
     * The dept id and dept name are set separately, so they can disagree; nothing here checks one
     * against the other.
     */
    private String deptId;
    private String deptName;

    public UserImpl() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getBusinessEmail() {
        return businessEmail;
    }

    public void setBusinessEmail(String businessEmail) {
        this.businessEmail = businessEmail;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
