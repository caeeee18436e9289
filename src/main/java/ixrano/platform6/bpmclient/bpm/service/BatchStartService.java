package ixrano.platform6.bpmclient.bpm.service;

import ixrano.platform6.bpmclient.bpm.domain.StartParameter;

import java.util.List;

/**
 * 批量启动流程接口
 * @see BatchStartInterface
 * */
public interface BatchStartService {
	
	/**
	 * <Pre>
	 * 批量启动流程
	 * 每条流程启动后通过回调接口通知启动成功或失败，全部启动完成后再回调一次。
	 * </Pre>
	 * @param processDefId 流程定义编号
	 * @param startParameters 启动参数列表
	 * @param batchId 流程启动批次号
	 * @param context 上下文信息，与其他模块联系用，可为空
	 * @param callback 启动回调接口
	 * @return boolean 启动处理结果
	 * @throws Exception 异常情况
	 * */
	boolean start(String processDefId,List<StartParameter> startParameters,  String batchId, Object context, BatchStartInterface callback) throws Exception;

	
	/**
	* <Pre>
	* 试运行方法
	* 	校验参数，判断能否启动
	 * </Pre>
	 * @param processDefId 流程定义编号
	 * @return boolean 能否启动
	 * */
	boolean valid(String processDefId);
}
