// Stand-in for the remote BPM engine: the users, departments, organisations, roles, groups and positions it serves
// for choosing the users of a step, read from the platform database, and users' own settings kept in its state.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.syscustomed.dto.SysCustomed;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmclient.dto.org.impl.CustomedImpl;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.GroupImpl;
import ixrano.platform6.bpmclient.dto.org.impl.ModelImpl;
import ixrano.platform6.bpmclient.dto.org.impl.OrgImpl;
import ixrano.platform6.bpmclient.dto.org.impl.PositionImpl;
import ixrano.platform6.bpmclient.dto.org.impl.RoleImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.commons.utils.Pinyin4jUtil;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Execution;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;

@RestController
@RequestMapping("/api/bpm/bpmengine/processUserRest")
public class ProcessUserRestStub extends EngineRest {

    private static final String DEPTS = "select d.id, t.dept_name as name, d.org_id, d.parent_dept_id as parent_id from sys_dept d"
            + " left join sys_dept_tl t on t.sys_dept_id = d.id and t.sys_language_code = 'zh_CN'";

    /** By kind: the table whose ids it takes, and the (user id, department id) rows of one id; no department means the chief one. */
    private static final Map<String, String[]> MEMBERS = new HashMap<String, String[]>();

    static {
        MEMBERS.put("Dept", new String[] {"sys_dept", "select p.user_id, p.dept_id from sys_user_dept_position p"
                + " join sys_user u on u.id = p.user_id where p.dept_id = ? order by p.order_by, u.order_by"});
        MEMBERS.put("Role", new String[] {"sys_role", "select r.user_id, null from sys_user_role r"
                + " join sys_user u on u.id = r.user_id where r.role_id = ? order by u.order_by"});
        MEMBERS.put("Group", new String[] {"sys_group", "select g.user_id, null from sys_group_user g"
                + " join sys_user u on u.id = g.user_id where g.group_id = ? order by u.order_by"});
        MEMBERS.put("Position", new String[] {"sys_position", "select p.user_id, p.dept_id from sys_user_dept_position p"
                + " join sys_user u on u.id = p.user_id where p.position_id = ? order by p.order_by, u.order_by"});
    }

    @Autowired
    private EngineStore store;

    @Autowired
    private SysUserAPI sysUserAPI;

    @Autowired
    private SysLookupAPI sysLookupAPI;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BpmDisplayRestStub display;

    @GetMapping("/getUserById/v1/{userId}")
    public ResponseMsg<UserImpl> getUserById(@PathVariable String userId) {
        SysUser sysUser = sysUserAPI.getSysUserById(userId);
        if (sysUser == null) {
            throw new EngineException("no user " + userId);
        }
        return ok(user(store.actor(userId, null)));
    }

    /**
     * Body {processInstanceId, executionId, outcome, type, targetActivityName, userId, taskId}: the steps the operation
     * leads to (as bpmDisplay/getTaskActivityForUserSelect gives them), each offering for choice its own users and the
     * top departments of their organisations, the roles, groups and positions they hold. As the whole organisation is
     * offered, the user chooses (userSelectType "select"): nobody is selected in advance. A task step needs users
     * (isMustUser); the definitions hand no step to delegates (isWorkHandUser "no").
     */
    @PostMapping("/getActivityUserInfo/v1")
    public ResponseMsg<TaskVoForUserSelect> getActivityUserInfo(@RequestBody Map<String, String> b) {
        TaskVoForUserSelect vo = display.getTaskActivityForUserSelect(b).getResponseBody();
        for (TaskVoForUserSelect step : vo.getNextTask()) {
            List<String> ids = new ArrayList<String>();
            for (UserImpl u : step.getUserList() == null ? Collections.<UserImpl>emptyList() : step.getUserList()) {
                ids.add(u.getId());
            }
            step.setUserList(step.getUserList() == null ? new ArrayList<UserImpl>() : step.getUserList());
            step.setDeptList(ofUsers(DeptImpl.class, DEPTS + " where d.parent_dept_id = '-1' and d.org_id in (select c.org_id from sys_dept c"
                    + " join sys_user_dept_position p on p.dept_id = c.id and p.is_chief = '1' where p.user_id in (%s)) order by d.order_by", ids));
            step.setRoleList(ofUsers(RoleImpl.class, "select r.id, r.role_name as name from sys_role r where r.role_type <> '0'"
                    + " and r.id in (select role_id from sys_user_role where user_id in (%s)) order by r.order_by", ids));
            step.setGroupList(ofUsers(GroupImpl.class, "select g.id, g.group_name as name from sys_group g"
                    + " where g.id in (select group_id from sys_group_user where user_id in (%s)) order by g.order_by", ids));
            step.setPositionList(ofUsers(PositionImpl.class, "select p.id, p.position_name as name, p.position_code as code from sys_position p"
                    + " where p.id in (select position_id from sys_user_dept_position where user_id in (%s)) order by p.order_by", ids));
            step.setOrgList(new ArrayList<OrgImpl>());
            step.setModelList(new ArrayList<ModelImpl>());
            step.getCurrentActivityAttr().put("userSelectType", "select");
            step.getCurrentActivityAttr().put("isMustUser", "task".equals(step.getActivityType()) ? "yes" : "no");
            step.getCurrentActivityAttr().put("isWorkHandUser", "no");
        }
        return ok(vo);
    }

    /**
     * Body {procInstId, executionId, formId, userId, toActivityName, fromActivityName} (a department service that a
     * selector's deptImpl "url:/api/bpm/bpmengine/processUserRest/getActivityDeptIds/v1,serviceCode:bpmengine" names):
     * the chief departments of the users the step would get, comma separated.
     */
    @PostMapping("/getActivityDeptIds/v1")
    public ResponseMsg<String> getActivityDeptIds(@RequestBody Map<String, String> b) {
        Map<String, String> ask = new HashMap<String, String>();
        ask.put("processInstanceId", b.get("procInstId"));
        ask.put("executionId", b.get("executionId"));
        ask.put("targetActivityName", b.get("toActivityName"));
        Set<String> depts = new LinkedHashSet<String>();
        for (TaskVoForUserSelect step : display.getTaskActivityForUserSelect(ask).getResponseBody().getNextTask()) {
            for (UserImpl u : step.getUserList()) {
                depts.add(u.getDeptId());
            }
        }
        return ok(String.join(",", depts));
    }

    /** The users who finished the step last in the instance of the execution, most recent first. */
    @GetMapping("/getLastDealUsers/v1/{executionId}/{targetActivityName}")
    public ResponseMsg<List<UserImpl>> getLastDealUsers(@PathVariable String executionId, @PathVariable String targetActivityName) {
        Execution ex = store.resolveExecution(executionId);
        Instance inst = store.requireInstance(ex.instanceId);
        if (store.defOf(inst).node(targetActivityName) == null) {
            throw new EngineException("no step " + targetActivityName + " in " + inst.defId);
        }
        List<Task> done = new ArrayList<Task>();
        for (Task t : store.tasks(inst.id)) {
            if (Task.DONE.equals(t.state) && Task.KIND_TASK.equals(t.kind) && t.activity.equals(targetActivityName)) {
                done.add(t);
            }
        }
        Collections.sort(done, (x, y) -> Long.compare(y.doneOrder, x.doneOrder));
        Map<String, UserImpl> users = new LinkedHashMap<String, UserImpl>();
        for (Task t : done) {
            users.putIfAbsent(t.assignee, user(store.actor(t.assignee, t.deptId)));
        }
        return ok(new ArrayList<UserImpl>(users.values()));
    }

    @GetMapping("/getDeptById/v1/{deptId}")
    public ResponseMsg<DeptImpl> getDeptById(@PathVariable String deptId) {
        return ok(require("sys_dept", deptId, depts(" where d.id = ?", deptId)).get(0));
    }

    @GetMapping("/getDeptByUserId/v1/{userId}")
    public ResponseMsg<DeptImpl> getDeptByUserId(@PathVariable String userId) {
        return ok(require("sys_user", userId, depts(" join sys_user_dept_position p on p.dept_id = d.id and p.is_chief = '1'"
                + " where p.user_id = ?", userId)).get(0));
    }

    @GetMapping("/getSubDeptList/v1/{deptId}")
    public ResponseMsg<List<DeptImpl>> getSubDeptList(@PathVariable String deptId) {
        require("sys_dept", deptId, null);
        return ok(depts(" where d.parent_dept_id = ? order by d.order_by", deptId));
    }

    @GetMapping("/getOrgById/v1/{orgId}")
    public ResponseMsg<OrgImpl> getOrgById(@PathVariable String orgId) {
        return ok(require("sys_org", orgId, jdbcTemplate.query("select id, org_name as name from sys_org where id = ?",
                new BeanPropertyRowMapper<OrgImpl>(OrgImpl.class), orgId)).get(0));
    }

    /** The departments of the organisation, at any depth (its sub-organisations' not included). */
    @GetMapping({"/getOrgDeptList/v1/{orgId}", "/getSubDeptsByOrgId/v1/{orgId}"})
    public ResponseMsg<List<DeptImpl>> getOrgDeptList(@PathVariable String orgId) {
        require("sys_org", orgId, null);
        return ok(depts(" where d.org_id = ? order by d.order_by", orgId));
    }

    /** The departments of the organisation and of all its sub-organisations. */
    @GetMapping("/getAllOrgDeptList/v1/{orgId}")
    public ResponseMsg<List<DeptImpl>> getAllOrgDeptList(@PathVariable String orgId) {
        List<DeptImpl> l = new ArrayList<DeptImpl>(getOrgDeptList(orgId).getResponseBody());
        for (String sub : jdbcTemplate.queryForList("select id from sys_org where parent_org_id = ? order by order_by", String.class, orgId)) {
            l.addAll(getAllOrgDeptList(sub).getResponseBody());
        }
        return ok(l);
    }

    /** Body (id, secretLevel, filterUser, formId): the users of the department, role, group or position that may be offered. */
    @PostMapping("/getUserListBy{kind}Id/v1")
    public ResponseMsg<List<UserImpl>> getUserListBy(@PathVariable String kind, @RequestBody Muti4Bean<String, String, String, String> b) {
        return ok(members(kind, Collections.singletonList(b.getDto1()), b.getDto2(), b.getDto3(), null));
    }

    /** Body (department ids, secretLevel, filterUser, formId): the users of each department. */
    @PostMapping("/getUserMapByDeptIdList/v1")
    public ResponseMsg<Map<String, List<UserImpl>>> getUserMapByDeptIdList(@RequestBody Muti4Bean<List<String>, String, String, String> b) {
        Map<String, List<UserImpl>> m = new LinkedHashMap<String, List<UserImpl>>();
        for (String deptId : b.getDto1()) {
            m.put(deptId, members("Dept", Collections.singletonList(deptId), b.getDto2(), b.getDto3(), null));
        }
        return ok(m);
    }

    /** Body (text, id, secretLevel, filterUser, formId): the users of the role, group or position whose name or pinyin holds the text. */
    @PostMapping("/searchUserListBy{kind}Id/v1")
    public ResponseMsg<List<UserImpl>> searchUserListBy(@PathVariable String kind, @RequestBody Muti5Bean<String, String, String, String, String> b) {
        return ok(members(kind, Collections.singletonList(b.getDto2()), b.getDto3(), b.getDto4(), b.getDto1()));
    }

    /** Body (text, ids, secretLevel, filterUser, formId): as searchUserListBy...Id over several ids; no department id means every department. */
    @PostMapping("/searchUserListBy{kind}IdListByDb/v1")
    public ResponseMsg<List<UserImpl>> searchUserListByIdList(@PathVariable String kind,
                                                              @RequestBody Muti5Bean<String, List<String>, String, String, String> b) {
        List<String> ids = b.getDto2();
        if ("Dept".equals(kind) && ids.isEmpty()) {
            ids = jdbcTemplate.queryForList("select id from sys_dept order by org_id, order_by", String.class);
        }
        return ok(members(kind, ids, b.getDto3(), b.getDto4(), b.getDto1()));
    }

    /** Body (text, department ids, secretLevel, filterUser, formId): the users of those departments matching the text. */
    @PostMapping("/searchByDeptIdList/v1")
    public ResponseMsg<List<UserImpl>> searchByDeptIdList(@RequestBody Muti5Bean<String, List<String>, String, String, String> b) {
        return ok(members("Dept", b.getDto2(), b.getDto3(), b.getDto4(), b.getDto1()));
    }

    /** The user's settings under the key in the application; one only (the latest) unless isMulti is "1". */
    @GetMapping("/getSysCustomedListByUserIdAndKey/v1/{userId}/{key}/{isMulti}/{appId}")
    public ResponseMsg<List<SysCustomed>> getSysCustomedListByUserIdAndKey(@PathVariable String userId, @PathVariable String key,
                                                                           @PathVariable String isMulti, @PathVariable String appId) {
        require("sys_user", userId, null);
        List<SysCustomed> l = store.customeds(userId, key, appId);
        return ok("1".equals(isMulti) || l.isEmpty() ? l : l.subList(l.size() - 1, l.size()));
    }

    @PostMapping("/saveSysCustomedForPersonCommonIdear/v1")
    public ResponseMsg<String> saveSysCustomedForPersonCommonIdear(@RequestBody CustomedImpl c) {
        require("sys_user", c.getUserId(), null);
        return ok(store.saveCustomed(c));
    }

    // ---------------------------------------------------------------- helpers

    private List<DeptImpl> depts(String where, Object... args) {
        return jdbcTemplate.query(DEPTS + where, new BeanPropertyRowMapper<DeptImpl>(DeptImpl.class), args);
    }

    /** The rows of the query (its "in (%s)" filled with the user ids), none without users. */
    private <T> List<T> ofUsers(Class<T> type, String sql, List<String> userIds) {
        if (userIds.isEmpty()) {
            return new ArrayList<T>();
        }
        return jdbcTemplate.query(String.format(sql, String.join(",", Collections.nCopies(userIds.size(), "?"))),
                new BeanPropertyRowMapper<T>(type), userIds.toArray());
    }

    /** The rows when there are some, else (and when the table has no such id) a refusal. */
    private <T> List<T> require(String table, String id, List<T> rows) {
        Integer n = jdbcTemplate.queryForObject("select count(*) from " + table + " where id = ?", Integer.class, id);
        if (n == null || n == 0 || (rows != null && rows.isEmpty())) {
            throw new EngineException("no " + table.substring(4) + " " + id);
        }
        return rows;
    }

    /**
     * The users of the given departments, roles, groups or positions (kind), once each, that may be offered: no system
     * user, nobody who left, not filterUser, only users whose secret level may handle the document's (secretLevel), and
     * with a text, only those whose name or its pinyin holds it.
     */
    private List<UserImpl> members(String kind, List<String> ids, String secretLevel, String filterUser, String text) {
        String[] source = MEMBERS.get(kind);
        if (source == null) {
            throw new EngineException("no user list by " + kind);
        }
        Map<String, UserImpl> users = new LinkedHashMap<String, UserImpl>();
        for (String id : ids) {
            require(source[0], id, null);
            for (Map<String, Object> row : jdbcTemplate.queryForList(source[1], id)) {
                String userId = (String) row.get("USER_ID");
                SysUser u = sysUserAPI.getSysUserById(userId);
                boolean offered = !"1".equals(u.getType()) && !"3".equals(u.getStatus()) && !userId.equals(filterUser)
                        && (empty(secretLevel) || (u.getSecretLevel() != null && sysLookupAPI.isRelation(secretLevel, u.getSecretLevel())))
                        && (empty(text) || u.getName().contains(text)
                        || Pinyin4jUtil.getPinYin(u.getName()).toUpperCase().contains(text.toUpperCase()));
                if (offered && !users.containsKey(userId)) {
                    users.put(userId, user(store.actor(userId, (String) row.get("DEPT_ID"))));
                }
            }
        }
        return new ArrayList<UserImpl>(users.values());
    }
}
