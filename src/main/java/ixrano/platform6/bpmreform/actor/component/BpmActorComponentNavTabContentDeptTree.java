/*
 * Configures the org/department tree pane, which starts with no nodes (zNodes is empty) and loads
 * its roots from the dept endpoint. getPara collects the selected org ids, or the dept ids when
 * there are no orgs, and turns them into a JSON array. url() and beforeExpandFunction both
 * URL-encode that array into the para parameter: url() for the first load, and
 * beforeExpandFunction inside generated JavaScript that rewrites the async URL before each
 * expansion. Each of these two calls refreshes the shared map field. datas() gives the search box
 * a condition built with the same org-over-dept precedence.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.OrgImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.core.spring.SpringFactory;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpmActorComponentNavTabContentDeptTree extends BpmActorComponentTree {

    private static SysDeptAPI sysDeptAPI = SpringFactory.getBean(SysDeptAPI.class);
    private static SysOrgAPI sysOrgAPI = SpringFactory.getBean(SysOrgAPI.class);

    public BpmActorComponentNavTabContentDeptTree(TaskVoForUserSelect taskUserSelect) {
        super(taskUserSelect);
    }

    /**
     * Ends with "?" so query parameters can be appended directly, both here and in the generated
     * script.
     */
    private String treeUrl = "platform/bpmActor/bpmSelectUserAction2/dept?";
    private ObjectMapper json = new ObjectMapper();
    /**
     * Overwritten by every url() and beforeExpandFunction call; it only holds the latest getPara
     * result.
     */
    private Map<String, String> map;

    /**
     * Initial async URL, with id always left empty. Example: orgs "a" and "b" give paras
     * ["a","b"], encoded as %5B%22a%22%2C%22b%22%5D. The result is
     * ...dept?nodeType=rootOrg&id=&para=%5B%22a%22%2C%22b%22%5D.
     */
    @Override
    public String url() {
        map = getPara();
        String para = map.get("paras");
        try {
            // Encoding keeps the JSON brackets, quotes and commas from breaking the query string.
            // If it throws, para stays as raw JSON.
            para = URLEncoder.encode(para, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return treeUrl + "nodeType=" + map.get("nodeType") + "&id=&para=" + para;
    }

    /**
     * Orgs take precedence: if any org is present, nodeType is "rootOrg" and only org ids are
     * collected. Depts ("root") are used only when there is no org. Null entries are skipped. With
     * neither list (or no selection object), nodeType is absent, paras is "[]", and url() then
     * writes "nodeType=null".
     */
    private Map<String, String> getPara(){
        Map<String, String> map = new HashMap<>();
        List<DeptImpl> depts = _taskUserSelect == null ? null : _taskUserSelect.getDeptList();
        List<OrgImpl> orgs = _taskUserSelect == null ? null : _taskUserSelect.getOrgList();
        List<String> ids = new ArrayList<>();
        if(orgs != null && orgs.size() > 0){
            map.put("nodeType", "rootOrg");
            for(int i = 0; i < orgs.size(); i++){
                OrgImpl org = orgs.get(i);
                if(org != null){
                    ids.add(org.getId());
                }
            }
        } else if(depts != null && depts.size() > 0){
            map.put("nodeType", "root");
            for(int i = 0; i < depts.size(); i++){
                DeptImpl dept = depts.get(i);
                if(dept != null){
                    ids.add(dept.getId());
                }
            }
        }
        // Stays "" only if serialization throws. An empty id list serializes to "[]".
        String paras = "";
        try {
            paras = json.writeValueAsString(ids);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        map.put("paras", paras);
        return map;
    }

    @Override
    public boolean check() {
        return true;
    }

    /**
     * Generates the JavaScript beforeExpand callback as a string. The encoded root para is
     * computed here in Java and written into the script, so each expansion sends the same selected
     * org or dept ids.
     */
    @Override
    public String beforeExpandFunction() {
        map = getPara();
        String para = map.get("paras");
        try {
            para = URLEncoder.encode(para, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("function(treeId, node){\n");
        buffer.append("var para = node.attributes.para;\n");
        // A node without a para attribute gets an empty string, which avoids the text "undefined".
        buffer.append("if(typeof(para) == 'undefined'){\n");
        buffer.append(" \tpara = '';\n");
        buffer.append(" }\n");
        buffer.append("var type='dept';\n");
        buffer.append("if(type == 'dept'){\n");
        // The encoded para contains no quote characters, so it can sit directly inside the
        // single-quoted JS string. The other parameters come from variables named secretLevel,
        // formId, filterUser, processInstanceId, executionId, outcome, targetActivityName, taskId
        // and window.type, which must exist where the script runs.
        buffer.append("  object.setting.async.url = '").append(treeUrl)
                .append("nodeType=' + node.attributes.nodeType +'&para=").append(para)
                .append("&secretLevel='+ secretLevel + '&formId=' + formId + '&filterUser=' + filterUser")
                .append("+ '&processInstanceId=' + processInstanceId")
                .append("+ '&executionId=' + executionId")
                .append("+ '&outcome=' + outcome")
                .append("+ '&targetActivityName=' + targetActivityName")
                .append("+ '&taskId=' + taskId")
                .append("+ '&type=' + window.type;\n")
        ;
        buffer.append(" } else {\n");
        buffer.append(" object.setting.async.url =  '").append(treeUrl)
                .append("nodeType=' + node.attributes.nodeType +'&para=' + para + '&secretLevel='")
                .append("+ secretLevel + '&formId=' + formId + '&filterUser=' + filterUserr")
                .append("+ '&processInstanceId=' + processInstanceId")
                .append("+ '&executionId=' + executionId")
                .append("+ '&outcome=' + outcome")
                .append("+ '&targetActivityName=' + targetActivityName")
                .append("+ '&taskId=' + taskId")
                .append("+ '&type=' + window.type;\n")
        ;
        buffer.append("	}\n");
        buffer.append("}\n");
        return buffer.toString();
    }

    /**
     * Search condition for this pane, using the same precedence as getPara. It has one entry per
     * org with type "org". Only when the org list is null or empty does it use one entry per dept,
     * with type "dept". With no selection object it is empty.
     */
    @Override
    public List datas(){
        List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
        if(_taskUserSelect != null && _taskUserSelect.getOrgList() != null && _taskUserSelect.getOrgList().size() > 0) {
            List<OrgImpl> orgs = _taskUserSelect.getOrgList();
            for (int i = 0; i < orgs.size(); i++) {
                OrgImpl org = orgs.get(i);
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("id", org.getId());
                data.put("name", org.getName());
                data.put("type", "org");
                datas.add(data);
            }
        } else if(_taskUserSelect != null) {
            List<DeptImpl> depts = _taskUserSelect.getDeptList();
            // This branch reads the dept list directly, without the null and empty checks that
            // getPara makes.
            for (int i = 0; i < depts.size(); i++) {
                DeptImpl dept = depts.get(i);
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("id", dept.getId());
                data.put("name", dept.getName());
                data.put("type", "dept");
                datas.add(data);
            }
        }
        return datas;
    }

    /**
     * After an async load, a checked dept or org node is passed with its tree to the page's
     * selectorNodeData. Otherwise only the first level-0 node is looked up.
     */
    @Override
    public String asyncSuccess() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("function(event, treeId, treeNode, msg){\n");
        buffer.append("  var treeObj = $.fn.zTree.getZTreeObj(treeId);\n");
        buffer.append("  if(treeNode && treeNode.checked && (treeNode.attributes.nodeType == 'dept' || treeNode.attributes.nodeType == 'org')){\n");
        buffer.append("      selectorNodeData(treeNode, treeObj);\n");
        buffer.append("  } else {\n");
        buffer.append(" \tvar node = treeObj.getNodesByFilter(function (node) { return node.level == 0 }, true);\n");
        buffer.append(" \t//treeObj.expandNode(node,true,false,false,true,true);\n");
        buffer.append(" }\n");
        buffer.append("}\n");
        return buffer.toString();
    }

    /**
     * No initial nodes, so the whole tree comes from the async URL.
     */
    @Override
    public List zNodes() {
        return new ArrayList<>();
    }
}
