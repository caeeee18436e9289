/*
 * Base for the picker's tree tabs. toString emits a script that declares zNodes from the subclass
 * and builds a zTree setting with check, expand, click and optional async-success callbacks. It
 * then initialises the tree on the element whose id is the component id and pushes it onto a
 * page-level treeArr. Subclasses supply url, datas, zNodes and beforeExpandFunction. The base
 * supplies the check and click handlers, which hand users to selectorData or removeEvent and
 * container nodes to selectorNodeData or removeNodeCheck.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * BpmActorComponentInterface组件的UI展示，实现BpmActorComponentInterface接口，需调用toString()
 */
public abstract class BpmActorComponentTree<T> implements BpmActorComponentInterface {
	/**
	 * Public so subclasses can read the task data directly, for example to pick their list in
	 * datas.
	 */
	public TaskVoForUserSelect _taskUserSelect;
	private String _componentId;

	/**
	 * 构造器 
	 * @param taskUserSelect
	 */
	public BpmActorComponentTree(TaskVoForUserSelect taskUserSelect){
		this._taskUserSelect = taskUserSelect;
	}
	
	public void setComponentId(String componentId){
		this._componentId = componentId;
	}
	
	public String getComponentId(){
		return this._componentId;
	}
	
	/**
	 * @return String url
	 */
	public abstract String url();

	/**
	 * @interanl 是否多选参与者
	 * @return boolean true代表多选参与者, 反而为false
	 */
	public abstract boolean check();

	/**
	 * @interanl 是否显示树的连线
	 * @return boolean
	 */
	public boolean line(){
		return false;
	}

	/**
	 * Http的Method的方式
	 */
	public String method() {
        return "post";
	}

	/**
	 * 展开节点之前产生的函数
	 * @return
	 */
	public abstract String beforeExpandFunction();

	/**
	 * 选中用户后，事件处理
	 * @return String
	 */
	private String checkFunction(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("function(event, treeId, node){\n");
		// Org, dept, role, group and position nodes are handled as containers, and user nodes
		// individually. Any other node type, such as model, falls through with no action.
		buffer.append("   if(node.checked && (node.attributes.nodeType == 'org' || node.attributes.nodeType == 'dept' || node.attributes.nodeType == 'role' || node.attributes.nodeType == 'group' || node.attributes.nodeType == 'position')){\n");
		buffer.append("        var treeObj = $.fn.zTree.getZTreeObj(treeId); \n ");
		buffer.append("        selectorNodeData(node, treeObj); \n ");
		buffer.append("    } else if(node.checked && node.attributes.nodeType == 'user'){\n");
		buffer.append("       selectorData(node);\n");
		buffer.append("    } else if(!node.checked && node.attributes.nodeType == 'user'){\n");
		buffer.append("       removeEvent(node.id);\n");
		buffer.append("    } else if(!node.checked && (node.attributes.nodeType == 'org' || node.attributes.nodeType == 'dept' || node.attributes.nodeType == 'role' || node.attributes.nodeType == 'group' || node.attributes.nodeType == 'position')){\n");
		buffer.append("            removeNodeCheck(node);\n");
		buffer.append("    }\n");
		buffer.append("}\n");
        return buffer.toString();
	}

	/**
	 * 单击树节点的事件处理
	 * @return String
	 */
	private String clickFunction(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("function(event, treeId, node){");
		buffer.append("  if(node.attributes.nodeType == 'user'){");
		buffer.append("     var treeObj =  $.fn.zTree.getZTreeObj(treeId);\n");
		// Clicking a user looks the node up by id and checks it, with the cascade to parents and
		// children governed by checkNode's third flag. It then records the selection.
		buffer.append("     treeObj.checkNode(treeObj.getNodeByParam('id', node.id, null), true, true);\n");
		buffer.append("     selectorData(node);");
		buffer.append("  }");
		buffer.append("}");
		return buffer.toString();
	}
	
	/**
	 * 查询所需要的数据
	 * @return List
	 */
	public abstract List<T> datas();

	/**
	 * 构造树节点信息
	 * @return List
	 */
	public abstract List<Map<String,Object>> zNodes();

	/**
	 * 返回树初始化的JavaScript
	 */
	@Override
    public String toString() {
		ObjectMapper objectMapper = new ObjectMapper();
		StringBuffer buffer = new StringBuffer();
		try {
			// Closing-tag sequences in the JSON are rewritten as <\/ so that a name containing
			// </script> cannot end the enclosing script block. If serialisation fails, zNodes is
			// never declared.
			buffer.append("var zNodes = ").append(objectMapper.writeValueAsString(this.zNodes()).replace("</", "<\\/")).append(";\n");
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		buffer.append(" var setting = {\n");
		buffer.append("   check: {enable: true},\n");
		buffer.append("   callback : {\n");
		buffer.append("    beforeExpand : ").append(this.beforeExpandFunction()).append(",\n");
		buffer.append("    onCheck :").append(this.checkFunction()).append(",\n");
		buffer.append("    onClick :").append(this.clickFunction()).append("");
		// asyncSuccess is called twice here. The callback is added only when its text is
		// non-blank, so the default empty string leaves it out.
		if(this.asyncSuccess().trim().length() > 0){
			buffer.append(", \n onAsyncSuccess:").append(this.asyncSuccess());
		}
        buffer.append("     \n},\n");
		buffer.append("    async: {\n");
		buffer.append("    enable: true,\n");
		buffer.append("    url:'").append(this.url()).append("',\n");
		// With each async request, zTree sends the expanded node's id, its name as n and its level
		// as lv, alongside the fixed otherParam.
		buffer.append("    autoParam:['id', 'name=n', 'level=lv'],\n");
		buffer.append("    otherParam:{'otherParam':'zTreeAsyncTest'}\n");
		buffer.append("    }};\n");
		// The init result is assigned to a page variable named object. Subclass expand scripts
		// rewrite the async URL through this variable.
		buffer.append("var object = $.fn.zTree.init($('#").append(this._componentId).append("'), setting, zNodes); treeArr.push(object);\n");
        return buffer.toString();
	}

	/**
	 * 异步加载成功之后的回调函数
	 * @return
	 */
	public String asyncSuccess(){
		return "";
	}

	/**
	 * 是否自動選擇參與者
	 * @return boolean
	 */
	@Override
    public boolean isAutoUserSelect(){
		if(this._taskUserSelect != null && "auto".equals(this._taskUserSelect.getCurrentActivityAttr().get("userSelectType"))){
			return true;
		} else {
			return false;
		}
	}
}
