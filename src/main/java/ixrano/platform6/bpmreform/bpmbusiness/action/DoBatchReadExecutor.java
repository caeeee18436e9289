/*
 * Completes the read of one task inside a pool thread. It stores the cookie id in the thread
 * context, calls finishreader, and reports success or failure to BatchHandleTempCache for the
 * user.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessService;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

class DoBatchReadExecutor implements Callable<String> {
	private String entryId;
	private String taskId;
	private String userId;
	private String cookId;	
	private Semaphore semaphore;

	private BusinessService businessService=SpringFactory.getBean(BusinessService.class);
	
	public DoBatchReadExecutor(String entryId,String taskId,
			String userId, String cookId, Semaphore semaphore) {
		super();
		
		this.entryId=entryId;
		this.taskId=taskId;
		this.userId=userId;
		this.cookId=cookId;
		this.semaphore=semaphore;
	}
	
	@Override
	public String call() throws Exception {
		try {
			//将信息保存到当前线程上下文
			ContextCommonHolder.setCookeMid(cookId);

			businessService.finishreader(taskId, entryId, "true");			
			BatchHandleTempCache.reduce(userId, true);
		} catch (Exception e) {
			// A failure is counted rather than rethrown, so call still returns "success" and the
			// wait loop in DoBatchRead keeps going.
			BatchHandleTempCache.reduce(userId, false);
			return "success";
        } finally {
        	// Runs on both paths, so each task gives back one permit of the semaphore shared by
        	// the whole batch.
        	semaphore.release();
		}
		return "success";
	}

}
