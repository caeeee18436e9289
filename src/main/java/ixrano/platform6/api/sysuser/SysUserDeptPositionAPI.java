package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.List;

// Reads which users work in which departments and positions.
public interface SysUserDeptPositionAPI {

    // null when the user has no chief department
    SysDept getChiefDeptBySysUserId(String sysUserId);

    // the users of the department; with needDept also the users of all its sub-departments
    List<SysUser> getSysUserListBySysDeptId(String sysDeptId, boolean needDept);
}
