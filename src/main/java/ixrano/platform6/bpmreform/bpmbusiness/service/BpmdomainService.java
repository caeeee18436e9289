package ixrano.platform6.bpmreform.bpmbusiness.service;

import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessLevel;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessShip;
import ixrano.platform6.bpmreform.bpmprocess.dto.ProcessInstanceInfo;

import java.util.List;

/**
 * Title: BpmdomainService
 * 
 */
public interface BpmdomainService {


	/**
	 * 根据流程id获取流程领域数据
	 * 
	 * @param processId
	 * @return
	 * @throws Exception
	 */
	public BpmExtProcessLevel getProcessLevel(String processId) throws Exception;

	/**
	 * 根据父级id获取子数据
	 * @param processId
	 * @return
	 * @throws Exception
	 */
	public List<BpmExtProcessLevel> getSubProcessList(String processId) throws Exception;

	/**
	 * 根据流程的流程实例id查询流程历史信息
	 * 
	 * @param prosId
	 * @return
	 * @throws Exception
	 */
	public ProcessInstanceInfo getHistProcessByProcInstId(String prosId) throws Exception;

	/**
	 * 根据流程的流程实例id查询流程领域信息
	 * 
	 * @param prosId
	 * @return
	 * @throws Exception
	 */
	public List<BpmExtProcessShip> selectRelatedByProcInstId(String prosId) throws Exception;

	/**
	 * 根据流程id获取领域信息树
	 * @param processId
	 * @return
	 * @throws Exception
	 */
	public BpmExtProcessLevel getProcessLevelTree(String processId) throws Exception;
}
