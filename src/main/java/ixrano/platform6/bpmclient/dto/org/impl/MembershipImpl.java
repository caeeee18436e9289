/*
 * Serializable bean implementing Membership. It links a user to a dept, with an optional group, a
 * role string and its own dbid.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import ixrano.platform6.bpmclient.dto.org.Dept;
import ixrano.platform6.bpmclient.dto.org.Group;
import ixrano.platform6.bpmclient.dto.org.Membership;
import ixrano.platform6.bpmclient.dto.org.User;

import java.io.Serializable;

// A selected actor: a user with the dept (and optionally group/role) they act for.
public class MembershipImpl implements Membership, Serializable {
    private static final long serialVersionUID = 1L;

    private String dbid;
    private User user;
    private Dept dept;
    private Group group;
    private String role;

    public MembershipImpl() {
    }

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public User getUser() {
        return user;
    }

    /**
     * The field is typed by the User interface, which Jackson cannot instantiate, so this
     * annotation tells it to build a UserImpl from the JSON.
     */
    @JsonDeserialize(as = UserImpl.class)
    public void setUser(User user) {
        this.user = user;
    }

    public Dept getDept() {
        return dept;
    }

    /**
     * As with user, the dept is read as a DeptImpl, and below, the group as a GroupImpl.
     */
    @JsonDeserialize(as = DeptImpl.class)
    public void setDept(Dept dept) {
        this.dept = dept;
    }

    public Group getGroup() {
        return group;
    }

    @JsonDeserialize(as = GroupImpl.class)
    public void setGroup(Group group) {
        this.group = group;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
