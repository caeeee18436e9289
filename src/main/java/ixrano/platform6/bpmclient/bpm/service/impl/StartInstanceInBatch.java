/*
 * Starts a batch of process instances on the remote bpmengine service, then copies each new
 * instance and its tasks into local history tables. run() forwards the constructor's values to
 * doBatchStart, which posts them in one request, syncs every returned instance id through
 * setProcinstAndTaskMessage, and finally calls insertMessage to notify the starting user. Both
 * REST calls throw BpmException on any return code other than "200"; since run() declares no
 * checked exceptions, that exception is unchecked, and it ends the batch before any later instance
 * is synced or the notice is sent.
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
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 批量启动流程实例的线程
 */
public class StartInstanceInBatch implements Runnable {
    /**
     * Set once in the constructor; run() forwards the first five to doBatchStart, insertMessage
     * reads userId and deptId, and commonHibernateDao does the local history writes.
     */
    private String processDefId;
    private String formCode;
    private String jsonString;
    private String userId;
    private String deptId;
    private CommonHibernateDao2 commonHibernateDao;

    /**
     * 引擎操作rest请求
     */
    public static final String OPER_REST_URL = "/api/bpm/bpmengine/bpmOperate";
    public static final String DISP_REST_URL = "/api/bpm/bpmengine/bpmDisplay";
    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Both APIs are looked up from the Spring context when the object is constructed, so these
     * bean names must already resolve at that point.
     */
    private SysMessageAPI sysMessageAPI = (SysMessageAPI)SpringFactory.getBean("sysMessageAPI");
    private SysUserAPI sysUserAPI = (SysUserAPI) SpringFactory.getBean("sysUserAPI");

    public StartInstanceInBatch(String processDefId, String formCode, String jsonString, String userId, String deptId, CommonHibernateDao2 commonHibernateDao) {
        this.processDefId = processDefId;
        this.formCode = formCode;
        this.jsonString = jsonString;
        this.userId = userId;
        this.deptId = deptId;
        this.commonHibernateDao = commonHibernateDao;
    }

    @Override
    public void run() {
        this.doBatchStart(this.processDefId, this.formCode, this.jsonString, this.userId, this.deptId);
    }

    /**
     * Can also be called directly with values other than the fields, but insertMessage still reads
     * userId and deptId from the fields. Returns the instance ids in the order the engine sent
     * them.
     */
    public List<String> doBatchStart(String processDefId, String formCode, String jsonString, String userId, String deptId) throws BpmException {
        List<String> resultList = null;
        Muti5Bean<String, String, String, String, String> args = new Muti5Bean<String, String, String, String, String>();
        args.setDto1(processDefId);
        args.setDto2(formCode);
        args.setDto3(jsonString);
        args.setDto4(userId);
        args.setDto5(deptId);

        String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/doBatchStart/v1";
        // The anonymous GenericType subclass keeps the full type ResponseMsg<List<String>> at
        // runtime, so the response body is read as a list of strings.
        ResponseMsg<List<String>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<String>>>() {
        });

        // Any other return code skips all local syncing and the notice; the engine's error text is
        // logged and rethrown.
        if (responseMsg.getRetCode().equals("200")) {
            resultList = responseMsg.getResponseBody();
            //将引擎新启动的流程实例及任务同步到本地库
            for (String processInstanceId : resultList) {
                // Only the instance id is sent for each sync; executionId and taskId are null, so
                // they stay out of the request map. Instances are synced one at a time in list
                // order.
                this.setProcinstAndTaskMessage(processInstanceId + "", null, null);
            }
            //写完实例和任务后，插入消息发布信息
            this.insertMessage();
            return resultList;
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 批量启动完成后，插入消息表
     */
    private void insertMessage() {
        //构造消息
        SysMessage sysMessage = new SysMessage();
        sysMessage.setTitle("流程批量启动执行完毕");
        sysMessage.setRecvDate(new Date());
        sysMessage.setContent("请刷新批量启动页面");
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

    /**
     * Does nothing unless the bpmengine isRemote setting is exactly "true". Otherwise it fetches
     * the instance and task records for the given ids and replaces the local copies: old rows are
     * deleted first, then every fetched row is saved, so repeating the sync for one instance does
     * not leave duplicate rows.
     */
    public void setProcinstAndTaskMessage(String processInstanceId, String executionId, String taskId) {
        String isRemote = RestClientConfig.getIsRemote("bpmengine");
        if ("true".equals(isRemote)) {
            Map<String, String> map = new HashMap<String, String>();
            if (processInstanceId != null) {
                map.put("processInstanceId", processInstanceId);
            }
            if (executionId != null) {
                map.put("executionId", executionId);
            }
            if (taskId != null) {
                map.put("taskId", taskId);
            }
            String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcinstAndTask/v1";
            ResponseMsg<Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>>>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new BpmException(responseMsg.getErrorDesc());
            }
            Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>> mb = responseMsg.getResponseBody();
            List<SysBpmHistProcinst> sysBpmHistProcinstList = mb.getDto2();
            List<SysBpmHistTask> sysBpmHistTaskList = mb.getDto1();
            // Only the first record's dbid_ decides which local rows are deleted; a null dbid_
            // skips the delete and just saves. A null or empty list changes nothing.
            if (sysBpmHistProcinstList != null && sysBpmHistProcinstList.size() > 0) {
                String dbid_ = sysBpmHistProcinstList.get(0).getDbid_();
                if (dbid_ != null) {
                    String hql = " delete from SysBpmHistProcinst where dbid_ = ? ";
                    commonHibernateDao.bulkUpdate(hql, new Object[]{dbid_});
                }
                for (SysBpmHistProcinst sysBpmHistProcinst : sysBpmHistProcinstList) {
                    // Each row is stamped with the local time of this save, not a time from the
                    // engine.
                    sysBpmHistProcinst.setLastupdatedate_(new Date());
                    commonHibernateDao.save(sysBpmHistProcinst);
                }
            }
            // Tasks follow the same delete-then-save rule, keyed on the first task's procinst_, so
            // the old local tasks of that instance go before the fetched ones are saved.
            if (sysBpmHistTaskList != null && sysBpmHistTaskList.size() > 0) {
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
