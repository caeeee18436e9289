package ixrano.platform6.core.threadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Pool for the background BPM work started from requests (whole batches, write-backs); batches
// hand their single jobs on to BpmBatchExecutorManager, so the two pools never wait on each other.
public class BpmThreadManager {

    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(5, BpmBatchExecutorManager.daemonThreads("bpm-task-"));

    private BpmThreadManager() {
    }

    public static ExecutorService getExecutorService() {
        return EXECUTOR_SERVICE;
    }
}
