/*
 * Validates a batch start request, marks the process instance as running in the batch cache, and
 * queues a DoBatchStart task on the shared BPM executor. start returns true as soon as the task is
 * queued, not when it finishes. Because start is synchronized within this instance, a second call
 * for the same id waits and then sees the flag. valid lets callers poll whether a batch for an id
 * is still flagged as running.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.domain.StartParameter;
import ixrano.platform6.bpmclient.bpm.service.BatchStartInterface;
import ixrano.platform6.bpmclient.bpm.service.BatchStartService;
import ixrano.platform6.core.threadPool.BpmThreadManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 功能说明：批量启动Service操作类
 *
 */
@Service
public class BatchStartServiceImpl implements BatchStartService {
	@Override
	public synchronized boolean start(String processInstanceId, List<StartParameter> startParameterList, String sessionId,
			Object obj, BatchStartInterface batchStartInterface) throws Exception {
		// An empty processInstanceId or sessionId, or a null or empty list, skips this block and
		// reaches the exception at the end of the method.
		if(!StringUtils.isEmpty(processInstanceId) && startParameterList != null && startParameterList.size() != 0 && !StringUtils.isEmpty(sessionId)) {
			// Only one batch may run per process instance id. The presence of the cache key is the
			// running flag; it is set below, before the job is queued, and the check and the set
			// are one step (this method is synchronized).
			if (BatchHandleTempCache4Start.isRunning(processInstanceId)) {
				throw new Exception("当前流程有未完成的批量任务正在运行，请稍后再试！");
			}
			
			// Validation runs before the running flag is set, so a rejected list leaves no cache
			// key behind and does not block a later corrected attempt.
			this.validParameter(startParameterList);
			BatchHandleTempCache4Start.running(processInstanceId, startParameterList.size());
			
			DoBatchStart doBatchStart = new DoBatchStart(processInstanceId, startParameterList, sessionId, obj, batchStartInterface);
			ExecutorService service = BpmThreadManager.getExecutorService();
			service.execute(doBatchStart);
			
			return true;
		}
		throw new Exception("参数校验不通过：processInstanceId或startParameterList或sessionId为空！");
	}
	
	/**
	 * Checks each item in list order and throws on the first missing field, so only the first
	 * problem is reported; the return value is always true and start ignores it.
	 */
	private boolean validParameter(List<StartParameter> startParameterList) throws Exception {
		for(StartParameter startParameter : startParameterList) {
			if(StringUtils.isEmpty(startParameter.getProcessDefinitionId())) {
				throw new Exception("参数校验不通过：processDefinitionId为空！");
			} else if(StringUtils.isEmpty(startParameter.getFormCode())) {
				throw new Exception("参数校验不通过：formCode为空！");
			} else if(StringUtils.isEmpty(startParameter.getStartUserId())) {
				throw new Exception("参数校验不通过：startUserId为空！");
			} else if(StringUtils.isEmpty(startParameter.getStartDeptId())) {
				throw new Exception("参数校验不通过：startDeptId为空！");
			} else if(startParameter.getVariables() == null || StringUtils.isEmpty(startParameter.getVariables().get("id"))) {
				throw new Exception("参数校验不通过：variables为空或缺少id值！");
			}
		}
		return true;
	}

	@Override
	public boolean valid(String processInstanceId) {
		// An empty id throws BpmException instead of returning false, so callers can tell bad
		// input apart from "not running".
		if(StringUtils.isEmpty(processInstanceId)) {
			throw new BpmException("参数校验不通过：processInstanceId为空！");
		}
		return BatchHandleTempCache4Start.isRunning(processInstanceId);
	}

}
