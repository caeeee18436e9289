/*
 * Runs a batch of read completions for one user. It records the batch size in BatchHandleTempCache
 * and submits one DoBatchReadExecutor per task id to the shared executor from
 * BpmBatchExecutorManager. It then blocks until as many results as tasks have been taken, and
 * finally calls success for the user.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.core.threadPool.BpmBatchExecutorManager;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

class DoBatchRead implements Runnable {

	private String[] entryIdArr;
    
    private String[] taskIdArr;
    
    private String userId;

    private String cookId;
    
	public DoBatchRead(String[] entryIdArr, String[] taskIdArr, String userId, String cookId) {
		super();	

		this.entryIdArr=entryIdArr;
		this.taskIdArr=taskIdArr;		
		this.userId=userId;		
		this.cookId=cookId;
	}


	@Override
	public void run() {
		//提交任务数量增加
		BatchHandleTempCache.add(userId, taskIdArr.length);
    	
		// Wrapping the shared executor lets take() hand back results in completion order rather
		// than submission order.
		CompletionService<String> doBatchReadCompletionService = new ExecutorCompletionService<String>(BpmBatchExecutorManager.getExecutorService());
		Semaphore readSemaphore = BpmBatchExecutorManager.getSemaphore();
		
		//处理传阅
		for (int i=0; i<taskIdArr.length; i++) {
			//task提交到任务队列
			DoBatchReadExecutor executor = new DoBatchReadExecutor(entryIdArr[i], taskIdArr[i], userId, cookId, readSemaphore);
			// entryIdArr[i] is paired with taskIdArr[i], so entryIdArr must be at least as long as
			// taskIdArr; with empty arrays nothing is submitted and success is called at once.
			doBatchReadCompletionService.submit(executor);
		}
		
		//在执行任务的线程中，需要阻塞获得执行结果，及时释放线程资源
		Future<String> rst = null;
		try{
			for (int i=0; i<taskIdArr.length; i++) {
				rst = doBatchReadCompletionService.take();
				rst.get();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		BatchHandleTempCache.success(userId);
	}
}
