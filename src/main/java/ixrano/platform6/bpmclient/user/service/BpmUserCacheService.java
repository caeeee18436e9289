/*
 * Declares the department-based user and sub-department lookups used when people are picked, with
 * users filtered by secret level, form and one excluded user.
 */
package ixrano.platform6.bpmclient.user.service;

import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;

import java.util.List;

public interface BpmUserCacheService
{
    /**
     * 根据部门获取用户
     * @param deptId
     * @param secretValue
     * @param filterUser
     * @param formId
     * @return
     */
    public List<UserImpl> getUserListByDeptId(String deptId, String secretValue, String filterUser, String formId, boolean needDept);

    /**
     * 根据部门id获取当前部门下的子部门
     * @param deptId
     * @return
     */
    public List<DeptImpl> getSubSysDeptListBySysDeptId(String deptId);
    
    /**
     * Works like getUserListByDeptId, but keeps only users whose name or pinyin contains
     * searchContent.
     */
    public List<UserImpl> searchUserListByDeptId(String searchContent, String deptId, String secretValue, String filterUser,
            String formId, boolean needDept);
}
