package ixrano.platform6.bpmclient.bpm.service;

import ixrano.platform6.bpmclient.bpm.domain.StartParameter;

import java.util.List;

public interface BatchStartInterface {
	
	/**
	 * <Pre>
	 *   流程启动成功后回调接口
	 * </Pre>
	 * @param processDefId 流程定义编号
	 * @param startParameter 待启动流程的参数
	 * @param processInstId	流程启动成功后的实例编号
	 * @param taskId	任务编号
	 * @param context	自定义字段，主要实现自定义参数传递
	 * @return 返回处理结果，true则正常流程处理，false则中断流程
	 * @throws Exception 异常情况
	 */
	boolean afterStartProcessInstance4Success(String processDefId, 
			StartParameter startParameter, 
			String processInstId, String taskId, Object context) throws Exception;

	/**
	 * <Pre>
	 *   流程启动失败后回调接口
	 * </Pre>
	 * @param processDefId 流程定义编号
	 * @param startParameter 待启动流程的参数
	 * @param errorMsg	流程启动失败的错误说明
	 * @param context	自定义字段，主要实现自定义参数传递
	 * @return 返回处理结果，true则正常流程处理，false则中断流程
	 * @throws Exception 异常情况
	 */
	boolean afterStartProcessInstance4Failure(String processDefId, 
			StartParameter startParameter, 
			String errorMsg, Object context) throws Exception;
	
	
	/**
	 * <Pre>
	 *   流程启动完成后回调接口
	 * </Pre>
	 * @param processDefId 流程定义编号
	 * @param startParameters 待启动流程的参数集合
	 * @param batchId	流程启动批次号，可通过该批次号查询所有流程实例
	 * @param context	自定义字段，主要实现自定义参数传递
	 * @return 返回处理结果，true则正常流程处理，false则中断流程
	 * @throws Exception 异常情况
	 */
	boolean afterStartAll(String processDefId, 
			List<StartParameter> startParameters, 
			String batchId, Object context) throws Exception;
}
