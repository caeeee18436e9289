/*
 * Starts one process instance for a batch and reports the outcome through the batch hooks and
 * `BatchHandleTempCache4Start`. The caller's session id is set in `ContextCommonHolder` first,
 * then `BpmOperateService` starts the instance. Success or failure is recorded under the batch id
 * and the value of the "id" variable. The call returns "success" in both cases. One permit of the
 * shared semaphore is released in finally.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.bpmclient.bpm.domain.StartParameter;
import ixrano.platform6.bpmclient.bpm.service.BatchStartInterface;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

class DoBatchStartExecutor implements Callable<String>{

    private String processInstanceId;
    private StartParameter startParameter;
    private String sessionId;
    private Object obj;
    private BatchStartInterface batchStartInterface;

    private Semaphore semaphore;

    /**
     * The service bean is resolved from Spring when the executor is constructed, not when it runs.
     */
    private BpmOperateService  bpmOperateService = SpringFactory.getBean(BpmOperateService.class);

    /**
     * 构造函数
     * @param processInstanceId 流程实例id 一次连续的启动只有一个id值
     * @param startParameter 调用流程引擎启动的参数
     * @param sessionId
     * @param obj
     */
    public DoBatchStartExecutor(String processInstanceId, StartParameter startParameter, String sessionId, Object obj,
                                BatchStartInterface batchStartInterface,Semaphore semaphore){
        this.processInstanceId = processInstanceId ;
        this.startParameter = startParameter ;
        this.sessionId = sessionId;
        this.obj= obj;
        this.batchStartInterface = batchStartInterface;
        this.semaphore = semaphore ;
    }

    @Override
    public String call() {

        try {
            // Set on the pool thread before the start call, so the service runs under the caller's
            // session.
            ContextCommonHolder.setCookeMid(sessionId);
            String newProcessInstanceId = bpmOperateService.startProcessInstanceById(startParameter.getProcessDefinitionId(),
                    startParameter.getFormCode(),
                    startParameter.getStartUserId(),
                    startParameter.getStartDeptId(),
                    startParameter.getVariables());
            batchStartInterface.afterStartProcessInstance4Success(processInstanceId, startParameter, sessionId, newProcessInstanceId, obj);

            // Reached only if both the start call and the success hook return. If the hook throws,
            // the catch below records the id as a failure even though the instance was started.
            BatchHandleTempCache4Start.success(processInstanceId,startParameter.getVariables().get("id").toString());
        } catch (Exception e) {
            try {
            // Errors from the failure hook are swallowed so the failure is still recorded and the
            // permit still released.
            batchStartInterface.afterStartProcessInstance4Failure(processInstanceId, startParameter, sessionId, obj);
            } catch (Exception e1) {
            }
            BatchHandleTempCache4Start.failure(processInstanceId,startParameter.getVariables().get("id").toString());
            // The failure path also returns "success", so the future never signals failure;
            // outcomes are visible only through the hooks and the cache.
            return "success";
        } finally {
            semaphore.release();
        }
        return "success";
    }
}
