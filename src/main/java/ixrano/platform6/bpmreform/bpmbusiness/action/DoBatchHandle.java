/*
 * Runs one batch completion for a user in the background. It registers the number of tasks in
 * BatchHandleTempCache, submits one DoBatchHandleExecutor per task to the shared executor from
 * BpmBatchExecutorManager, waits for the results, and then marks the batch as finished for that
 * user. The three id arrays are index-aligned; entryIdArr and executionIdArr need at least as many
 * elements as taskIdArr.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.core.threadPool.BpmBatchExecutorManager;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

class DoBatchHandle implements Runnable
{
    private String[] entryIdArr;

    private String[] executionIdArr;

    private String[] taskIdArr;

    private String userId;

    private String deptId;

    private String message;

    private String cookId;

    public DoBatchHandle(String[] entryIdArr, String[] executionIdArr, String[] taskIdArr, String userId, String deptId, String message, String cookId)
    {
        this.entryIdArr = entryIdArr;
        this.executionIdArr = executionIdArr;
        this.taskIdArr = taskIdArr;
        this.userId = userId;
        this.deptId = deptId;
        this.message = message;
        this.cookId = cookId;
    }

    @Override
    public void run()
    {
        // Registered before any task is submitted, so it comes before every reduce call from the
        // executors.
        BatchHandleTempCache.add(this.userId, taskIdArr.length);

        CompletionService<String> completionService = new ExecutorCompletionService<String>(BpmBatchExecutorManager.getExecutorService());
        // The same semaphore is handed to every executor, and each one releases it when done.
        Semaphore semaphore = BpmBatchExecutorManager.getSemaphore();
        for (int i = 0; i < taskIdArr.length; i++)
        {
            DoBatchHandleExecutor executor = new DoBatchHandleExecutor(this.entryIdArr[i], this.executionIdArr[i], this.taskIdArr[i], this.userId, this.deptId,
                    this.message, this.cookId, semaphore);
            completionService.submit(executor);
        }

        Future<String> rst = null;
        try
        {
            for (int i = 0; i < this.taskIdArr.length; i++)
            {
                // Results are taken in completion order, not submission order; a thrown exception
                // stops the waiting and goes straight to the success call.
                rst = completionService.take();
                rst.get();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        BatchHandleTempCache.success(this.userId);
    }
}
