/*
 * Exercises the two user-selector handler sets against a task waiting at the department approval
 * step. It checks the offered steps, the department, role and position trees, searches,
 * secret-level filtering, common contacts and saved ideas. atApproval reuses ProcessWorkIT to
 * start and submit a fresh instance, then returns the selector's request parameters as a flat
 * name-value array, so tests can index into it. names joins one field of each node so tree and
 * list answers compare as plain strings. One test edits the organisation table directly over JDBC
 * and restores it afterwards.
 */
package ixrano.platform6.it;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Choosing the users of the next step (J14 to J16) for a task at an approval step: wangwu starts "approve" and
 * submits it to lisi, whose deptApprove task leads (agree) to leaderApprove (zhangsan, of org1).
 */
class SelectUsersIT {
    /**
     * FIRST is the first selector's handler path; SECOND is a second set whose parameter names
     * differ, such as searchContent and searchCondition.
     */
    private static final String FIRST = "/platform/user/bpmSelectUserAction/";
    private static final String SECOND = "/platform/bpmActor/bpmSelectUserAction2/";

    /** lisi's session and the request parameters of the selector for the deptApprove task. */
    private static String[] atApproval(WebSession lisi, String title) throws Exception {
        // Each call starts its own instance, so tests do not share a task.
        String instanceId = ProcessWorkIT.startAndSubmit(WebSession.signIn("wangwu"), title);
        JsonNode task = ProcessWorkIT.todo(lisi, "lisi", instanceId);
        // Pairs are name then value: index 1 holds the instance id, 3 the execution id, 5 the task
        // id, 9 the targetActivityName value (empty here) and 15 the type. Tests read or replace
        // values at these indexes. doSubmitUrl and doSubmitCallEvent carry the fixed values x and
        // y.
        return new String[] {"procinstDbid", instanceId, "executionId", task.get("executionId").asText(), "taskId",
                task.get("taskId").asText(), "outcome", "agree", "targetActivityName", "", "doSubmitUrl", "x",
                "doSubmitCallEvent", "y", "type", "dosubmit"};
    }

    private static String names(JsonNode nodes, String field) {
        // Each node's field text is followed by a space, so nodes A and B give "A B " and an empty
        // array gives an empty string; the expected values in the asserts keep that trailing
        // space.
        StringBuilder b = new StringBuilder();
        for (JsonNode n : nodes) {
            b.append(n.get(field).asText()).append(' ');
        }
        return b.toString();
    }

    @Test
    void firstSelectorOffersTheNextStepAndItsDepartmentTreeDownToUsers() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        String[] at = atApproval(lisi, "J14 select");
        // For the agree outcome, the main page must name the next step and its department.
        String page = lisi.get(FIRST + "main", at);
        assertEquals(200, lisi.status);
        assertTrue(page.contains("leaderApprove") && page.contains("dept_finance"), page);
        // at[3] is the execution id; asking for the draft step's automatic users answers exactly
        // one id, the starter's.
        assertEquals("wangwu ", names(lisi.getJson(FIRST + "getAutoGetSysUsers", "executionId", at[3], "targetActivityName", "draft"), "id"));
        // The root is asked with an empty id and a comma-separated list of department ids in para;
        // the answer is an array whose first node holds those departments, in the order asserted
        // below.
        JsonNode tree = lisi.postJson(FIRST + "dept", "nodeType", "root", "id", "", "para", "dept_office,dept_tech,dept_finance");
        assertEquals("总公司", tree.get(0).get("text").asText());
        assertEquals("总经理办公室 技术部 财务部 ", names(tree.get(0).get("children"), "text"));
        // Opening dept_tech answers its user first, then its two sub-departments.
        assertEquals("李四 研发一组 研发二组 ", names(lisi.postJson(FIRST + "dept", "nodeType", "dept", "id", "dept_tech", "para", ""), "text"));
        // The live search answers text that holds quoted user ids, checked by substring; the
        // matching id must appear and the starter's must not.
        String found = lisi.get(FIRST + "liveSearcher", "searchInfo", "赵", "searchType", "dept", "para", "dept_tech",
                "branchNo", "0", "secretLevel", "", "filterUser", "");
        assertTrue(found.contains("'zhaoliu'") && !found.contains("'wangwu'"), found);
    }

    @Test
    void secretLevelKeepsOnlyUsersWhoMayHandleTheDocument() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        // wangwu and zhaoliu hold level 2, lisi 3, sunqi 3
        assertEquals("王五 赵六 ", names(lisi.postJson(FIRST + "dept", "nodeType", "dept", "id", "dept_dev1", "para", "", "secretLevel", "2"), "text"));
        // At level 3 the same department answers an empty array, so a user is kept only when the
        // level asked is at or below the user's own; the role queries show the same at levels 3
        // and 4.
        assertEquals(0, lisi.postJson(FIRST + "dept", "nodeType", "dept", "id", "dept_dev1", "para", "", "secretLevel", "3").size());
        assertEquals("李四 孙七 ", names(lisi.postJson(FIRST + "role", "nodeType", "role", "id", "role_manager", "para", "",
                "secretLevel", "3", "filterUser", ""), "text"));
        assertEquals(0, lisi.postJson(FIRST + "role", "nodeType", "role", "id", "role_manager", "para", "",
                "secretLevel", "4", "filterUser", "").size());
    }

    @Test
    void aContactIsListedUntilDeletedOrNoLongerFittingAndASavedIdeaIsListed() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        // Adding a contact answers success as the text true; the contact is stored per target step
        // and process key.
        assertEquals("true", lisi.postJson(FIRST + "addCommonContact", "toActivityName", "leaderApprove", "processKey", "approve",
                "contactId", "zhangsan", "contactDeptId", "dept_office").get("success").asText());
        // Listing also filters by the step's role ids and department ids; this array is reused
        // below.
        String[] listed = {"toActivityName", "leaderApprove", "processKey", "approve", "roleIds", "role_leader", "deptIds", ""};
        assertEquals("zhangsan ", names(lisi.postJson(FIRST + "getCommonContacts", listed), "id"));
        // Delete takes the same step, key and contact id; its answer is not checked, only that the
        // list is now empty.
        lisi.post(FIRST + "delCommonContact", "toActivityName", "leaderApprove", "processKey", "approve", "contactId", "zhangsan");
        assertEquals(0, lisi.postJson(FIRST + "getCommonContacts", listed).size());
        lisi.post(FIRST + "addCommonContact", "toActivityName", "leaderApprove", "processKey", "approve", "contactId", "zhangsan",
                "contactDeptId", "dept_office");
        // The contact is added again, then asked for with a role it does not fit, and is not
        // listed.
        assertEquals(0, lisi.postJson(FIRST + "getCommonContacts", "toActivityName", "leaderApprove", "processKey", "approve",
                "roleIds", "role_manager", "deptIds", "").size());
        // After that non-matching query, the original filter also answers empty; the test expects
        // the contact to be gone.
        assertEquals(0, lisi.postJson(FIRST + "getCommonContacts", listed).size());
        // An unknown contact id is refused with success false.
        assertEquals("false", lisi.postJson(FIRST + "addCommonContact", "toActivityName", "leaderApprove", "processKey", "approve",
                "contactId", "nobody", "contactDeptId", "dept_office").get("success").asText());
        // The saved idea is read back by substring from the person's idea list.
        lisi.post(FIRST + "savePersonCommonIdear", "idears", "同意，请尽快办理");
        assertTrue(lisi.getJson(FIRST + "getPersonCommonIdear").toString().contains("同意，请尽快办理"));
    }

    @Test
    void secondSelectorWritesTheTabsAndTreesAndItsRoutesAnswer() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        String page = lisi.get(SECOND + "main", atApproval(lisi, "J16 select"));
        assertEquals(200, lisi.status);
        // The page must carry the two tab anchors, the ztree script, and a root dept URL whose
        // para is JSON array text, URL-encoded.
        assertTrue(page.contains("href='#orgDept_Tab'") && page.contains("href='#role_Tab'") && page.contains("jquery.ztree"), page);
        assertTrue(page.contains("bpmSelectUserAction2/dept?nodeType=root&id=&para=%5B%22dept_office%22"), page);
        JsonNode users = lisi.postJson(SECOND + "dept", "nodeType", "dept", "id", "dept_dev1", "para", "");
        // dept_dev1 answers the ids of its two users in this order.
        assertEquals("wangwu zhaoliu ", names(users, "id"));
        // searchCondition is a JSON array of id and type pairs limiting the search to dept_tech;
        // the content ZHAO must find zhaoliu, while lisi, listed under dept_tech above, must not
        // appear.
        String found = lisi.get(SECOND + "getSearchUsersJSONData", "searchType", "orgDept", "searchContent", "ZHAO",
                "secretLevel", "", "searchCondition", "[{\"id\":\"dept_tech\",\"type\":\"dept\"}]");
        assertTrue(found.contains("'zhaoliu'") && !found.contains("'lisi'"), found);
        // filterUser takes lisi out of the position's users, leaving one; position answers use a
        // name field where department nodes use text.
        assertEquals("孙七 ", names(lisi.postJson(SECOND + "position", "nodeType", "position", "id", "pos_manager", "para", "",
                "secretLevel", "", "formId", "", "filterUser", "lisi", "checked", "false"), "name"));
    }

    @Test
    void secondSelectorAnswersTheStepAsJsonAndOpensTheDefaultTreeForAStepWithoutCandidates() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        String[] params = atApproval(lisi, "J16 no candidates");
        // With the parameters unchanged, getCurrentTaskJSONData answers an object that holds
        // nextTask.
        assertTrue(lisi.getJson(SECOND + "getCurrentTaskJSONData", params).has("nextTask"), lisi.body);
        // Index 9 holds the targetActivityName value and 15 the type, so the request now targets
        // end with the type doadduser.
        params[9] = "end";
        params[15] = "doadduser";
        String page = lisi.get(SECOND + "main", params);
        // The page must still open, showing the department tab.
        assertEquals(200, lisi.status, page);
        assertTrue(page.contains("id='orgDept_Tab'"), page);
        // With an empty para array and deptTreeHideOrg set to yes, the root answers an empty
        // array.
        assertEquals(0, lisi.postJson(SECOND + "dept", "nodeType", "root", "id", "", "para", "[]", "deptTreeHideOrg", "yes").size());
    }

    /** An org's search reaches the users of orgs two levels below it (org2 moved under a new org of org1 meanwhile). */
    @Test
    void anOrgSearchReachesEveryLevelBelowTheOrg() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        // Connects straight to the application's database, with the URL taken from it.jdbc.url, to
        // reshape the tree: a new org under org1, with org2 moved beneath it, two levels below
        // org1.
        try (Connection c = DriverManager.getConnection(System.getProperty("it.jdbc.url"), "sa", "");
             Statement s = c.createStatement()) {
            s.executeUpdate("insert into sys_org (id, org_name, parent_org_id, order_by) values ('org_mid', 'mid', 'org1', 3)");
            s.executeUpdate("update sys_org set parent_org_id = 'org_mid' where id = 'org2'");
            try {
                // The search limited to org1 must still reach a user of org2 through the extra
                // level.
                String found = lisi.get(SECOND + "getSearchUsersJSONData", "searchType", "orgDept", "searchContent", "吴",
                        "secretLevel", "", "searchCondition", "[{\"id\":\"org1\",\"type\":\"org\"}]");
                assertTrue(found.contains("'wujiu'"), found);
            } finally {
                s.executeUpdate("update sys_org set parent_org_id = 'org1' where id = 'org2'");
                s.executeUpdate("delete from sys_org where id = 'org_mid'");
            }
        }
    }

    @Test
    void aStepTheEngineDoesNotKnowIsRefused() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        // Unknown ids make the handler fail with status 500 and a message that names the task id
        // none.
        lisi.get(SECOND + "getCurrentTaskJSONData", "procinstDbid", "0", "executionId", "none", "taskId", "none",
                "outcome", "agree", "targetActivityName", "", "type", "dosubmit");
        assertEquals(500, lisi.status);
        assertTrue(lisi.body.contains("no task none"), lisi.body);
    }
}
