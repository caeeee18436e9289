package ixrano.platform6.bpmclient.word.service;

/**
 * 流程文档相关service
 * 
 */
public interface SysWordClientService {
	
	/**
	 * 根据流程实例ID删除
	 * @param processInstanceId
	 */
	void deleteSysWordByProcessInstanceId(String processInstanceId);

	/**
	 * 根据节点ID删除文档控件数据
	 * @param executionId
	 */
	void deleteSysWordByExecutionId(String executionId);

}
