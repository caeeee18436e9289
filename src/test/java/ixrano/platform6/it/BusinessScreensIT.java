package ixrano.platform6.it;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Business screens (J20 to J26) through the handlers and the engine stand-in; titles are unique per run. */
class BusinessScreensIT {
    /**
     * Base paths of the handler groups; each request appends an action name to one of them.
     */
    private static final String OPERATE = "/platform/bpm/clientbpmoperateaction/";
    private static final String TODO = "/platform/bpm/todo/portal/";
    private static final String BATCH = "/platform/bpm/batchhandle/";
    private static final String RELATED = "/platform/bpm/business/related/";
    /**
     * Computed once when the class loads, as System.nanoTime in base 36 (35 would print as "z"),
     * so all tests in one run share the prefix while separate runs differ.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);

    /** Starts "approve-1" as the session's user; answers {processInstanceId, taskId, executionId} of the draft. */
    private static JsonNode start(WebSession session, String title) throws Exception {
        // The form data goes as a JSON string holding only the prefixed title; only
        // processInstanceId is read from the answer.
        String id = session.postJson(OPERATE + "dostart", "processDefId", "approve-1", "formCode", "docApprove",
                "jsonString", "{\"title\":\"" + t(title) + "\"}").get("processInstanceId").asText();
        JsonNode rows = session.getJson(TODO + "querywaittodo", "taskType", "0", "rows", "100").get("rows");
        for (JsonNode row : rows) {
            if (id.equals(row.get("processInstanceId").asText())) {
                return row;
            }
        }
        throw new AssertionError("no draft of " + id + " in " + rows);
    }

    /** The title made unique to this run. */
    private static String t(String title) {
        return RUN + " " + title;
    }

    /**
     * Joins one field of two rows with a comma, for example instance ids "p1" and "p2" give
     * "p1,p2", the list form the batch handlers take.
     */
    private static String ids(JsonNode a, JsonNode b, String key) {
        return a.get(key).asText() + "," + b.get(key).asText();
    }

    /** Waits for the user's batch to end; answers [total, succeeded, failed]. */
    private static JsonNode batchResult(WebSession session) throws Exception {
        // Up to 100 polls 100 ms apart, about ten seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            JsonNode r = session.getJson(BATCH + "getBatchHandleInfo").get("result");
            // The result is absent until a batch has been recorded; the batch has ended once total
            // equals succeeded plus failed, for example [3,2,1] since 3 = 2 + 1.
            if (r != null && r.get(0).asInt() == r.get(1).asInt() + r.get(2).asInt()) {
                return r;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the batch did not end");
    }

    /**
     * Paths are relative to /platform/bpm/.
     */
    private static JsonNode search(WebSession session, String path, String... params) throws Exception {
        return session.getJson("/platform/bpm/" + path, params);
    }

    @Test
    void todoPagesListTheDraftAndTheAttentionPageTheFollowedTask() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        JsonNode draft = start(wangwu, "J20 todo");
        assertTrue(wangwu.get(TODO + "waittodo", "pageSize", "100").contains(t("J20 todo")), wangwu.body);
        // The draft is the user's own task, so it counts once under type "0" and not at all under
        // the reader type "1".
        assertEquals(1, wangwu.getJson(TODO + "querywaittodo", "taskType", "0", "keyWord", "{\"taskTitle\":\"" + t("J20 todo") + "\"}").get("records").asInt());
        assertEquals(0, wangwu.getJson(TODO + "querywaittodo", "taskType", "1", "keyWord", "{\"taskTitle\":\"" + t("J20 todo") + "\"}").get("records").asInt());
        // The task id is sent as dbid to mark the draft as followed, which puts it on the
        // attention page.
        wangwu.post(OPERATE + "setFocusedTask", "dbid", draft.get("taskId").asText(), "processInstanceId", draft.get("processInstanceId").asText());
        assertTrue(wangwu.get("/platform/bpm/attention/portal/attention", "pageSize", "100").contains(t("J20 todo")), wangwu.body);
    }

    @Test
    void batchHandleSubmitsEachDraftAndCountsTheUnknownTaskAsFailed() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        JsonNode a = start(wangwu, "J21 batch a");
        JsonNode b = start(wangwu, "J21 batch b");
        // A third entry of "0" is appended to each of the three position-matched lists, so it
        // names no existing task and is expected to fail while the two drafts succeed.
        wangwu.post(BATCH + "doBatchHandle", "entryIds", ids(a, b, "processInstanceId") + ",0",
                "executionIds", ids(a, b, "executionId") + ",0", "taskIds", ids(a, b, "taskId") + ",0");
        // Three entries in total, the two drafts submitted and the unknown one failed.
        assertEquals("[3,2,1]", batchResult(wangwu).toString());
        // After submission both drafts wait on the next step's holder, who must see both; the
        // filter "J21 batch" matches the titles ending in a and b.
        JsonNode lisis = WebSession.signIn("lisi").getJson(TODO + "querywaittodo", "taskType", "0", "keyWord", "{\"taskTitle\":\"" + t("J21 batch") + "\"}");
        assertEquals(2, lisis.get("records").asInt(), lisis.toString());
    }

    @Test
    void batchReadLeavesTheReadersListEmpty() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        for (String title : new String[] {"J21 read a", "J21 read b"}) {
            JsonNode draft = start(wangwu, title);
            // Sends each draft to another user as a reader at the draft step; userJson maps the
            // target activity to the selected users with their departments.
            wangwu.post(OPERATE + "dotaskreader", "processInstanceId", draft.get("processInstanceId").asText(), "executionId",
                    draft.get("executionId").asText(), "activityName", "draft", "userJson",
                    "{\"users\":[{\"targetActivityName\":\"draft\",\"selectedUsers\":[{\"userId\":\"zhaoliu\",\"userName\":\"zhaoliu\",\"deptId\":\"dept_dev2\",\"deptName\":\"dept_dev2\"}]}]}");
        }
        WebSession zhaoliu = WebSession.signIn("zhaoliu");
        String filter = "{\"taskTitle\":\"" + t("J21 read") + "\"}";
        // Exactly the two drafts must appear as reader tasks, since the filter prefix matches both
        // titles.
        JsonNode rows = zhaoliu.getJson(TODO + "querywaittodo", "taskType", "1", "keyWord", filter).get("rows");
        assertEquals(2, rows.size(), rows.toString());
        // Batch read needs only instance and task ids, taken from the two reader rows.
        zhaoliu.post(BATCH + "doBatchRead", "entryIds", ids(rows.get(0), rows.get(1), "processInstanceId"), "taskIds", ids(rows.get(0), rows.get(1), "taskId"));
        assertEquals("[2,2,0]", batchResult(zhaoliu).toString());
        // Once read, the reader tasks no longer appear under type "1".
        assertEquals(0, zhaoliu.getJson(TODO + "querywaittodo", "taskType", "1", "keyWord", filter).get("records").asInt());
    }

    @Test
    void relatedAndSubProcessesAreSavedListedAndDeleted() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String a = start(wangwu, "J22 parent").get("processInstanceId").asText();
        String b = start(wangwu, "J22 sub").get("processInstanceId").asText();
        // The first link between the two instances answers success.
        assertEquals("success", wangwu.getJson(RELATED + "relatedSaveData", "dbid1", a, "dbid2", b).get("flag").asText());
        // Saving the same pair again answers exist instead of adding a second link.
        assertEquals("exist", wangwu.getJson(RELATED + "relatedSaveData", "dbid1", a, "dbid2", b).get("flag").asText());
        JsonNode related = wangwu.getJson(RELATED + "relatedData", "pid", a).get("rows");
        assertEquals(t("J22 sub"), related.get(0).get("title").asText());
        // The relation search answers the linked instance as its first result.
        assertEquals(b, search(wangwu, "bpmdomain/getRelationProcessses", "procInstId", a).get("result").get(0).get("id").asText());
        // Deletion takes a JSON array of link dbIds in the request body, not a parameter.
        wangwu.postBody(RELATED + "relatedDelData", "[\"" + related.get(0).get("dbId").asText() + "\"]");
        assertEquals(0, wangwu.getJson(RELATED + "relatedData", "pid", a).get("rows").size());

        // Linking an instance to itself answers same.
        assertEquals("same", wangwu.getJson(RELATED + "subProcessSaveData", "dbid1", b, "dbid2", b).get("flag").asText());
        // This pair is linked as parent and sub-process; the reversed pair on the next line then
        // answers parentOrSub because the two are already linked.
        assertEquals("success", wangwu.getJson(RELATED + "subProcessSaveData", "dbid1", b, "dbid2", a).get("flag").asText());
        assertEquals("parentOrSub", wangwu.getJson(RELATED + "subProcessSaveData", "dbid1", a, "dbid2", b).get("flag").asText());
        // The lookup answers exist while the link stands and success once subDelData has removed
        // it.
        assertEquals("exist", wangwu.getJson(RELATED + "findSubProcessById", "data", b).get("flag").asText());
        // The tree for the second instance holds the first one at index 1 and an entry flagged "Y"
        // in fontCss at index 2.
        JsonNode tree = search(wangwu, "bpmdomain/getParentAndSubProcessses", "procInstId", b).get("result");
        assertEquals(a, tree.get(1).get("id").asText(), tree.toString());
        assertEquals("Y", tree.get(2).get("fontCss").asText(), tree.toString());
        assertEquals("success", wangwu.getJson(RELATED + "subDelData", "id", b).get("flag").asText());
        assertEquals("success", wangwu.getJson(RELATED + "findSubProcessById", "data", b).get("flag").asText());
    }

    @Test
    void reportsCountTodaysTasksAndFinishedProcesses() throws Exception {
        WebSession sunqi = WebSession.signIn("sunqi");
        // Counts are read before and after so the check holds whatever tasks earlier runs left for
        // today.
        JsonNode before = search(sunqi, "report/getTaskCountByDay", "days", "3");
        JsonNode draft = start(sunqi, "J23 report");
        // Ending the draft counts as a completed task in the report.
        sunqi.post(OPERATE + "doend", "executionId", draft.get("executionId").asText());
        JsonNode after = search(sunqi, "report/getTaskCountByDay", "days", "3");
        // Formatted in the test machine's default time zone, the same form the report uses for its
        // day labels.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The days field is JSON array text; its last element must be today, quoted.
        assertTrue(after.get("days").asText().endsWith("\"" + today + "\"]"), after.toString());
        // The last count belongs to today, so the one ended draft raises it by exactly one.
        assertEquals(lastCount(before, "completeTaskCount") + 1, lastCount(after, "completeTaskCount"));
        assertTrue(search(sunqi, "report/getFinishedProcessCountByDay").get("procDefName").asText().contains("Document approval"));
        // Asking for zero days answers an empty list.
        assertEquals("[]", search(sunqi, "report/getTaskCountByDay", "days", "0").get("days").asText());
    }

    /** Reports asked at the same time each list their own days, one after the other. */
    @Test
    void reportsAskedTogetherListConsecutiveDays() throws Exception {
        // Threads add to this list together, so it is synchronized; failures are gathered here
        // because an exception inside a thread would not fail the test.
        List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        List<Thread> threads = new ArrayList<Thread>();
        // Eight threads, each with its own session, ask ten times for a 300-day report so the
        // requests overlap on the server.
        for (int i = 0; i < 8; i++) {
            threads.add(new Thread(() -> {
                try {
                    WebSession sunqi = WebSession.signIn("sunqi");
                    for (int n = 0; n < 10; n++) {
                        String days = search(sunqi, "report/getTaskCountByDay", "days", "300").get("days").asText();
                        // Strips brackets and quotes, then splits on commas into bare ISO dates
                        // that LocalDate.parse reads.
                        String[] d = days.replaceAll("[\\[\\]\"]", "").split(",");
                        for (int k = 1; k < d.length; k++) {
                            // Each day must be exactly one day after the one before, so a
                            // repeated, skipped or out-of-order day is recorded.
                            if (!LocalDate.parse(d[k - 1]).plusDays(1).equals(LocalDate.parse(d[k]))) {
                                wrong.add(d[k - 1] + " " + d[k]);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in a thread, including sign-in, is recorded as text instead of
                    // being lost.
                    wrong.add(e.toString());
                }
            }));
        }
        // All threads are started before any join so their requests run at the same time.
        threads.forEach(Thread::start);
        for (Thread thread : threads) {
            thread.join();
        }
        // Comparing the text of the list shows every recorded mismatch in the failure message.
        assertEquals("[]", wrong.toString());
    }

    private static int lastCount(JsonNode report, String key) {
        // Strips brackets, splits on commas and takes the last count, for example "[0,4,5]" gives
        // 5. An empty list "[]" leaves one empty string and parseInt throws.
        String[] counts = report.get(key).asText().replaceAll("[\\[\\]]", "").split(",");
        return Integer.parseInt(counts[counts.length - 1]);
    }

    @Test
    void processSearchesFilterByTitleAndStateAndPage() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        // The first draft stays active while the second is ended below, so the state filters have
        // one of each.
        start(wangwu, "J24 process a");
        JsonNode b = start(wangwu, "J24 process b");
        wangwu.post(OPERATE + "doend", "executionId", b.get("executionId").asText());
        // One row per page: two matches are found, and the one row of the first page is the ended
        // draft.
        JsonNode both = search(wangwu, "process/searchHistProcessByPage", "type", "1", "page", "1", "rows", "1", "keyWord", "{\"title\":\"" + t("J24 process") + "\"}");
        assertEquals(2, both.get("records").asInt());
        // Two matches at one row per page, so total is also 2.
        assertEquals(2, both.get("total").asInt());
        assertEquals("ended", both.get("rows").get(0).get("state").asText());
        // The full title of the first draft matches only that one, still active.
        JsonNode one = search(wangwu, "process/searchHistProcessByPage", "type", "1", "page", "1", "rows", "10", "keyWord", "{\"title\":\"" + t("J24 process a") + "\"}");
        assertEquals("active", one.get("rows").get(0).get("state").asText());
        assertEquals(1, one.get("records").asInt());
        // Adding state "ended" to the title filter leaves only the ended draft, shown with its
        // starter's display name.
        JsonNode managed = search(wangwu, "process/searchManageHistProcessByPage", "page", "1", "rows", "10", "keyWord", "{\"title\":\"" + t("J24 process") + "\",\"state\":\"ended\"}");
        assertEquals("王五", managed.get("rows").get(0).get("userName").asText(), managed.toString());
        assertEquals(1, managed.get("records").asInt());
        // This user's manage search answers no rows key at all.
        assertFalse(search(WebSession.signIn("wujiu"), "process/searchManageHistProcessByPage", "page", "1", "rows", "10").has("rows"));
        assertTrue(search(wangwu, "process/initHistProcessByPage").get("doneCount").asInt() >= 1);
        // Only checks that the management page renders a heading.
        assertTrue(wangwu.get("/platform/bpm/process/myProcessManage").contains("<h1>"));
    }

    @Test
    void myProcessSearchListsOnlyTheUsersOwnProcesses() throws Exception {
        // Started by a different user than the one searching next.
        start(WebSession.signIn("zhaoliu"), "J24 not mine");
        JsonNode found = search(WebSession.signIn("wangwu"), "process/searchHistProcessByPage", "page", "1", "rows", "10",
                "keyWord", "{\"title\":\"" + t("J24 not mine") + "\"}");
        // The search lists only the signed-in user's processes, so another user's draft gives no
        // records and no pageParameter.
        assertEquals(0, found.get("records").asInt(), found.toString());
        assertFalse(found.has("pageParameter"), found.toString());
    }

    @Test
    void taskSearchesListTheUsersAndTheFollowedTasks() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        JsonNode draft = start(wangwu, "J25 task");
        String title = "{\"taskTitle\":\"" + t("J25 task") + "\"}";
        // taskFinished "0" lists open tasks, and the draft's task is the first row.
        JsonNode mine = search(wangwu, "task/searchHistTaskByPage", "page", "1", "rows", "10", "taskFinished", "0", "keyWord", title);
        assertEquals(draft.get("taskId").asText(), mine.get("rows").get(0).get("taskId").asText());
        assertEquals(0, search(wangwu, "task/searchHistTaskByPage", "page", "1", "rows", "10", "taskFinished", "1", "keyWord", title).get("records").asInt());
        // Nothing is followed before setFocusedTask, and exactly the draft afterwards.
        assertEquals(0, search(wangwu, "task/searchFocusedTaskByPage", "page", "1", "rows", "10", "keyWord", title).get("records").asInt());
        wangwu.post(OPERATE + "setFocusedTask", "dbid", draft.get("taskId").asText(), "processInstanceId", draft.get("processInstanceId").asText());
        assertEquals(1, search(wangwu, "task/searchFocusedTaskByPage", "page", "1", "rows", "10", "keyWord", title).get("records").asInt());
        // The taskPage search filters by the column-style key task_title_ and answers
        // assignee_name instead of the task search's fields.
        JsonNode followed = search(wangwu, "taskPage/searchFocusedTaskByPage", "page", "1", "rows", "10", "keyWord", "{\"task_title_\":\"" + t("J25 task") + "\"}");
        assertEquals("王五", followed.get("rows").get(0).get("assignee_name").asText(), followed.toString());
        assertTrue(wangwu.get("/platform/bpm/task/bpmTaskManage").contains("<h1>") && wangwu.get("/platform/bpm/taskPage/bpmTaskPage").contains("<h1>"));
    }

    @Test
    void expressionPageAndTree() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        // The page echoes the value parameter; the body is shown on failure.
        assertTrue(wangwu.get("/platform/bpm/business/expr", "value", "${starter}").contains("${starter}"), wangwu.body);
        // The id "root" answers the top groups; a group's id answers its expressions, which are
        // leaves.
        JsonNode groups = wangwu.postJson("/platform/bpm/business/getExprTreeJsonData", "id", "root");
        JsonNode leaves = wangwu.postJson("/platform/bpm/business/getExprTreeJsonData", "id", groups.get(0).get("id").asText());
        assertFalse(leaves.get(0).get("isParent").asBoolean(), leaves.toString());
    }
}
