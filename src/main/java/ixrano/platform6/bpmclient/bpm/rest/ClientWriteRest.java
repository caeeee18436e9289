/*
 * Accepts a POSTed JSON pair of history-task and history-process-instance lists and rewrites the
 * stored copies of each. Process instances are handled before tasks. For each non-empty list it
 * bulk-deletes existing rows keyed by a field of the first element, then saves every element after
 * stamping lastupdatedate_ with the current time. A new ResponseMsg is returned with nothing set
 * on it, and DAO exceptions propagate to the caller.
 */
package ixrano.platform6.bpmclient.bpm.rest;

import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistProcinst;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistTask;
import ixrano.platform6.core.dao.hibernate.CommonHibernateDao2;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;

import java.util.Date;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 * 功能描述 Rest类：客户端与BPM对接数据更新流程相关数据
 * </pre>
 *
 */
@RestEasyController
@Path("/api/platform6/bpmclient/ClientWriteRest")
public class ClientWriteRest {

	 @Autowired(required = true)
	 private CommonHibernateDao2 commonHibernateDao;

	@POST
	 @Path("/write/v1")
	 @Produces(MediaType.APPLICATION_JSON)
	 @Consumes(MediaType.APPLICATION_JSON)
	 public ResponseMsg<Void> write(Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>> mb) throws Exception{
        ResponseMsg<Void> responseMsg = new ResponseMsg<Void>();
        // dto2 carries the process instances and dto1 the tasks.
        List<SysBpmHistProcinst> sysBpmHistProcinstList = mb.getDto2();
        List<SysBpmHistTask> sysBpmHistTaskList = mb.getDto1();

        if (sysBpmHistProcinstList != null && sysBpmHistProcinstList .size()>0) {
            // Only the first element's dbid_ chooses what to delete, so an element carrying a
            // different dbid_ is saved without its old rows being cleared.
            String dbid_ = sysBpmHistProcinstList.get(0).getDbid_();
            // With a null dbid_ no delete happens, and the saves simply add rows.
            if(dbid_!= null){
                String hql = " delete from SysBpmHistProcinst where dbid_ = ? ";
                commonHibernateDao.bulkUpdate(hql, new Object[]{dbid_});
            }
            for(SysBpmHistProcinst sysBpmHistProcinst  : sysBpmHistProcinstList){
            	sysBpmHistProcinst.setLastupdatedate_(new Date());
                commonHibernateDao.save(sysBpmHistProcinst);
            }
        }

        if (sysBpmHistTaskList != null && sysBpmHistTaskList .size()>0) {
            // Tasks follow the same delete-then-save rule, keyed by the first task's procinst_; a
            // null value skips the delete.
            String procinst_ = sysBpmHistTaskList.get(0).getProcinst_();
            if(procinst_!= null){
                String hql = " delete from SysBpmHistTask where procinst_ = ? ";
                commonHibernateDao.bulkUpdate(hql, new Object[]{procinst_});
            }
            for(SysBpmHistTask sysBpmHistTask  : sysBpmHistTaskList){
                sysBpmHistTask.setLastupdatedate_(new Date());
                commonHibernateDao.save(sysBpmHistTask);
            }
        }



		return responseMsg;
	}
}
