package ixrano.platform6.it;

import ixrano.platform6.bpmclient.bpm.domain.StartParameter;
import ixrano.platform6.bpmclient.bpm.service.BatchStartInterface;
import ixrano.platform6.bpmclient.bpm.service.BatchStartService;
import ixrano.platform6.core.threadPool.BpmThreadManager;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Batch start for business code (J28): BatchStartService from the application's own Spring configuration, called as
 * a business module calls it, with the engine host pointed at the stand-in in failsafe's Jetty.
 */
class BatchStartServiceIT {

    /** The business module's callback: the form ids started and failed, and the end of the batch. */
    static class Callback implements BatchStartInterface {
        /**
         * Synchronized lists, because pool threads add to them while the test thread reads them
         * after the latch.
         */
        final List<String> started = Collections.synchronizedList(new ArrayList<String>());
        final List<String> failed = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch end = new CountDownLatch(1);

        public boolean afterStartProcessInstance4Success(String processDefId, StartParameter p, String processInstId, String taskId, Object context) {
            // Records the form id from the variables, which tells the test which start called
            // back.
            return started.add((String) p.getVariables().get("id"));
        }

        public boolean afterStartProcessInstance4Failure(String processDefId, StartParameter p, String errorMsg, Object context) {
            return failed.add((String) p.getVariables().get("id"));
        }

        public boolean afterStartAll(String processDefId, List<StartParameter> startParameters, String batchId, Object context) {
            // Counting down releases the test's await. A count of one means the first end call is
            // the one that matters.
            end.countDown();
            return true;
        }
    }

    private static StartParameter start(String processDefId, String userId, String deptId, String formId) {
        StartParameter p = new StartParameter();
        p.setProcessDefinitionId(processDefId);
        p.setFormCode("docApprove");
        p.setStartUserId(userId);
        p.setStartDeptId(deptId);
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("id", formId);
        variables.put("title", "business batch");
        p.setVariables(variables);
        return p;
    }

    @Test
    void eachStartAndEachFailureIsCalledBackThenTheEndOnce() throws Exception {
        // Both host keys point at the web application before any start, so the service's REST
        // calls reach the test server.
        System.setProperty("bpmengine", WebSession.BASE + "/platform");
        System.setProperty("main", WebSession.BASE + "/platform");
        BatchStartService service = new ClassPathXmlApplicationContext("spring/applicationContext.xml").getBean(BatchStartService.class);
        // nanoTime keeps the batch key and form ids unique per run, so rows left in the shared
        // database by earlier runs do not match.
        String batch = "j28-" + System.nanoTime();
        List<StartParameter> params = Arrays.asList(start("approve-1", "wangwu", "dept_dev1", batch + "-1"),
                start("approve-1", "zhaoliu", "dept_dev2", batch + "-2"), start("approve-1", "wujiu", "dept_sales", batch + "-3"),
                start("nosuch-1", "wangwu", "dept_dev1", batch + "-4"));
        Callback callback = new Callback();
        // while the batch job still waits in the queue (every thread of the pool held), a second start of the key is refused
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BpmThreadManager.getExecutorService();
        CountDownLatch hold = new CountDownLatch(1);
        // One blocked task per thread of the pool. Reading getMaximumPoolSize keeps this correct
        // if the pool's size changes.
        for (int i = 0; i < pool.getMaximumPoolSize(); i++) {
            pool.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        }
        try {
            // start returns true while its job is still queued, so the key is still marked as
            // running for the second call.
            assertTrue(service.start("approve-1", params, batch, null, callback));
            assertTrue(assertThrows(Exception.class, () -> service.start("approve-1", params, batch, null, callback))
                    .getMessage().contains("批量任务正在运行"));
        } finally {
            // Released in finally, so a failed assertion does not leave the shared pool's threads
            // blocked.
            hold.countDown();
        }
        assertTrue(callback.end.await(30, TimeUnit.SECONDS));
        assertEquals(3, callback.started.size());
        // Only the fourth form names a process definition that does not exist, so it alone should
        // fail.
        assertEquals(Collections.singletonList(batch + "-4"), callback.failed);
        for (StartParameter p : params.subList(0, 3)) {
            String userId = p.getStartUserId();
            String todo = WebSession.signIn(userId).get("/platform/bpm/clientbpmdisplayaction/gettodo", "userId", userId);
            assertTrue(todo.contains((String) p.getVariables().get("id")), todo);
        }
    }
}
