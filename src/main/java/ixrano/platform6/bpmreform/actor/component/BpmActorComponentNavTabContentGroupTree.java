/*
 * Configures the group tree pane. zNodes turns each non-null group in the selection into a root
 * node with nodeType "group", whose checked state comes from isAutoUserSelect. The generated
 * beforeExpand script points the async URL at the group endpoint with the node's type, para,
 * checked state and page variables. After a load, asyncSuccess checks every child of a checked
 * group and passes it to selectorData; otherwise it expands the first root node.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.GroupImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpmActorComponentNavTabContentGroupTree extends BpmActorComponentTree {

    public BpmActorComponentNavTabContentGroupTree(TaskVoForUserSelect taskUserSelect) {
        super(taskUserSelect);
    }

    @Override
    public String url() {
        // Ends with "?" because beforeExpandFunction appends query parameters straight after this
        // value.
        return "platform/bpmActor/bpmSelectUserAction2/group?";
    }

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public String beforeExpandFunction() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("function(treeId, node){\n");
        buffer.append("var para = node.attributes.para;\n");
        buffer.append("if(typeof(para) == 'undefined'){\n");
        buffer.append(" \tpara = '';\n");
        buffer.append(" }\n");
        // Passes node.checked as the checked parameter along with secretLevel, formId and
        // filterUser, which must be defined in the page's scope.
        buffer.append("  object.setting.async.url = '").append(url())
                .append("nodeType=' + node.attributes.nodeType +'&para=' + para + '&secretLevel='+secretLevel + '&formId=' + formId + '&filterUser='+filterUser +'&checked=' + node.checked");
        buffer.append("}\n");
        return buffer.toString();
    }

    @Override
    public List<GroupImpl> datas() {
        // Returns the selection's group list as it is; the tab builder creates this tree only when
        // that list has entries.
        return _taskUserSelect.getGroupList();
    }

    @Override
    public List zNodes() {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        List<GroupImpl> groups = datas();
        for(int i = 0; i < datas().size(); i++){
            GroupImpl group = groups.get(i);
            // Null groups are skipped, so the node list can be shorter than the group list.
            if(group != null){
                Map<String, Object> node = new HashMap<>();
                node.put("id", group.getId());
                node.put("name", group.getName());
                // isParent makes ztree show an expander before any children exist, so expanding
                // triggers the async load.
                node.put("isParent", true);
                node.put("iconSkin", "trv-icon-group");
                node.put("checked", super.isAutoUserSelect());
                Map<String, String> attributes = new HashMap<>();
                attributes.put("nodeType", "group");
                node.put("attributes", attributes);
                datas.add(node);
            }
        }
        return datas;
    }

    @Override
    public String asyncSuccess() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("function(event, treeId, treeNode, msg){\n");
        buffer.append("  var treeObj = $.fn.zTree.getZTreeObj(treeId);\n");
        // Runs only for a checked group node. Each loaded child is checked with cascading, then
        // recorded through selectorData.
        buffer.append("  if(treeNode && treeNode.checked && treeNode.attributes.nodeType == 'group'){\n");
        buffer.append("      var childrenNodes = treeNode.children;\n");
        buffer.append("      for(var i = 0 ; i < childrenNodes.length ; i++){\n");
        buffer.append("\t\t\tvar node = childrenNodes[i];\n");
        buffer.append("         treeObj.checkNode(node, true, true);");
        buffer.append("\t\t\tselectorData(node);\n");
        buffer.append("      }\n");
        buffer.append("  } else {\n");
        buffer.append(" \tvar node = treeObj.getNodesByFilter(function (node) { return node.level == 0 }, true);\n");
        // Otherwise the first level-0 node is found and expanded.
        buffer.append(" \ttreeObj.expandNode(node,true,false,false,true,true);\n");
        buffer.append(" }\n");
        buffer.append("}\n");
        return buffer.toString();
    }
}
