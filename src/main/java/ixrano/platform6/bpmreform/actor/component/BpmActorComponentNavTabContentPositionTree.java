/*
 * Configures the position tree pane. Root nodes come from the selection's position list: each
 * non-null position becomes an expandable node with nodeType "position" and a checked state taken
 * from isAutoUserSelect. Expanding a node runs the generated beforeExpand script, which sets the
 * async URL to the position endpoint with the node's type, para, checked state and page-level
 * variables. asyncSuccess then checks and records every loaded child when the parent position is
 * checked.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.PositionImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpmActorComponentNavTabContentPositionTree extends BpmActorComponentTree {

    public BpmActorComponentNavTabContentPositionTree(TaskVoForUserSelect taskUserSelect){
        super(taskUserSelect);
    }

    @Override
    public String url() {
        // The trailing "?" lets beforeExpandFunction add its query parameters directly after this
        // value.
        return "platform/bpmActor/bpmSelectUserAction2/position?";
    }

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public String beforeExpandFunction() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("function(treeId, node){\n");
        // A node without a para attribute sends an empty para instead of the text "undefined".
        buffer.append("var para = node.attributes.para;\n");
        buffer.append("if(typeof(para) == 'undefined'){\n");
        buffer.append(" \tpara = '';\n");
        buffer.append(" }\n");
        // node.checked travels as the checked parameter. secretLevel, formId and filterUser are
        // read from variables that must exist in the page.
        buffer.append("  object.setting.async.url = '").append(url())
                .append("nodeType=' + node.attributes.nodeType +'&para=' + para + '&secretLevel='+secretLevel + '&formId=' + formId + '&filterUser='+filterUser +'&checked=' + node.checked");
        buffer.append("}\n");
        return buffer.toString();
    }

    @Override
    public List<PositionImpl> datas() {
        // Handed back unchanged; the tab builder only creates this tree when the position list has
        // entries.
        return _taskUserSelect.getPositionList();
    }

    @Override
    public List zNodes() {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        List<PositionImpl> positions = datas();
        for(int i = 0; i < positions.size(); i++){
            PositionImpl position = positions.get(i);
            // A null position adds no node, so the result can be shorter than the source list.
            if(position != null){
                Map<String, Object> node = new HashMap<>();
                node.put("id", position.getId());
                node.put("name", position.getName());
                // Marked as a parent so ztree offers expansion, which fetches children through the
                // async URL.
                node.put("isParent", true);
                node.put("iconSkin", "trv-icon-position");
                node.put("checked", super.isAutoUserSelect());
                Map<String, String> attributes = new HashMap<>();
                attributes.put("nodeType", "position");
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
        // Only for a checked position: each child that was just loaded is checked with cascading
        // and passed to selectorData.
        buffer.append("  if(treeNode && treeNode.checked && treeNode.attributes.nodeType == 'position'){\n");
        buffer.append("      var childrenNodes = treeNode.children;\n");
        buffer.append("      for(var i = 0 ; i < childrenNodes.length ; i++){\n");
        buffer.append("\t\t\tvar node = childrenNodes[i];\n");
        buffer.append("         treeObj.checkNode(node, true, true);");
        buffer.append("\t\t\tselectorData(node);\n");
        buffer.append("      }\n");
        buffer.append("  } else {\n");
        // Otherwise the first root node is only looked up; the expand call after it is commented
        // out in the generated script.
        buffer.append(" \tvar node = treeObj.getNodesByFilter(function (node) { return node.level == 0 }, true);\n");
        buffer.append(" \t//treeObj.expandNode(node,true,false,false,true,true);\n");
        buffer.append(" }\n");
        buffer.append("}\n");
        return buffer.toString();
    }
}
