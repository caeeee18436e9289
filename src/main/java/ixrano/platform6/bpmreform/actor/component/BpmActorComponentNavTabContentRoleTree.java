/*
 * Configures the role tree pane. zNodes turns each non-null role into an expandable root node
 * typed "role", initially checked according to isAutoUserSelect. The beforeExpand script built
 * here points the async URL at the role endpoint with the node's type, para, checked flag and
 * page-level variables. Once children arrive, asyncSuccess checks and records each of them when
 * their role node is checked.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.RoleImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpmActorComponentNavTabContentRoleTree extends BpmActorComponentTree {

    public BpmActorComponentNavTabContentRoleTree(TaskVoForUserSelect taskUserSelect){
        super(taskUserSelect);
    }

    @Override
    public String url() {
        // This base ends with "?" so the generated script can append parameters straight after it.
        return "platform/bpmActor/bpmSelectUserAction2/role?";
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
        // An undefined para attribute becomes an empty string before it goes into the query.
        buffer.append("if(typeof(para) == 'undefined'){\n");
        buffer.append(" \tpara = '';\n");
        buffer.append(" }\n");
        // Sends the node's checked flag together with secretLevel, formId and filterUser, which
        // the page must define.
        buffer.append(" object.setting.async.url = '").append(url())
                .append("nodeType=' + node.attributes.nodeType +'&para=' + para + '&secretLevel='+secretLevel + '&formId=' + formId + '&filterUser='+filterUser +'&checked='+node.checked");
        buffer.append("}\n");
        return buffer.toString();
    }

    @Override
    public List<RoleImpl> datas() {
        // The selection's role list is returned directly; the tab builder makes this tree only
        // when that list is non-empty.
        return _taskUserSelect.getRoleList();
    }

    @Override
    public List<Map<String, Object>> zNodes() {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        List<RoleImpl> roles = datas();
        for(int i = 0; i < roles.size(); i++){
            RoleImpl role = roles.get(i);
            // Null roles produce no node, so there can be fewer nodes than roles.
            if(role != null){
                Map<String, Object> node = new HashMap<>();
                node.put("id", role.getId());
                node.put("name", role.getName());
                // isParent lets ztree show an expander, so children are fetched asynchronously on
                // expansion.
                node.put("isParent", true);
                node.put("iconSkin", "trv-icon-role");
                node.put("checked", super.isAutoUserSelect());
                Map<String, String> attributes = new HashMap<>();
                attributes.put("nodeType", "role");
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
        // A checked role node has all its loaded children checked, with cascading, and each one
        // recorded through selectorData.
        buffer.append("  if(treeNode && treeNode.checked && treeNode.attributes.nodeType == 'role'){\n");
        buffer.append("      var childrenNodes = treeNode.children;\n");
        buffer.append("      for(var i = 0 ; i < childrenNodes.length ; i++){\n");
        buffer.append("\t\t\tvar node = childrenNodes[i];\n");
        buffer.append("         treeObj.checkNode(node, true, true);");
        buffer.append("\t\t\tselectorData(node);\n");
        buffer.append("      }\n");
        buffer.append("  } else {\n");
        buffer.append(" \tvar node = treeObj.getNodesByFilter(function (node) { return node.level == 0 }, true);\n");
        buffer.append(" \t//treeObj.expandNode(node,true,false,false,true,true);\n");
        buffer.append(" }\n");
        buffer.append("}\n");
        return buffer.toString();
    }
}
