/*
 * Completes one workflow task on a pool thread as part of a batch and reports the outcome to
 * BatchHandleTempCache. When isLastDealUser holds for the execution, it requires exactly one
 * outgoing transition and exactly one next task, builds the next assignees from that task's user
 * list, and completes along that transition. Otherwise it completes with the outcome "submit" and
 * empty assignee maps. Any exception is counted as a failure, and the semaphore is released in
 * every case.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmclient.dto.org.Membership;
import ixrano.platform6.bpmclient.dto.org.User;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.TransitionVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

class DoBatchHandleExecutor implements Callable<String>
{
    private String entryId;

    private String executionId;

    private String taskId;

    private String userId;

    private String deptId;

    private String message;

    private String cookId;

    private Semaphore semaphore;
    /**
     * Instances are created with new, so the service is looked up from SpringFactory at
     * construction rather than injected.
     */
    private BpmOperateService bpmOperateService = SpringFactory.getBean(BpmOperateService.class);

    /**
     * These maps and compelManner belong to one task; membershipMap is filled only on the
     * last-user path, and the others reach completeTask empty.
     */
    private Map<String, List<Membership>> membershipMap = new HashMap<String, List<Membership>>();
    private Map<String, List<WorkHandUsers>> workHandUserMap = new HashMap<String, List<WorkHandUsers>>();
    private Map<String, Object> variables = new HashMap<String, Object>();

    private String compelManner = "";

    public DoBatchHandleExecutor(String entryId, String executionId, String taskId, String userId, String deptId, String message, String cookId,
            Semaphore semaphore)
    {
        this.entryId = entryId;
        this.executionId = executionId;
        this.taskId = taskId;
        this.userId = userId;
        this.deptId = deptId;
        this.message = message;
        this.cookId = cookId;
        this.semaphore = semaphore;
    }

    @Override
    public String call() throws Exception
    {
        try
        {
            // Hands the batch caller's cookie id to ContextCommonHolder before any service call is
            // made.
            ContextCommonHolder.setCookeMid(this.cookId);
            boolean isLast = this.bpmOperateService.isLastDealUser(this.executionId);
            if (isLast)
            {
                // A null list, no transition or more than one transition aborts this task with an
                // exception, which is counted as a failure below.
                List<TransitionVo> nextTransition = this.bpmOperateService.getTransitionByConditionsVo(this.executionId);
                // 存在多个出口，无法使用
                if (nextTransition == null || nextTransition.size() != 1)
                {
                    throw new Exception("不能批量提交的流程");
                }
                TransitionVo trans = nextTransition.get(0);
                // The transition name becomes the outcome passed to completeTask, and its
                // destination name selects the next activity for the user lookup.
                String outCome = trans.getName();
                String targetActivityName = trans.getDestinationName();
                TaskVoForUserSelect taskUserSelect = this.bpmOperateService.getTaskActivityForUserSelect(this.entryId, this.executionId, outCome, "dosubmit",
                        targetActivityName, this.userId, this.taskId);
                List<TaskVoForUserSelect> tus = taskUserSelect.getNextTask();
                // Exactly one next task is required, so a split into several branches cannot be
                // completed in a batch.
                if (tus == null || tus.size() != 1)
                {
                    throw new Exception("不能批量提交的流程");
                }
                TaskVoForUserSelect taskUsers = tus.get(0);
                List<Membership> membershipList = new ArrayList<Membership>();
                Map<String, String> nextActive = taskUsers.getCurrentActivityAttr();
                String nexTask = nextActive.get("activityName");
                String userSelectType = nextActive.get("userSelectType");
                // Candidate users are taken only when the next activity selects users
                // automatically or is an end activity; for any other selection type the list stays
                // empty.
                if ("auto".equals(userSelectType) || "end".equals(taskUsers.getActivityType()))
                {
                    List<UserImpl> userList = taskUsers.getUserList();
                    MembershipImpl membership;
                    for (User u : userList)
                    {
                        membership = new MembershipImpl();
                        membership.setUser(u);
                        DeptImpl dept = new DeptImpl();
                        // Each user gets a department built from that user's own dept id and name,
                        // not from the batch caller's deptId.
                        dept.setId(u.getDeptId());
                        dept.setName(u.getDeptName());
                        membership.setDept(dept);
                        membershipList.add(membership);
                    }
                }
                // A non-end activity with no assignees is rejected, so a manually selected next
                // step ends here as a failure; an end activity may go ahead with an empty list.
                if ((!"end".equals(taskUsers.getActivityType()) && membershipList.size() <= 0))
                {
                    throw new Exception("不能批量提交的流程");
                }
                // Assignees are keyed by the next activity's name, taken from its activityName
                // attribute.
                this.membershipMap.put(nexTask, membershipList);
                this.bpmOperateService.completeTask(this.entryId, this.taskId, this.userId, this.deptId, outCome, this.membershipMap, this.workHandUserMap,
                        this.variables, this.message, this.compelManner);
                BatchHandleTempCache.reduce(this.userId, true);
            }
            else
            {
                // When other handlers remain, no transition or assignees are chosen; the fixed
                // outcome "submit" is used with the empty maps.
                this.bpmOperateService.completeTask(this.entryId, this.taskId, this.userId, this.deptId, "submit", this.membershipMap, this.workHandUserMap,
                        this.variables, this.message, this.compelManner);
                BatchHandleTempCache.reduce(this.userId, true);
            }
        }
        catch (Exception e)
        {
            // Records a failure but still returns "success", so the Future result does not tell
            // outcomes apart; only the cache counts do.
            BatchHandleTempCache.reduce(this.userId, false);
            return "success";
        }
        finally
        {
            // Released once per call, on success and on failure alike.
            this.semaphore.release();
        }
        return "success";
    }
}
