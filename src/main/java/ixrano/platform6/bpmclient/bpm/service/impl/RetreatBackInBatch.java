/*
 * Retreats a comma-separated list of forms in parallel and notifies the user when all have
 * finished. One `RetreatBackJob` per form id is submitted to the shared batch executor. Their
 * string results are collected, the elapsed time is logged, and a system message with a success or
 * partial-failure text is written for `userId`. The class also carries
 * `setProcinstAndTaskMessage`, which pulls a process instance's history records from the engine
 * and replaces the local rows whenever the engine is remote.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmessage.SysMessageAPI;
import ixrano.platform6.api.sysmessage.dto.SysMessage;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistProcinst;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistTask;
import ixrano.platform6.core.dao.hibernate.CommonHibernateDao2;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.core.threadPool.BpmBatchExecutorManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetreatBackInBatch implements Runnable
{

    /**
     * 流程图定义ID
     */
    private String processDefId;

    /**
     * 表单代码
     */
    private String formCode;

    /**
     * Holds no value set by the shown code.
     */
    private String jsonString;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 部门ID
     */
    private String deptId;

    private CommonHibernateDao2 commonHibernateDao = SpringFactory.getBean(CommonHibernateDao2.class);

    public static final String OPER_REST_URL = "/api/bpm/bpmengine/bpmOperate";

    public static final String DISP_REST_URL = "/api/bpm/bpmengine/bpmDisplay";

    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Both APIs (and the DAO above) are looked up when the object is constructed, so the Spring
     * context must already be available at that point.
     */
    private SysMessageAPI sysMessageAPI = (SysMessageAPI) SpringFactory.getBean("sysMessageAPI");

    private SysUserAPI sysUserAPI = (SysUserAPI) SpringFactory.getBean("sysUserAPI");

    /**
     * Raw comma-separated form ids as passed to the constructor and consumed by `run`.
     */
    private String formIds;

    public RetreatBackInBatch(String formIds,String userId,String deptId) {
        this.formIds = formIds;
        this.userId=userId;
        this.deptId=deptId;
    }

    @Override
    public void run() {

        doBatchRetreat(formIds);
    }

    public void doBatchRetreat(String formIds) throws BpmException
    {

        String result=null;
        // Splitting "a,b,c" yields three jobs; an empty string still yields one job whose form id
        // is empty.
        String[] ids = formIds.split(",");
        // Gathers each job's returned text in completion order; it is filled but not read later in
        // this method.
        List<String> resultList = new ArrayList<String>();
        long beginTime = System.currentTimeMillis();

        CompletionService<String> completionService= new ExecutorCompletionService<String>(BpmBatchExecutorManager.getExecutorService());
        BpmBatchExecutorManager.getSemaphore();
        Callable<String> job = null;
        for (int i =0;i<ids.length;i++)
        {
            job = new RetreatBackJob(userId, deptId,ids[i]);

            completionService.submit(job);
        }
        Future<String> rst = null;
        // Takes one future per submitted job. A job that throws is logged and counts as failed, and
        // the loop goes on with the remaining ones.
        for (int i =0;i<ids.length;i++){
            try{
                rst=completionService.take();
                String info = rst.get();
                resultList.add(info);
                // A job reports failure with a "failed:" prefix, for example "failed:a". Any such
                // reply, or a job that throws, marks the whole batch failed, while a null reply
                // does not.
                if (info != null && info.startsWith("failed:")) {
                    result = "failed";
                }
            }catch (Exception e){
                result = "failed";
                log.error("====Rest流程批量退回操作出现错误======="+e.getMessage());
            }
        }
        long endTime = System.currentTimeMillis();
        // Elapsed time covers submitting and waiting for all jobs, in milliseconds.
        log.info("=============Rest流程批量退回时间为"+(endTime-beginTime)+"========");

        // "failed" when any job failed or threw, else null, which gives the success text.
        insertMessage(result);

    }



    private void insertMessage(String result){
        SysMessage sysMessage = new SysMessage();
        sysMessage.setTitle("流程批量退回执行完毕");
        sysMessage.setRecvDate(new Date());
        if ("failed".equals(result)) {
            sysMessage.setContent("批量退回操作没有全部执行成功");
        }else{
            sysMessage.setContent("批量退回操作执行成功");
        }
        sysMessage.setRecvUser(userId);
        // The recipient's display name is looked up by `userId` when the message is built.
        String userName = sysUserAPI.getSysUserById(userId).getName();
        sysMessage.setRecvUserName(userName);
        // "0" stores the message as unread.
        sysMessage.setIsReaded("0");
        // The application id comes from `SessionHelper` at the moment the message is inserted, on
        // the thread running this task.
        sysMessage.setSysApplicationId(SessionHelper.getApplicationId());
        List<SysMessage> sysMessages = new ArrayList<SysMessage>();
        sysMessages.add(sysMessage);
        // The single message is inserted as a one-element list, attributed to the same user and
        // department that ran the batch.
        sysMessageAPI.insertOrUpdateSysMessagesJSP(sysMessages,userId, deptId);
    }

    /**
     * Unlike a config-switched write-back, this version always writes into the local tables when
     * the engine is remote, and never forwards to another service.
     */
    public void setProcinstAndTaskMessage(String processInstanceId,String executionId,String taskId){

        String isRemote = RestClientConfig.getIsRemote("bpmengine");
        if("true".equals(isRemote)){
            Map<String,String> map= new HashMap<String,String>();
            if(processInstanceId != null){
                map.put("processInstanceId", processInstanceId);
            }
            if(executionId != null){
                map.put("executionId", executionId);
            }
            if(taskId != null){
                map.put("taskId", taskId);
            }
            // dto1 of the reply holds task records and dto2 holds process-instance records.
            String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcinstAndTask/v1";
            ResponseMsg<Muti2Bean<List<SysBpmHistTask>,List<SysBpmHistProcinst>>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<Muti2Bean<List<SysBpmHistTask>,List<SysBpmHistProcinst>>>>(){});
            if (responseMsg.getRetCode().equals("200")) {
            } else {
                log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new BpmException(responseMsg.getErrorDesc());
            }
            Muti2Bean<List<SysBpmHistTask>,List<SysBpmHistProcinst>> mb = responseMsg.getResponseBody();
            List<SysBpmHistProcinst> sysBpmHistProcinstList=mb.getDto2();
            List<SysBpmHistTask> sysBpmHistTaskList=mb.getDto1();
            if (sysBpmHistProcinstList != null && sysBpmHistProcinstList.size()>0) {
                // Existing instance rows are cleared by the first record's `dbid_`; with a null
                // `dbid_`, the new records are saved without deleting anything.
                String dbid_ = sysBpmHistProcinstList.get(0).getDbid_();
                if (dbid_ != null) {
                    String hql = " delete from SysBpmHistProcinst where dbid_ = ? ";
                    commonHibernateDao.bulkUpdate(hql, new Object[]{dbid_});
                }
                for (SysBpmHistProcinst sysBpmHistProcinst : sysBpmHistProcinstList) {
                    sysBpmHistProcinst.setLastupdatedate_(new Date());
                    commonHibernateDao.save(sysBpmHistProcinst);
                }
            }

            if (sysBpmHistTaskList != null && sysBpmHistTaskList.size()>0) {
                // Existing task rows are cleared by the first task's `procinst_` before every task
                // in the reply is re-saved with a fresh update time.
                String procinst_ = sysBpmHistTaskList.get(0).getProcinst_();
                if (procinst_ != null) {
                    String hql = " delete from SysBpmHistTask where procinst_ = ? ";
                    commonHibernateDao.bulkUpdate(hql, new Object[]{procinst_});
                }
                for (SysBpmHistTask sysBpmHistTask : sysBpmHistTaskList) {
                    sysBpmHistTask.setLastupdatedate_(new Date());
                    commonHibernateDao.save(sysBpmHistTask);
                }
            }
        }
    }
}
