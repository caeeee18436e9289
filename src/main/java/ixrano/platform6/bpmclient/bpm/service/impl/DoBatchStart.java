/*
 * Fans one batch of process starts out to the shared batch executor, creating one
 * `DoBatchStartExecutor` per start parameter. It then waits for as many completions as there were
 * parameters. Afterwards it calls the `afterStartAll` hook and removes the batch's entry from
 * `BatchHandleTempCache4Start`. All executors share the batch id, session id, context object, hook
 * and the manager's semaphore.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.bpmclient.bpm.domain.StartParameter;
import ixrano.platform6.bpmclient.bpm.service.BatchStartInterface;
import ixrano.platform6.core.threadPool.BpmBatchExecutorManager;

import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

class DoBatchStart implements Runnable{

    private String processInstanceId;
    private List<StartParameter> startParameterList;
    private String sessionId;
    private Object obj;
    private BatchStartInterface batchStartInterface;


    /**
     * 构造函数
     * @param processInstanceId 流程实例id 一次连续的启动只有一个id值
     * @param startParameterList 调用流程引擎启动的参数列表
     * @param sessionId
     * @param obj
     */
    public DoBatchStart (String processInstanceId,List<StartParameter> startParameterList,String sessionId,Object obj,
                         BatchStartInterface batchStartInterface){
        this.processInstanceId = processInstanceId;
        this.startParameterList = startParameterList;
        this.sessionId = sessionId;
        this.obj=obj;
        this.batchStartInterface = batchStartInterface;
    }

    @Override
    public void run() {
        // The batch was registered under processInstanceId with its expected count by
        // BatchStartServiceImpl.start, before this job was queued.
        CompletionService<String> completionService= new ExecutorCompletionService<String>(BpmBatchExecutorManager.getExecutorService());
        // The same semaphore goes to every executor, and each executor releases one permit when it
        // finishes.
        Semaphore semaphore=BpmBatchExecutorManager.getSemaphore();
        for(StartParameter startParameter:startParameterList) {
            DoBatchStartExecutor executor=new DoBatchStartExecutor(processInstanceId,startParameter,sessionId,obj,batchStartInterface,semaphore);
                    completionService.submit(executor);
        }
        Future<String> rst = null;
        try {
            // Exactly one future is taken per parameter, for example three takes for three
            // parameters. An exception from take or get ends the wait loop and control moves
            // straight on to the hook.
            for(int i =0;i<startParameterList.size();i++){
                rst=completionService.take();
                rst.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Exceptions from the hook are discarded so that the cache entry below is still
            // removed.
            batchStartInterface.afterStartAll(processInstanceId, startParameterList, sessionId, obj);
        }catch (Exception e){
        }
        // Removal happens last, after every start has reported and the hook has run.
        BatchHandleTempCache4Start.remove(processInstanceId);
    }

}
