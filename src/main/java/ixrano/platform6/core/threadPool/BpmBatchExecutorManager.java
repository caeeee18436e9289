package ixrano.platform6.core.threadPool;

public class BpmBatchExecutorManager {
}
