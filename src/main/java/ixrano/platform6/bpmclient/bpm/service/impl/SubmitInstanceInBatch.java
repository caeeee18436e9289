/*
 * Submits a batch of existing process tasks in parallel and then notifies the submitting user.
 * run() turns formIds into the matching history tasks, builds one Membership per target user from
 * toUserIds, and hands each task to its own SubmitedInstanceExecutor through an
 * ExecutorCompletionService backed by the pool from BpmBatchExecutorManager. It then waits for
 * every task, logs the count and elapsed milliseconds, and posts a completion message whatever the
 * outcome of the tasks.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmessage.SysMessageAPI;
import ixrano.platform6.api.sysmessage.dto.SysMessage;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmclient.dto.org.Membership;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.core.threadPool.BpmBatchExecutorManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 直接启动批量提交线程
 */
public class SubmitInstanceInBatch implements Runnable {
    /**
     * Fields are set once by the constructor; run() later overwrites formIds and toUserIds with
     * their comma-separated forms.
     */
    Logger log = LoggerFactory.getLogger(getClass());
    //表单信息
    private String formIds;
    //用户信息
    private String userId;
    private String deptId;
    //审批文字
    private String message;
    private String toUserIds;
    private BpmOperateService bpmOperateService;

    private SysMessageAPI sysMessageAPI = (SysMessageAPI)SpringFactory.getBean("sysMessageAPI");
    private SysUserAPI sysUserAPI = (SysUserAPI) SpringFactory.getBean("sysUserAPI");
    private SysUserDeptPositionAPI sysUserDeptPositionAPI = (SysUserDeptPositionAPI) SpringFactory.getBean("sysUserDeptPositionAPI");
    private SysDeptAPI sysDeptAPI = (SysDeptAPI) SpringFactory.getBean("sysDeptAPI");

    public SubmitInstanceInBatch(String formIds, String userId,
                                 String deptId, String message, BpmOperateService bpmOperateService, String toUserIds) {
        this.formIds = formIds;
        this.userId = userId;
        this.deptId = deptId;
        this.message = message;
        this.bpmOperateService = bpmOperateService;
        this.toUserIds = toUserIds;
    }
    @Override
    public void run() {
        // These values are the same objects passed to every executor, so the two maps are shared
        // by all tasks of the batch; workHandUserMap is always null.
        String compelManner="";
        Map<String,List<Membership>> membershipMap = new HashMap<String,List<Membership>>();
        Map<String,List<WorkHandUsers>> workHandUserMap = null;
        Map<String,Object> variables = new HashMap<String,Object>();
        // Semicolons become commas so either separator works; for example "f1;f2,f3" becomes
        // "f1,f2,f3" before the lookup.
        formIds=formIds.replace(";",",");
        //根据formid取得历史任务
        List<HistoryTaskVo> taskList = bpmOperateService.getAllHistoryTaskByFormIds(formIds,userId);
        //提交组织信息
        List<Membership> toUserMemberships=new ArrayList<Membership>();
        // A null or empty toUserIds leaves toUserMemberships empty. Each id must resolve to a user
        // and a chief dept, because both are used directly.
        if (toUserIds!=null&&!toUserIds.equals("")) {
            // Same normalization for target users: "u1;u2" gives ["u1","u2"], and each id yields
            // one membership pairing the user with the name of its chief dept in the current
            // session language.
            toUserIds = toUserIds.replace(";", ",");
            String toUserIdArr[] = toUserIds.split(",");
            for (int i = 0; i < toUserIdArr.length; i++) {
                SysUser user = sysUserAPI.getSysUserById(toUserIdArr[i]);
                SysDept dept = sysUserDeptPositionAPI.getChiefDeptBySysUserId(toUserIdArr[i]);
                String deptName = sysDeptAPI.getSysDeptNameBySysDeptId(dept.getId(), SessionHelper.getCurrentLanguageCode());
                MembershipImpl membership = new MembershipImpl();
                UserImpl u = new UserImpl();
                u.setId(user.getId());
                u.setName(user.getName());
                membership.setUser(u);
                DeptImpl d = new DeptImpl();
                d.setId(dept.getId());
                d.setName(deptName);
                membership.setDept(d);
                toUserMemberships.add(membership);
            }
        }
        // The start time is taken after the memberships are built, so the logged duration covers
        // only submitting and waiting.
        int num=taskList.size();
        long beginTime = System.currentTimeMillis();
        // The completion service returns futures in the order tasks finish, so the wait loop below
        // can collect them without knowing which ends first.
        CompletionService<String> completionService = new ExecutorCompletionService<>(BpmBatchExecutorManager.getExecutorService());
        //申请信号量
        Semaphore semaphore = BpmBatchExecutorManager.getSemaphore();
        for (HistoryTaskVo t:taskList){
            SubmitedInstanceExecutor executor =new SubmitedInstanceExecutor(t, bpmOperateService,userId,compelManner,membershipMap,
                    workHandUserMap,
                    variables, deptId, message,semaphore,toUserMemberships);
            completionService.submit(executor);
        }
        Future <String> rst=null;
        // There is one take() per submitted task, so the loop ends only after every task has
        // completed, in whatever order; a task that failed is logged and the loop goes on. The
        // returned ids are not kept.
        for (HistoryTaskVo t:taskList) {
            try {
                rst = completionService.take();
                String instanceId = rst.get();
            } catch (Exception e) {
                // Both an interrupted take() and a task's own exception, which get() wraps in
                // ExecutionException, end up here.
                e.printStackTrace();
                log.info("===========流程批量提交出错==========");
            }
        }
        long endTime=System.currentTimeMillis();
        log.info("=============流程批量提交"+num+"个所需时间为"+(endTime-beginTime)+"========");
        //流程提交完毕，insert消息
        this .insertMessage();
    }
    /**
     * 批量提交完成后，插入消息表
     */
    private void insertMessage() {
        //构造消息
        SysMessage sysMessage = new SysMessage();
        sysMessage.setTitle("流程批量提交执行完毕");
        sysMessage.setRecvDate(new Date());
        sysMessage.setContent("请刷新流程提交页面获取数据");
        sysMessage.setRecvUser(userId);
        // getSysUserById must return a user for userId, because its name is read directly.
        String userName = sysUserAPI.getSysUserById(userId).getName();
        sysMessage.setRecvUserName(userName);
        sysMessage.setIsReaded("0");
        sysMessage.setSysApplicationId(SessionHelper.getApplicationId());
        List<SysMessage> sysMessages = new ArrayList<>();
        sysMessages.add(sysMessage);
        //发送消息
        sysMessageAPI.insertOrUpdateSysMessagesJSP(sysMessages, userId, deptId);
    }
}
