/*
 * Submits one task of a batch submission as a Callable. It first asks BpmOperateService whether
 * the current user is the last handler on the execution. If so, it needs exactly one outgoing
 * transition: it fills its own membership map for the next nodes, either from the caller's
 * memberships or from the users of auto-selecting next tasks, and completes the task along that
 * transition. Otherwise it completes the task with outcome "submit" and the copied map unchanged.
 * Either way the shared semaphore gets one permit back. The String "success" is returned only when
 * no exception is thrown.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmclient.dto.org.Membership;
import ixrano.platform6.bpmclient.dto.org.User;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.TransitionVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

/**   
 * @Description 批量提交流程 
 */
public class SubmitedInstanceExecutor implements Callable<String> {
    /**
     * Supplies the process instance, the execution id and the task id (getDbid) used in every
     * service call.
     */
    private HistoryTaskVo historyTaskVo;
    private BpmOperateService bpmOperateService;
    private String userId;
    private String deptId;

    /**
     * The initial empty map is always replaced in the constructor by a copy of the caller's map.
     */
    private Map<String, List<Membership>> membershipMap = new HashMap<String, List<Membership>>();
    /**
     * Held by reference and passed unchanged to completeTask, so every executor built from the
     * same map shares it.
     */
    private Map<String, List<WorkHandUsers>> workHandUserMap = null;
    /**
     * Held by reference like workHandUserMap and passed as is to completeTask.
     */
    private Map<String, Object> variables = new HashMap<String, Object>();
    private String compelManner = "";
    private String message;
    private Semaphore semaphore;
    /**
     * Read with size() and no null check when the single-transition path is taken, so it must be
     * non-null there; an empty list turns on auto-selection.
     */
    private List<Membership> toUserMemberships;

    /**
     * membershipMap must be non-null, because the HashMap copy constructor throws
     * NullPointerException on null.
     */
    public SubmitedInstanceExecutor(HistoryTaskVo historyTaskVo, BpmOperateService bpmOperateService, String userId, String compelManner, Map<String, List<Membership>> membershipMap, Map<String, List<WorkHandUsers>> workHandUserMap, Map<String, Object> variables, String deptId, String message, Semaphore semaphore, List<Membership> toUserMemberships) {
        this.historyTaskVo=historyTaskVo;
        this.bpmOperateService = bpmOperateService;
        this.userId = userId;
        this.deptId = deptId;
        // The batch hands every executor the same map, and call() adds to it, so each keeps a copy.
        this.membershipMap = new HashMap<String, List<Membership>>(membershipMap);
        this.workHandUserMap = workHandUserMap;
        this.variables = variables;
        this.compelManner = compelManner;
        this.message = message;
        this.semaphore = semaphore;
        this.toUserMemberships = toUserMemberships;
    }

    @Override
    public String call() throws Exception {
        // String concatenation turns any value into text, so a null process instance becomes
        // "null" rather than failing here.
        String processInstanceId = historyTaskVo.getProcessInstance()+"";
        String executionId = historyTaskVo.getExecutionId();
        // Stays empty unless the single transition supplies its name as the outcome.
        String outCome = "";
        String targetActivityName = "";
        String taskId = historyTaskVo.getDbid();
        try {
            // Decides the branch: only the last handler resolves the next node and its assignees;
            // other handlers just submit.
            boolean isLast = bpmOperateService.isLastDealUser(executionId);
            if (isLast) {
                List<TransitionVo> nextTransition = bpmOperateService.getTransitionByConditionsVo(executionId);
                // 如果下一节点的Transition==1时添加节点选人数据
                if (nextTransition != null && nextTransition.size() == 1) {
                    // Runs exactly once because the list size was checked to be 1, so outCome and
                    // targetActivityName end up as that transition's values.
                    for (TransitionVo trans : nextTransition) {
                        outCome = trans.getName();
                        targetActivityName = trans.getDestinationName();
                        // The result must be non-null, since getNextTask is called on it directly.
                        TaskVoForUserSelect taskUserSelect = bpmOperateService.getTaskActivityForUserSelect(processInstanceId, executionId, outCome, "dosubmit", targetActivityName, userId,taskId);
                        String isAutoGetUser = "";
                        String userSelectType = "";
                        List<TaskVoForUserSelect> tus = taskUserSelect.getNextTask();
                        String nexTask = "";
                        // A non-empty caller-supplied list is used as is when there is a next task.
                        // It is keyed by the activity name of the first next task, and
                        // auto-selection is skipped.
                        if (toUserMemberships.size()!=0 && tus != null && tus.size() != 0){
                            // Only the first next task gets the caller's list, even when several
                            // next tasks exist; its attribute map must hold "activityName".
                            nexTask = tus.get(0).getCurrentActivityAttr().get("activityName");
                            membershipMap.put(nexTask, toUserMemberships);
                        }else {
                            // A null next-task list adds nothing, so completeTask receives only
                            // the entries copied from the caller.
                            if (tus != null) {
                                for (TaskVoForUserSelect taskUsers : tus) {
                                    Map<String, String> nextActive = taskUsers.getCurrentActivityAttr();
                                    // The name is reused as the map key, so two next tasks with
                                    // the same activity name leave only the later one's users.
                                    nexTask = nextActive.get("activityName");
                                    isAutoGetUser = nextActive.get("isAutoGetUser");
                                    userSelectType = nextActive.get("userSelectType");
                                    // Only nodes set to auto selection, or flagged isAutoGetUser
                                    // "yes", contribute users, filed under their own node name.
                                    // Other nodes get no entry.
                                    if ("auto".equals(userSelectType) || "yes".equals(isAutoGetUser)) {
                                        List<Membership> autoMemberships = new ArrayList<>();
                                        // Must be non-null for an auto node; an empty list still
                                        // stores an empty entry for that node.
                                        List<UserImpl> userList = taskUsers.getUserList();
                                        for (User u : userList) {
                                            MembershipImpl membership = new MembershipImpl();
                                            membership.setUser(u);
                                            // The department comes from each user's own dept
                                            // fields, not from the submitter's deptId.
                                            DeptImpl dept = new DeptImpl();
                                            dept.setId(u.getDeptId());
                                            dept.setName(u.getDeptName());
                                            membership.setDept(dept);
                                            autoMemberships.add(membership);
                                        }
                                        // Replaces any caller-supplied entry for the same node
                                        // name.
                                        membershipMap.put(nexTask, autoMemberships);
                                    }
                                }
                            }
                        }
                    }
                    // The transition's name is the outcome, so the engine follows the one path
                    // that was checked.
                    bpmOperateService.completeTask(processInstanceId,taskId,userId,deptId, outCome, membershipMap, workHandUserMap, variables,message,compelManner);
                } else {
                    // With no transition or several, the batch cannot choose the way on.
                    throw new BpmException("当前环节没有唯一的流转路径，不能批量提交");
                }
            }else {
                // No next-node lookup happens here; the fixed outcome "submit" and the copied map
                // go straight to completeTask.
                bpmOperateService.completeTask(processInstanceId,taskId,userId,deptId, "submit", membershipMap, workHandUserMap, variables,message,compelManner);
            }
        } finally {
            // Released once per call, whether the submission succeeded or failed.
            semaphore.release();
        }
        // Reached only without an exception; a failure propagates through the Future while the
        // finally block still releases the permit.
        return "success";
    }
}
