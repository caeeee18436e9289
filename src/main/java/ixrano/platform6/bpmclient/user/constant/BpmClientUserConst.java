/*
 * Holds the node-type strings that tag entries of the person-selection tree, from the virtual root
 * through organisation, department and user nodes down to role, group, position and
 * department-user nodes.
 */
package ixrano.platform6.bpmclient.user.constant;

public interface BpmClientUserConst
{
    // 虚节点标志
    public static final String BPMCLIENT_USER_CONST_ROOT = "root";

    public static final String BPMCLIENT_USER_CONST_ROOTORG = "rootOrg";

    public static final String BPMCLIENT_USER_CONST_ORG = "org";

    public static final String BPMCLIENT_USER_CONST_DEPT = "dept";

    public static final String BPMCLIENT_USER_CONST_USER = "user";

    public static final String BPMCLIENT_USER_CONST_ROLE = "role";

    public static final String BPMCLIENT_USER_CONST_GROUP = "group";

    public static final String BPMCLIENT_USER_CONST_POSITION = "position";

    public static final String BPMCLIENT_USER_CONST_DEPT_USER = "deptUser";
}
