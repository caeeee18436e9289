package ixrano.platform6.bpmreform.bpmbusiness.service;

import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessLevel;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessShip;
import ixrano.platform6.core.rest.msg.QueryRespBean;

/**
 * 
* @description 流程领域模块
 */
public interface BpmExtProcessService {

	/**
	 * 获取关联数据
	 * @param pid
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public QueryRespBean<BpmExtProcessShip> getRelatedData(String pid, String key) throws Exception;

	/**
	 * 保存关联信息
	 * @param bpmExtProcessShip
	 * @throws Exception
	 */
	public void relatedSave(BpmExtProcessShip bpmExtProcessShip) throws Exception;
	
	/**
	 * 根据id删除关联信息
	 * @param id
	 * @throws Exception
	 */
	public void deleteByIds(String id[]) throws Exception;

	/**
	 * 保存领域信息
	 * @param bpmExtProcessLevel
	 * @throws Exception
	 */
	public void subSave(BpmExtProcessLevel bpmExtProcessLevel) throws Exception;
	/**
	 * 根据主键删除领域信息
	 * @param id
	 * @throws Exception
	 */
	public void subDeleteByIds(String id) throws Exception;

	/**
	 * 查询领域信息
	 * @param processId
	 * @param levelCode
	 * @return
	 * @throws Exception
	 */
	public QueryRespBean<BpmExtProcessLevel> findSub(String processId, String levelCode) throws Exception;

	/**
	 * 初始化领域关联数据，根据关联关系进行查询
	 * @param querytype
	 * @param queryparam
	 * @return
	 * @throws Exception
	 */
	public QueryRespBean<BpmExtProcessShip> findRelated(String querytype, String queryparam) throws Exception;

	/**
	 * 根据id获取数据
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public QueryRespBean<BpmExtProcessLevel> findSubProcessById(String id) throws Exception;

}
