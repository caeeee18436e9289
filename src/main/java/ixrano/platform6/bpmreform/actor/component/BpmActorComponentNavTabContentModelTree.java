/*
 * Builds the model tab of the participant picker as a zTree. It turns the task's model list into
 * parent nodes, and its generated scripts let the tree fetch child nodes from the model endpoint
 * whenever a node is expanded. The base class calls zNodes, beforeExpandFunction and asyncSuccess
 * while it assembles the init script, so these members only return text and data.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.ModelImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BpmActorComponentInterface组件的UI展示，实现BpmActorComponentInterface接口，需调用toString()
 */
public class BpmActorComponentNavTabContentModelTree extends BpmActorComponentTree<ModelImpl> {

	/**
	 * 构造器
	 * @param taskUserSelect
	 */
	public BpmActorComponentNavTabContentModelTree(TaskVoForUserSelect taskUserSelect){
		super(taskUserSelect);
	}

	/**
	 * @return url
	 */
	@Override
    public String url(){
		// The trailing question mark lets beforeExpandFunction append query parameters directly
		// after this URL.
		return "platform/bpmActor/bpmSelectUserAction2/model?";
	}

	/**
	 * @interanl
	 * @return boolean check
	 */
	@Override
    public boolean  check(){
		return true;
	}

	@Override
    public String beforeExpandFunction(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("function(treeId, node){\n");
		buffer.append("var para = node.attributes.para;\n");
		buffer.append("if(typeof(para) == 'undefined'){\n");
		buffer.append(" \tpara = '';\n");
		buffer.append(" }\n");
		// Rewrites the tree's async URL just before expansion, so the request carries the node's
		// type, its para attribute (blank when undefined) and its checked state. It also reads the
		// page-level variables secretLevel, formId and filterUser, which must exist in the page
		// script. "object" is the variable the base class's init script assigns the tree to.
		buffer.append(" object.setting.async.url = '").append(this.url()).append("nodeType=' + node.attributes.nodeType +'&para=' + para + '&secretLevel='+secretLevel + '&formId=' + formId + '&filterUser='+filterUser +'&checked='+node.checked");
		buffer.append("}\n");
		return buffer.toString();
	}

	/**
     * @return 返回树型节点数据
	 */
	@Override
	public List<ModelImpl> datas() {
		return this._taskUserSelect.getModelList();
	}

	/**
	 * 构造型号节点信息
	 * @return List
	 */
	public List<Map<String,Object>> zNodes(){
		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		List<ModelImpl> models = this.datas();
		for(int i=0;i< models.size();i++){
            ModelImpl model = models.get(i);
			if(model != null){
				Map<String,Object> node = new HashMap<String,Object>();
				node.put("id", model.getId());
				node.put("name", model.getName());
				// Every model node is marked as a parent so zTree shows an expander and loads its
				// children asynchronously.
				node.put("isParent", true);
				node.put("iconSkin", "trv-icon-role");
				// Models start checked only when the task selects participants automatically.
				node.put("checked", super.isAutoUserSelect());
				Map<String,String> attributes = new HashMap<String,String>();
				attributes.put("nodeType", "model");
				node.put("attributes", attributes);
				datas.add(node);
			}
		}
		return datas;
	}

	@Override
	public String asyncSuccess(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("function(event, treeId, treeNode, msg){\n");
		buffer.append("  var treeObj = $.fn.zTree.getZTreeObj(treeId);\n");
		// When a checked model node finishes loading, each child is checked and passed to
		// selectorData. In every other case the first root-level node is expanded instead.
		buffer.append("  if(treeNode && treeNode.checked && treeNode.attributes.nodeType == 'model'){\n");
		buffer.append("      var childrenNodes = treeNode.children;\n");
		buffer.append("      for(var i = 0 ; i < childrenNodes.length ; i++){\n");
		buffer.append("\t\t\tvar node = childrenNodes[i];\n");
		buffer.append("         treeObj.checkNode(node, true, true);");
		buffer.append("\t\t\tselectorData(node);\n");
		buffer.append("      }\n");
		buffer.append("  } else {\n");
		buffer.append(" \tvar node = treeObj.getNodesByFilter(function (node) { return node.level == 0 }, true);\n");
		buffer.append(" \ttreeObj.expandNode(node,true,false,false,true,true);\n");
		buffer.append(" }\n");
		buffer.append("}\n");
		return buffer.toString();
	}
}
