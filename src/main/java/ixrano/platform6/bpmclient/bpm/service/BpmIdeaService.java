/*
 * Declares operations on process opinions held as Idea lists. They look opinions up by process
 * instance and step, optionally narrowed by action code, and convert, explain or reorder a given
 * list for display.
 */
package ixrano.platform6.bpmclient.bpm.service;

import ixrano.platform6.api.bpmbusiness.vo.Idea;
import ixrano.platform6.bpmclient.dto.sys.CommentUserId;

import java.util.List;
import java.util.Map;

/**
 * 
 * <Pre>
 * 功能描述 BPM意见类接口
 * </Pre>
 *
 */
public interface BpmIdeaService {
	
	public List<String> getIdeaStrByList(List<Idea> ideaList);
	
	public Map<String, List<Idea>> getIdeaMapByProcessInstanceId(String instanceId, String stepId);
	
	/**
	 * Adds an action code to the instance-and-step lookup to narrow the result.
	 */
	public List<Idea> getIdeaListByProcessInstIdeaAndCode(String instanceId,String stepId, String actionCode);
	
	/**
	 * 通过流程实例和阶段编号获得阶段的意见样式编号
	 * @param instanceId 流程实例编号
	 * @param stepId 阶段编号
	 * @return List<String> 意见样式编号列表
	 */
	public List<String> getIdeaSytleCode(String instanceId,String stepId);

	public List<CommentUserId> getCommentByList(List<Idea> ideaList);

	/**
	 * 对界面展示的意见数据进行解释
	 * @param ideaList
	 */
	public void explainCommentByList(List<Idea> ideaList);

	/**
	 * Orders the given opinions by their finish time.
	 */
	public List<Idea> orderIdeaByFinishTime(List<Idea> ideaList);
}
