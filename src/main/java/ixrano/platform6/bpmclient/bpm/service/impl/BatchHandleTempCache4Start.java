/*
 * Tracks an asynchronous batch process start in the shared cache, under keys made from a fixed
 * prefix plus the process instance id. The base key holds the total item count and also serves as
 * the running flag. Two list keys collect the form ids of successful and failed items. running
 * must be called first to set the flag, success and failure push entries as items finish, and
 * remove logs the totals and then deletes all three keys, which clears the flag.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.core.redisCacheManager.CacheHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BatchHandleTempCache4Start {
	private static final String pre = "platform6_bpm_btcst_";
	private final static Logger logger = LoggerFactory.getLogger(BatchHandleTempCache4Start.class);

	public static boolean isRunning(String processInstanceId) {
		return CacheHelper.getInstance().contains(pre + processInstanceId);
	}
	
	public static void running(String processInstanceId, long totalLength) {
		logger.info("批量异步发起流程（标识：" + processInstanceId + "）启动，总长度=" + totalLength);
		CacheHelper.getInstance().set(pre + processInstanceId, totalLength + "");
	}
	
	public static void remove(String processInstanceId) {
		// The total and both list lengths are read before the deletes below, because after them
		// the keys no longer exist.
		String msg = "批量异步发起流程（标识：" + processInstanceId + "）完成，总长度=" + CacheHelper.getInstance().get(pre + processInstanceId);
		msg += ",success=" + CacheHelper.getInstance().llen(pre + processInstanceId + "_success");
		msg += ",failure=" + CacheHelper.getInstance().llen(pre + processInstanceId + "_failure");
		logger.info(msg);
		CacheHelper.getInstance().del(pre + processInstanceId);
		CacheHelper.getInstance().del(pre + processInstanceId + "_success");
		CacheHelper.getInstance().del(pre + processInstanceId + "_failure");
	}
	
	public static void success(String processInstanceId, String formId) {
		logger.debug("成功，标识：processInstanceId=" + processInstanceId + "，formId=" + formId);
		CacheHelper.getInstance().lpush(pre + processInstanceId + "_success", formId);
	}
	
	public static void failure(String processInstanceId, String formId) {
		logger.error("失败，标识：processInstanceId=" + processInstanceId + "，formId=" + formId);
		CacheHelper.getInstance().lpush(pre + processInstanceId + "_failure", formId);
	}
}
