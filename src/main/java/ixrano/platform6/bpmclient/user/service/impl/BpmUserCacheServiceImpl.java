/*
 * Turns the platform's department, user and secret-level data into the UserImpl and DeptImpl
 * objects used when people are picked. Both user lookups take the same path: fetch the
 * department's SysUser rows, drop users by type and status (and, for search, by name), convert
 * each one to a UserImpl while recording its secret level by id, remove the excluded user, then
 * filter on secret level. The secret step first replaces the recorded levels with per-organisation
 * levels for the session's org identity. It then checks each user against cached secret relations
 * and the first MultiSecretInterFace bean.
 */
package ixrano.platform6.bpmclient.user.service.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysSecretRelation;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.api.sysuser.dto.SysUserSecret;
import ixrano.platform6.api.thirdinterface.MultiSecretInterFace;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.user.service.BpmUserCacheService;
import ixrano.platform6.commons.utils.Pinyin4jUtil;
import ixrano.platform6.core.redisCacheManager.BaseCacheMybatisManager;
import ixrano.platform6.core.spring.SpringFactory;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmUserCacheServiceImpl implements BpmUserCacheService
{
    @Autowired
    private SysLookupAPI sysLookupAPI;
    @Autowired
    private SysUserAPI sysUserAPI;
    
    @Autowired
    private SysUserDeptPositionAPI sysUserDeptPositionAPI;
    @Autowired
    private SysDeptAPI sysDeptAPImpl;

    /**
     * Every department-name lookup in this class uses this fixed code, so a translation stored
     * only under another language is never used.
     */
    private String languageCode = "zh_CN";
    @Autowired
    private BaseCacheMybatisManager baseCacheMybatisManager;
    
    /**
     * 根据部门获取用户
     * @param deptId
     * @param secretValue
     * @return
     */
    @Override
    public List<UserImpl> getUserListByDeptId(String deptId, String secretValue, String filterUserId, String formId, boolean needDept)
    {
        // The list stays empty when the department has no users, and the filters below never run.
        List<UserImpl> userList = new ArrayList<UserImpl>();
        List<SysUser> sysUserList = sysUserDeptPositionAPI.getSysUserListBySysDeptId(deptId, needDept);

        if (sysUserList != null && sysUserList.size() > 0)
        {
            // Indexes every department translation under the key "deptId_languageCode", so id d1
            // in zh_CN gives d1_zh_CN; replaceUser reads only the key for deptId.
            List<SysDeptTl> sysDeptTlList = sysDeptAPImpl.getAllSysDeptTlList();
            Map<String, String> sysDeptNameMap = new HashMap<String, String>();

            for (SysDeptTl sysDeptTl : sysDeptTlList)
            {
                sysDeptNameMap.put(sysDeptTl.getSysDeptId() + "_" + sysDeptTl.getSysLanguageCode(), sysDeptTl.getDeptName());
            }
            // Maps user id to secret level for the users that pass the checks below;
            // filterSecretLevel may overwrite entries and doFilter reads them.
            Map<String, String> userSecretLevelMap = new HashMap<String, String>();

            for (SysUser sysUser : sysUserList)
            {
                //屏蔽系统用户
                if (sysUser.getType().equals("1"))
                {
                    continue;
                }

                // 人员状态不能为 离职
                if (sysUser.getStatus() != null && sysUser.getStatus().equals("3"))
                {
                    continue;
                }

                // Each user is tagged with the requested deptId, not with a department read from
                // the user row.
                userList.add(replaceUser(sysUser, deptId, sysDeptNameMap));
                userSecretLevelMap.put(sysUser.getId(), sysUser.getSecretLevel());
            }
            // The excluded user is removed first, so no secret check is run for that user.
            userList = doFilterUser(userList, filterUserId);
            userList = filterSecretLevel(userList, secretValue, formId, userSecretLevelMap);
        }
        return userList;
    }
    
    /**
     * 根据部门id获取当前部门下的子部门
     * @param deptId
     * @return
     */
    @Override
    public List<DeptImpl> getSubSysDeptListBySysDeptId(String deptId)
    {
        List<DeptImpl> deptList = new ArrayList<DeptImpl>();
        // The translation map is keyed by department id; a department missing from it gets its
        // name through replaceDept's fallback call.
        List<SysDept> sysDeptList = sysDeptAPImpl.getSubSysDeptListBySysDeptId(deptId);
        Map<String, SysDeptTl> sysDeptTlMap = sysDeptAPImpl.getSysDeptTlByDeptList(sysDeptList);

        // A null list from the API yields an empty list, not null.
        if (sysDeptList != null)
        {
            for (SysDept sysDept : sysDeptList)
            {
                deptList.add(replaceDept(sysDept, sysDeptTlMap.get(sysDept.getId())));
            }
        }
        return deptList;
    }
    
    /**
     * 转换为UserImpl
     * @param sysUser
     * @param deptId
     * @param sysDeptNameMap
     * @return
     */
    private UserImpl replaceUser(SysUser sysUser, String deptId, Map<String, String> sysDeptNameMap)
    {
        // A null row yields a null entry in the caller's list, which doFilterUser and doFilter
        // skip only when they actually filter.
        if (sysUser == null)
        {
            return null;
        }
        UserImpl user = new UserImpl();

        user.setId(sysUser.getId());
        user.setName(sysUser.getName());
        user.setOrderBy(sysUser.getOrderBy() + "");
        user.setBusinessEmail(sysUser.getEmail());
        user.setGivenName(sysUser.getLoginName());
        user.setDeptId(deptId);

        // Looks up a key such as d1_zh_CN; a missing or blank name is stored as an empty string,
        // so deptName is never null.
        String deptName = sysDeptNameMap.get(deptId + "_" + languageCode);

        if (deptName != null && deptName.trim().length() > 0)
        {
            user.setDeptName(deptName);
        }
        else
        {
            user.setDeptName("");
        }

        return user;
    }
    
    /**
     * 系统部门转换为工作空间需要的返回值对象
     * @param sysDept
     * @param sysDeptTl
     * @return
     */
    private DeptImpl replaceDept(SysDept sysDept, SysDeptTl sysDeptTl)
    {
        if (sysDept == null)
        {
            return null;
        }
        DeptImpl dept = new DeptImpl();

        dept.setId(sysDept.getId());
        dept.setParentId(sysDept.getParentDeptId());
        dept.setOrgId(sysDept.getOrgId());
        // Without a translation row, the name is fetched from the API in zh_CN, one extra call for
        // each such department.
        if (sysDeptTl == null)
        {
            dept.setName(sysDeptAPImpl.getSysDeptNameBySysDeptId(sysDept.getId(), languageCode));
        }
        else
        {
            dept.setName(sysDeptTl.getDeptName());
        }
        return dept;
    }
    
    /**
     * 对人员进行过滤
     * @param userList
     * @param userSecretLevelMap
     * @return
     */
    private List<UserImpl> doFilter(List<UserImpl> userList, String secretValue, String formId, Map<String, String> userSecretLevelMap)
    {
        // Keeps the users that compareSecretLevel accepts and reads each level from
        // userSecretLevelMap; a user missing from the map is looked up as null and fails whenever
        // a file level is set.
        if (null == userList)
        {
            return userList;
        }

        // With both inputs null or empty, the list comes back unchanged; with formId "f1" and
        // secretValue null, every non-null user passes, because an empty file level accepts anyone
        // and skips the extension.
        if ((secretValue != null && !secretValue.equals("")) || (formId != null && !formId.equals("")))
        {
            List<UserImpl> _userList = new ArrayList<UserImpl>();

            if (userList != null && userList.size() > 0)
            {
                // The relation list is read from the cache once per call and shared by every user
                // checked below.
                List<SysSecretRelation> secretRelationList = baseCacheMybatisManager
                    .getAllFromCache(SysSecretRelation.SYSSECRETRELATION_WORD_USER, new TypeReference<SysSecretRelation>() {});
                for (UserImpl user : userList)
                {
                    if (null == user)
                    {
                        continue;
                    }
                    String userSecretLevel = userSecretLevelMap.get(user.getId());

                    boolean flag =
                        compareSecretLevel(secretRelationList, userSecretLevel, secretValue, user.getId(), formId);
                    if (flag)
                    {
                        _userList.add(user);
                    }
                }
            }
            return _userList;
        }
        return userList;
    }

    private List<UserImpl> doFilterUser(List<UserImpl> userList, String filterUserId)
    {
        // Removes every entry whose id equals filterUserId, so u2 taken from [u1, u2, u3] leaves
        // [u1, u3]; with no filterUserId the same list object is returned.
        if (null == userList)
        {
            return userList;
        }

        if (filterUserId != null && !filterUserId.equals(""))
        {
            List<UserImpl> _userList = new ArrayList<UserImpl>();

            if (userList != null && userList.size() > 0)
            {
                for (UserImpl user : userList)
                {
                    if (null == user)
                    {
                        continue;
                    }
                    if (filterUserId.equals(user.getId()))
                    {
                        continue;
                    }

                    _userList.add(user);
                }
            }
            return _userList;
        }
        return userList;
    }
    
    private boolean compareSecretLevel(List<SysSecretRelation> secretRelationList, String userSecretLevel,
        String fileSecretLevel, String userId, String formId)
    {
        // A null, empty or "null" file level accepts anyone; otherwise the user needs a level and
        // a relation row pairing that user level with the file level, so levels U1 and F2 pass
        // only if some row has userSecret U1 and wordSecret F2.
        boolean _flg = false;

        if (fileSecretLevel == null || fileSecretLevel.equals("") || fileSecretLevel.equals("null"))
        {
            _flg = true;
        }
        else
        {
            if (userSecretLevel == null || userSecretLevel.equals(""))
            {
                _flg = false;
            }
            else
            {
                if (null != secretRelationList)
                {
                    for (SysSecretRelation sysSecretRelation : secretRelationList)
                    {
                        if (sysSecretRelation.getUserSecret().equals(userSecretLevel)
                            && sysSecretRelation.getWordSecret().equals(fileSecretLevel))
                        {
                            _flg = true;
                            break;
                        }
                    }
                }
            }
        }

        // An accepted user is then judged by the first MultiSecretInterFace bean the Spring
        // context returns, whose answer replaces the result and may reject the user; with no such
        // bean, the relation result stands.
        if (_flg)
        {
            if (userId != null)
            {
                // 由第一个多密级扩展实现做最终判断
                if (fileSecretLevel != null && !"".equals(fileSecretLevel))
                {
                    Collection<MultiSecretInterFace> multiSecretInterFaces =
                        SpringFactory.getApplicationContext()
                            .getBeansOfType(MultiSecretInterFace.class).values();
                    for (MultiSecretInterFace multiSecretInterFace : multiSecretInterFaces)
                    {
                        _flg = multiSecretInterFace.doSelectUser(userId, fileSecretLevel);
                        break;
                    }
                }
            }
        }

        return _flg;
    }

    private boolean compareSecretLevel(String userSecretLevel, String fileSecretLevel, String userId, String formId)
    {
        boolean _flg = false;

        if (fileSecretLevel == null || fileSecretLevel.equals("") || fileSecretLevel.equals("null"))
        {
            _flg = true;
        }
        else
        {
            if (userSecretLevel == null || userSecretLevel.equals(""))
            {
                _flg = false;
            }
            else
            {
                _flg = sysLookupAPI.isRelation(fileSecretLevel, userSecretLevel);
            }
        }

        if (_flg)
        {
            if (userId != null)
            {
                // 由第一个多密级扩展实现做最终判断
                if (fileSecretLevel != null && !"".equals(fileSecretLevel))
                {
                    Collection<MultiSecretInterFace> multiSecretInterFaces =
                        SpringFactory.getApplicationContext()
                            .getBeansOfType(MultiSecretInterFace.class).values();
                    for (MultiSecretInterFace multiSecretInterFace : multiSecretInterFaces)
                    {
                        _flg = multiSecretInterFace.doSelectUser(userId, fileSecretLevel);
                        break;
                    }
                }
            }
        }

        return _flg;
    }

    @Override
    public List<UserImpl> searchUserListByDeptId(String searchContent, String deptId, String secretValue,
            String filterUser, String formId, boolean needDept)
    {
        List<UserImpl> userList = new ArrayList<UserImpl>();

        // Follows the same steps as getUserListByDeptId, with a name match added.
        List<SysUser> sysUserList = sysUserDeptPositionAPI.getSysUserListBySysDeptId(deptId, needDept);

        if (sysUserList != null && sysUserList.size() > 0)
        {
            List<SysDeptTl> sysDeptTlList = sysDeptAPImpl.getAllSysDeptTlList();
            Map<String, String> sysDeptNameMap = new HashMap<String, String>();

            for (SysDeptTl sysDeptTl : sysDeptTlList)
            {
                sysDeptNameMap.put(sysDeptTl.getSysDeptId() + "_" + sysDeptTl.getSysLanguageCode(), sysDeptTl.getDeptName());
            }
            Map<String, String> userSecretLevelMap = new HashMap<String, String>();

            for (SysUser sysUser : sysUserList)
            {
                //屏蔽系统用户
                if (sysUser.getType().equals("1"))
                {
                    continue;
                }

                // 人员状态不能为 离职
                if (sysUser.getStatus() != null && sysUser.getStatus().equals("3"))
                {
                    continue;
                }

                // 姓名拼音查询
                if (sysUser.getName().indexOf(searchContent) == -1
                    && Pinyin4jUtil.getPinYin(sysUser.getName()).toUpperCase().indexOf(searchContent.toUpperCase()) == -1)
                {
                    // A user is kept when searchContent occurs in the name, or case-insensitively
                    // in its pinyin, so "ab" keeps a user whose uppercased pinyin contains "AB";
                    // an empty searchContent keeps everyone.
                    continue;
                }

                userList.add(replaceUser(sysUser, deptId, sysDeptNameMap));

                userSecretLevelMap.put(sysUser.getId(), sysUser.getSecretLevel());
            }
            userList = doFilterUser(userList, filterUser);
            userList = filterSecretLevel(userList, secretValue, formId, userSecretLevelMap);
        }

        return userList;
    }
    
    private List<UserImpl> filterSecretLevel(List<UserImpl> userList, String secretLevel, String formId,
        Map<String, String> userSecretLevelMap)
    {
        // An empty list returns at once, with no session lookup or API call.
        if (userList.size() <= 0)
        {
            return userList;
        }
        // 按当前组织身份下的用户密级覆盖默认密级
        String currentOrgIdentity = SessionHelper.getCurrentOrgIdentity();
        // Only users already in the map are updated, so {u1: A} with org rows u1→B and u2→C
        // becomes {u1: B}; without an org identity in the session, the levels from the user rows
        // stay.
        if (null != currentOrgIdentity && !"".equals(currentOrgIdentity))
        {
            List<SysUserSecret> sysUserSecretList = sysUserAPI.getUserSecretLevelByOrgId(currentOrgIdentity);
            if (null != sysUserSecretList && sysUserSecretList.size() > 0)
            {
                for (SysUserSecret sysUserSecret : sysUserSecretList)
                {
                    if (userSecretLevelMap.containsKey(sysUserSecret.getUserId()))
                    {
                        userSecretLevelMap.put(sysUserSecret.getUserId(), sysUserSecret.getSecretLevel());
                    }
                }
            }
        }

        // doFilter receives the updated map, so the per-organisation levels decide the relation
        // match.
        userList = doFilter(userList, secretLevel, formId, userSecretLevelMap);
        return userList;
    }
}
