/*
 * Builds flat node lists for a tree widget showing, for one process instance, its upstream and
 * downstream processes and its related processes. getParentAndSubProcessses adds a root with id
 * "-1" above the nodes produced by the recursive reCreateTree walk over the level tree from
 * BpmdomainService, then a second root "-2" above the related processes. Each node points to its
 * parent through parentId and carries its depth in level, so the widget can rebuild the hierarchy
 * from the flat list. getRelationProcessses returns the related processes alone as a flat list
 * with no root.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessLevel;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessShip;
import ixrano.platform6.bpmreform.bpmbusiness.service.BpmdomainService;
import ixrano.platform6.bpmreform.bpmprocess.dto.ProcessInstanceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bpm/bpmdomain")
public class BpmdomainAction {
    /**
     * Supplies the level tree, the history info of an instance and its related processes; this
     * class only reshapes what it returns.
     */
    @Autowired
    private BpmdomainService bpmdomainService ;

	/**
	 * 获取当前流程所有的上下游流程，展现成一颗树
	 * procInstId：当前流程的id（用于加粗展示）
	 * @param request Http请求
	 * @return 树结点数据
	 * @throws Exception 异常
	 */
	@RequestMapping("/getParentAndSubProcessses")
	public ModelAndView getParentAndSubProcessses(HttpServletRequest request) throws Exception{
		ModelAndView mav = new ModelAndView() ;
		String procInstId = request.getParameter("procInstId") ;
		BpmExtProcessLevel bpmExtProcessLevel = bpmdomainService.getProcessLevelTree(procInstId) ;

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// The level tree is shown only when its top node has at least one child. Otherwise a
		// non-expandable placeholder root is added, and the instance's history info goes into the
		// model as procInsObject.
		if(bpmExtProcessLevel != null && bpmExtProcessLevel.getChildren().size()>0) {

			// 父结点
			Map<String,Object> levelRootNode = new HashMap<String, Object>() ;
			levelRootNode.put("id", "-1") ;
			levelRootNode.put("name", "上下游流程") ;
			levelRootNode.put("isParent", true) ;
			levelRootNode.put("parentId", null) ;
			levelRootNode.put("level", 0) ;
			levelRootNode.put("open", true) ;
	        list.add(levelRootNode) ;

	        // The top node hangs under "-1" at level 1. Its isParent is always true here because
	        // this branch requires children, and procInstId is passed as currId so the matching
	        // node can be highlighted.
	        reCreateTree(list, bpmExtProcessLevel,1, (bpmExtProcessLevel.getChildren().size()>0?true:false), "-1", true, procInstId);

		}else{
			//父结点（树展示为空）
			Map<String,Object> levelRootNode = new HashMap<String, Object>() ;
			levelRootNode.put("id", "-1") ;
			levelRootNode.put("name", "暂无上下游流程") ;
			levelRootNode.put("isParent", false) ;
			levelRootNode.put("parentId", null) ;
			levelRootNode.put("level", 0) ;
			levelRootNode.put("open", true) ;
	        list.add(levelRootNode) ;

	        //流程信息
			ProcessInstanceInfo processInstanceInfo=bpmdomainService.getHistProcessByProcInstId(procInstId);

			mav.addObject("procInsObject", processInstanceInfo);
		}

		// 查询相关流程，父结点
		List<BpmExtProcessShip> processShipList=bpmdomainService.selectRelatedByProcInstId(procInstId);
		// Both roots are always added, either with their children or as an empty placeholder, so
		// the result list is never empty.
		if(processShipList!=null&&processShipList.size()>0) {
			Map<String,Object> shipRootNode = new HashMap<String, Object>() ;
			shipRootNode.put("id", "-2") ;
			shipRootNode.put("name", "相关流程") ;
			shipRootNode.put("isParent", true) ;
			shipRootNode.put("parentId", null) ;
			shipRootNode.put("level", 0) ;
			shipRootNode.put("open", true) ;

			list.add(shipRootNode);
			for (BpmExtProcessShip bpmExtProcessShip : processShipList) {
				Map<String, Object> node = new HashMap<String, Object>();
				// The relation_ prefix sets these ids apart from the level-tree entry ids held in
				// the same list.
				node.put("id", "relation_"+bpmExtProcessShip.getEntryId2());
				// A non-empty title wins, otherwise the process name is used; for example, title
				// "" with name "Leave" shows "Leave".
				node.put("name", bpmExtProcessShip.getTitle()!=null&&!bpmExtProcessShip.getTitle().equals("")?bpmExtProcessShip.getTitle():bpmExtProcessShip.getName());
				node.put("businessState", bpmExtProcessShip.getBusinessState()) ;
				node.put("isParent", false);
				node.put("parentId", "-2");
				node.put("level", 1) ;
				node.put("open", true) ;
				list.add(node);
			}
		}else{
			//相关流程，父结点（树展示为空）
			Map<String,Object> shipRootNode = new HashMap<String, Object>() ;
			shipRootNode.put("id", "-2") ;
			shipRootNode.put("name", "暂无相关流程") ;
			shipRootNode.put("isParent", false) ;
			shipRootNode.put("parentId", null) ;
			shipRootNode.put("level", 0) ;
			shipRootNode.put("open", true) ;
	        list.add(shipRootNode) ;
		}

        mav.addObject("result", list) ;

		return mav ;
	}

	/**
	 * 递归创建树的树结点
	 * @param list 上下游树节点
	 * @param bpmExtProcessLevel 上下游树
	 * @param level 当前结点层级
	 * @param isParent 是否是父结点
	 * @param parentId 父结点id
	 * @param isOpen 是否打开结点
	 * @param currId 当前结点id
	 */
	private void reCreateTree(List<Map<String, Object>> list, BpmExtProcessLevel bpmExtProcessLevel, int level, boolean isParent, String parentId, boolean isOpen, String currId) {
		// 父子结点组合
		Map<String,Object> curData = new HashMap<String, Object>() ;
		curData.put("id", bpmExtProcessLevel.getEntryId()) ;
		curData.put("parentId", parentId) ;
		curData.put("level", level) ;
		curData.put("isParent", isParent) ;
		curData.put("businessState", bpmExtProcessLevel.getBusinessState()) ;
		// fontCss "Y" is added only to the node whose entryId equals currId, the instance the tree
		// was requested for.
		if(currId.equals(bpmExtProcessLevel.getEntryId())){
			curData.put("fontCss", "Y");
			curData.put("name", bpmExtProcessLevel.getName());
		}else{
			curData.put("name", bpmExtProcessLevel.getName());
		}
		curData.put("open", isOpen) ;
		list.add(curData) ;

		//是父结点时循环处理孩子结点
		if(isParent){
			//当前结点为其孩子时，孩子结点不再打开
			for (BpmExtProcessLevel subBpmExtProcessLevel : bpmExtProcessLevel.getChildren()) {
				// isOpen is this call's own parameter, so setting it false closes every child of
				// this node and, through the recursion, every node below them. Siblings of this
				// node keep the value they were given; for example, with A having children B
				// (current) and C, A stays open while B and C are closed.
				if(currId.equals(subBpmExtProcessLevel.getEntryId())){
					isOpen = false;
					break;
				}
			}

			for (BpmExtProcessLevel subBpmExtProcessLevel : bpmExtProcessLevel.getChildren()) {
				// A child is a parent only if it has children of its own. Its parentId comes from
				// its own getParentEntryId, not from the id just written for this node.
				reCreateTree(list, subBpmExtProcessLevel, level+1, (subBpmExtProcessLevel.getChildren().size()>0?true:false), subBpmExtProcessLevel.getParentEntryId(), isOpen, currId);

			}
		}
	}

	/**
	 * 获取所有的相关流程数据
	 * @param request Http请求
	 * @return 相关流程结点数据
	 * @throws Exception 异常
	 */
	@RequestMapping("/getRelationProcessses")
	public ModelAndView getRelationProcessses(HttpServletRequest request) throws Exception{
		ModelAndView mav = new ModelAndView() ;

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String procInstId = request.getParameter("procInstId") ;
		List<BpmExtProcessShip> processShipList=bpmdomainService.selectRelatedByProcInstId(procInstId);
		// Unlike the tree endpoint, ids here are the raw entryId2 values without the relation_
		// prefix, and nodes carry no level, open or businessState keys.
		for (BpmExtProcessShip bpmExtProcessShip : processShipList) {
			Map<String,Object> node = new HashMap<String, Object>() ;
			String id = bpmExtProcessShip.getEntryId2() ;
			String name = (bpmExtProcessShip.getTitle() != null && !"".equals(bpmExtProcessShip.getTitle())) ? bpmExtProcessShip.getTitle() : bpmExtProcessShip.getName() ;
			node.put("id", id) ;
			node.put("name", name) ;
			node.put("isParent", false) ;
			node.put("parentId", null) ;
			list.add(node) ;
		}
        mav.addObject("result", list) ;

		return mav ;
	}
}
