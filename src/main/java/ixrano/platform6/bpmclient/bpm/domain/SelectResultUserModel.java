/*
 * Jackson-bound bean: the no-argument constructor and setters let the JSON be read into it, and
 * unknown keys are skipped rather than failing the read.
 */
package ixrano.platform6.bpmclient.bpm.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

// One selected user (with the dept chosen for them) in the user-selection JSON.
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectResultUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    /**
     * The dept fields are set independently of the user fields, and nothing here checks that the
     * dept belongs to the user. Any field whose key is absent stays null.
     */
    private String deptId;
    private String deptName;

    public SelectResultUserModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
