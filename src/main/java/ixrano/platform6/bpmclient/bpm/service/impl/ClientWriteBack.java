/*
 * When the engine is configured as remote, fetches the history process-instance and task records
 * for the given ids from the engine's display endpoint. It then either replaces the local copies
 * through the DAO or forwards the whole payload to the owning service's write endpoint. The
 * `bpm_write_local` property chooses between the two. `run` only passes the three ids captured by
 * the constructor to `setProcinstAndTaskMessage`. A non-200 reply from either call is logged and
 * rethrown as `BpmException`.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistProcinst;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistTask;
import ixrano.platform6.core.dao.hibernate.CommonHibernateDao2;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientWriteBack implements Runnable
{

    public static final String DISP_REST_URL = "/api/bpm/bpmengine/bpmDisplay";

    private String processInstanceId;

    private String executionId;

    private String taskId;

    private CommonHibernateDao2 commonHibernateDao;

    Logger log = LoggerFactory.getLogger(getClass());

    public ClientWriteBack(String processInstanceId,String executionId,String taskId,CommonHibernateDao2 commonHibernateDao) {
        this.processInstanceId = processInstanceId;
        this.executionId = executionId;
        this.taskId = taskId;
        this.commonHibernateDao=commonHibernateDao;
    }

    @Override
    public void run() {
       setProcinstAndTaskMessage(processInstanceId,executionId, taskId);
    }

    public void setProcinstAndTaskMessage(String processInstanceId,String executionId,String taskId){
        // Only the exact string "true" enables the sync; any other value, including null, makes
        // the method return without doing anything.
        String isRemote = RestClientConfig.getIsRemote("bpmengine");
        if("true".equals(isRemote)){
            // A null id is left out of the map, so the engine receives only the keys that were
            // supplied.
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
            String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcinstAndTask/v1";
            ResponseMsg<Muti2Bean<List<SysBpmHistTask>,List<SysBpmHistProcinst>>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<Muti2Bean<List<SysBpmHistTask>,List<SysBpmHistProcinst>>>>(){});
            // The return code is compared as the string "200"; every other code logs the URL and
            // error text and aborts with `BpmException` before the body is read.
            if (responseMsg.getRetCode().equals("200")) {
            } else {
                log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new BpmException(responseMsg.getErrorDesc());
            }
            Muti2Bean<List<SysBpmHistTask>,List<SysBpmHistProcinst>> mb = responseMsg.getResponseBody();
            // In the reply, dto2 carries the process-instance records and dto1 the task records,
            // so swapping the two would write each list to the wrong table.
            List<SysBpmHistProcinst> sysBpmHistProcinstList=mb.getDto2();
            List<SysBpmHistTask> sysBpmHistTaskList=mb.getDto1();
            //根据配置信息决定是否将流程库数据回写到本地库
            if(PlatformProperties.getBoolean("bpm_write_local")){
                if (sysBpmHistProcinstList != null && sysBpmHistProcinstList.size()>0) {
                    // The delete is keyed only on the first record's `dbid_`, clearing that
                    // instance's existing rows before the fresh ones are saved. If `dbid_` is
                    // null, nothing is deleted and the records are only saved.
                    String dbid_ = sysBpmHistProcinstList.get(0).getDbid_();
                    if (dbid_ != null) {
                        String hql = " delete from SysBpmHistProcinst where dbid_ = ? ";
                        commonHibernateDao.bulkUpdate(hql, new Object[]{dbid_});
                    }
                    for (SysBpmHistProcinst sysBpmHistProcinst : sysBpmHistProcinstList) {
                        // Each record is stamped with the local current time before it is saved.
                        sysBpmHistProcinst.setLastupdatedate_(new Date());
                        commonHibernateDao.save(sysBpmHistProcinst);
                    }
                }

                if (sysBpmHistTaskList != null && sysBpmHistTaskList.size()>0) {
                    // Old task rows are removed by the first task's `procinst_`, so the list is
                    // expected to belong to a single process instance.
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
            }else{
                // The target service comes from the first process-instance record. An empty list,
                // a null name or an empty name all fall back to "main", for example posting to the
                // host configured for "main".
                String serviceName = null;
                if (sysBpmHistProcinstList != null && sysBpmHistProcinstList.size()>0) {
                    serviceName=sysBpmHistProcinstList.get(0).getServiceName();
                }
                if (serviceName==null||serviceName.equals("")){
                    serviceName="main";
                }
                //将Muti2Bean传递给具体服务,进行回写
                String writeUrl = RestClientConfig.getRestHost(serviceName) + "/api/platform6/bpmclient/ClientWriteRest/write/v1";
                // Sends the unchanged `Muti2Bean` with both lists, so the receiving service gets
                // the same structure the engine returned.
                ResponseMsg<Void> writeResponseMsg =  RestClient.doPost(writeUrl,mb,new GenericType<ResponseMsg<Void>>(){});
                if (writeResponseMsg.getRetCode().equals("200")) {
                } else {
                    log.error("url:" + writeUrl + ",error:" + writeResponseMsg.getErrorDesc());
                    throw new BpmException(writeResponseMsg.getErrorDesc());
                }
            }
        }
    }
}
