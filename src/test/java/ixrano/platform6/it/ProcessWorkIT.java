package ixrano.platform6.it;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Process work (J1 to J12) through the handlers and the engine stand-in. The "approve" definition:
 * draft (the starter) -> deptApprove (lisi) -> needLeader decision -> leaderApprove (zhangsan) -> end.
 */
class ProcessWorkIT {
    /**
     * Queries such as lists, tracks, rights and diagrams go under DISPLAY; starting, submitting,
     * suspending and the other operations on an instance go under OPERATE.
     */
    private static final String DISPLAY = "/platform/bpm/clientbpmdisplayaction/";
    private static final String OPERATE = "/platform/bpm/clientbpmoperateaction/";

    /** Starts "approve" as the session's user and answers the instance id. */
    private static String start(WebSession session, String title) throws Exception {
        // The definition id and form code are fixed to the approve definition, and the title is
        // the only document field placed inside jsonString.
        JsonNode started = session.postJson(OPERATE + "dostart", "processDefId", "approve-1", "formCode", "docApprove",
                "jsonString", "{\"title\":\"" + title + "\"}");
        // A taskUrl holding taskId= shows that a first task was created; on failure the whole
        // answer becomes the assertion message.
        assertTrue(started.get("taskUrl").asText().contains("taskId="), started.toString());
        return started.get("processInstanceId").asText();
    }

    /** The todo row of the instance in the user's list, or null. */
    static JsonNode todo(WebSession session, String userId, String instanceId) throws Exception {
        return row(session.getJson(DISPLAY + "gettodo", "userId", userId), instanceId);
    }

    /**
     * Scans the page's rows array and compares processInstanceId as text; the first match wins,
     * and null means absent, which tests use to show a task has left a list. A page without a rows
     * field makes the loop throw a NullPointerException.
     */
    private static JsonNode row(JsonNode page, String instanceId) {
        for (JsonNode row : page.get("rows")) {
            if (instanceId.equals(row.get("processInstanceId").asText())) {
                return row;
            }
        }
        return null;
    }

    /** The user selector's answer: the idea and one user, with department, chosen for the step. */
    private static String users(String idea, String step, String userId, String deptId) {
        // Built by string concatenation: one users entry for the step, holding one selected user
        // whose name fields repeat the id and department id. For example users("ok",
        // "deptApprove", "u1", "d1") gives
        // {"idea":"ok","users":[{"targetActivityName":"deptApprove","selectedUsers":[{"userId":"u1","userName":"u1","deptId":"d1","deptName":"d1"}]}]}.
        // Values are not escaped, so they must hold no quotes.
        return "{\"idea\":\"" + idea + "\",\"users\":[{\"targetActivityName\":\"" + step
                + "\",\"selectedUsers\":[{\"userId\":\"" + userId + "\",\"userName\":\"" + userId
                + "\",\"deptId\":\"" + deptId + "\",\"deptName\":\"" + deptId + "\"}]}]}";
    }

    /** Starts as wangwu and submits the draft to lisi; answers the instance id. */
    static String startAndSubmit(WebSession wangwu, String title) throws Exception {
        String instanceId = start(wangwu, title);
        // The draft row must exist; if start left nothing in the starter's list, draft is null and
        // the next call throws.
        JsonNode draft = todo(wangwu, "wangwu", instanceId);
        // Outcome submit routes the draft to deptApprove, with the receiver and department taken
        // from the selector payload.
        JsonNode submitted = wangwu.postJson(OPERATE + "dosubmit", "instanceId", instanceId, "taskId",
                draft.get("taskId").asText(), "outcome", "submit", "userJson", users("please approve", "deptApprove", "lisi", "dept_tech"));
        // A successful submit answers without an error field; the full answer is the failure
        // message.
        assertNull(submitted.get("error"), submitted.toString());
        return instanceId;
    }

    @Test
    void startGivesAnInstanceAndADraftInTheStartersTodoList() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = start(wangwu, "J3 start");
        JsonNode draft = todo(wangwu, "wangwu", instanceId);
        assertEquals("draft", draft.get("activityName").asText());
        assertEquals("J3 start", draft.get("taskTitle").asText());
        // gettodonew answers a page rather than JSON, so only its status and the presence of the
        // title are checked.
        String page = wangwu.get(DISPLAY + "gettodonew", "userId", "wangwu");
        assertEquals(200, wangwu.status);
        assertTrue(page.contains("J3 start"), page);
        // The definition must be found by the form code it was started with.
        JsonNode processes = wangwu.getJson(DISPLAY + "getprocessbyformcode", "formCode", "docApprove");
        assertTrue(processes.toString().contains("approve-1"), processes.toString());
    }

    @Test
    void submitMovesTheTaskToTheChosenUserAndIntoTheSendersFinishedList() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = startAndSubmit(wangwu, "J7 submit");
        // After submit the draft has left the sender's list, and the deptApprove task shows in the
        // receiver's list, read through the receiver's own session.
        assertNull(todo(wangwu, "wangwu", instanceId));
        assertEquals("deptApprove", todo(WebSession.signIn("lisi"), "lisi", instanceId).get("activityName").asText());
        // The finished list, asked for with taskFinished set to 1, must hold the instance just
        // submitted.
        JsonNode finished = wangwu.getJson(DISPLAY + "getfinishtodo", "userId", "wangwu", "taskFinished", "1");
        assertNotNull(row(finished, instanceId), finished.toString());
    }

    @Test
    void aUserAskingForAnotherUsersTasksGetsOnlyTheirOwn() throws Exception {
        String instanceId = start(WebSession.signIn("wangwu"), "J1 own list");
        WebSession lisi = WebSession.signIn("lisi");
        // The receiver's session asks for the starter's list by userId; the answer must not hold
        // the starter's new draft.
        assertNull(todo(lisi, "wangwu", instanceId));
        // The same rule is checked on the raw text of a second list handler, using the unique
        // title.
        assertFalse(lisi.get(DISPLAY + "getAllTaskByUserId", "userId", "wangwu").contains("J1 own list"), lisi.body);
    }

    @Test
    void taskRowsCarryTheTaskAndKeepItsChineseTitle() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        start(wangwu, "J1 采购");
        // The raw text is checked, not parsed JSON, so the Chinese title must arrive as UTF-8
        // characters rather than escapes and be followed directly by the taskType field.
        String rows = wangwu.get(DISPLAY + "getAllTaskByUserIdForMyWorkerEvent", "userId", "wangwu");
        assertTrue(rows.contains("\"taskTitle\":\"J1 采购\",\"taskType\""), rows);
        // The assignee's display name must likewise arrive unescaped.
        assertTrue(rows.contains("\"assigneeName\":\"王五\""), rows);
    }

    @Test
    void submitWithoutTaskIdAnswersTheHandlersError() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        // Only instanceId is posted; the handler's own validation text for the missing taskId
        // comes back in the error field.
        JsonNode answer = wangwu.postJson(OPERATE + "dosubmit", "instanceId", "1");
        assertEquals("参数[taskId]不允许空", answer.get("error").asText());
        // With no parameters, validateDestActivity answers plain text, and its status stays 200
        // rather than an error status.
        assertEquals("no execution id given", wangwu.post(OPERATE + "validateDestActivity"));
        assertEquals(200, wangwu.status);
    }

    @Test
    void trackShowsBothStepsAndTheSendersIdea() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = startAndSubmit(wangwu, "J4 track");
        // Tracks are paged; a total of 2 counts the draft step and the deptApprove step created by
        // the submit.
        JsonNode tracks = wangwu.getJson(DISPLAY + "getcharactertrack", "processInstanceId", instanceId, "page", "1", "rows", "10");
        assertEquals(2, tracks.get("total").asInt(), tracks.toString());
        // The idea sent with the submit is stored alongside the track.
        assertTrue(tracks.toString().contains("please approve") && tracks.toString().contains("deptApprove"), tracks.toString());
        // The answer is read afterwards through json(), which parses the body this post left in
        // the session.
        wangwu.post(DISPLAY + "getProcessXml", "processInstanceId", instanceId);
        JsonNode diagram = wangwu.json();
        assertTrue(diagram.get("processXml").asText().contains("deptApprove"), diagram.toString());
        // Both the process XML and userInfo must mention the step reached.
        assertTrue(diagram.get("userInfo").toString().contains("deptApprove"), diagram.toString());
    }

    @Test
    void theReceiverMaySubmitTheTaskHeHolds() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = startAndSubmit(wangwu, "J5 open");
        WebSession lisi = WebSession.signIn("lisi");
        JsonNode task = todo(lisi, "lisi", instanceId);
        JsonNode rights = lisi.getJson(DISPLAY + "getoperateright", "processInstanceId", instanceId,
                "executionId", task.get("executionId").asText(), "taskId", task.get("taskId").asText());
        // The answer must offer the submit operation, and bpmContent carries the document fields
        // saved at start.
        assertTrue(rights.toString().contains("dosubmit"), rights.toString());
        assertEquals("J5 open", rights.get("bpmContent").get("title").asText(), rights.toString());
    }

    @Test
    void instanceListsShowTheStartedInstance() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = start(wangwu, "J6 list");
        // A page of 50 rows is expected to be large enough to include this instance among those
        // that other tests start.
        JsonNode page = wangwu.getJson(DISPLAY + "getProcessInstanceListByPage", "page", "1", "rows", "50");
        assertTrue(page.toString().contains("J6 list"), page.toString());
        assertTrue(page.toString().contains(instanceId), page.toString());
    }

    @Test
    void backToPreviousReturnsTheTaskToTheSender() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = startAndSubmit(wangwu, "J8 back");
        WebSession lisi = WebSession.signIn("lisi");
        JsonNode task = todo(lisi, "lisi", instanceId);
        // The instance id travels as procinstDbid, and the idea is the only userJson field sent.
        JsonNode back = lisi.postJson(OPERATE + "dobacktoprev", "executionId", task.get("executionId").asText(),
                "procinstDbid", instanceId, "userJson", "{\"idea\":\"needs a quote\"}");
        assertNull(back.get("error"), back.toString());
        // The task leaves the receiver and the instance returns to the draft step in the sender's
        // list.
        assertNull(todo(lisi, "lisi", instanceId));
        assertEquals("draft", todo(wangwu, "wangwu", instanceId).get("activityName").asText());
    }

    @Test
    void suspendResumeAndEndSteerTheInstance() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = start(wangwu, "J9 steer");
        // The draft row is read before suspending because its task and execution ids are needed
        // later.
        JsonNode draft = todo(wangwu, "wangwu", instanceId);
        assertFalse(wangwu.postJson(OPERATE + "dosuspend", "processInstanceId", instanceId).has("error"));
        // While the instance is suspended, a submit must answer an error field, even with an empty
        // userJson.
        JsonNode refused = wangwu.postJson(OPERATE + "dosubmit", "instanceId", instanceId, "taskId",
                draft.get("taskId").asText(), "outcome", "submit", "userJson", "{}");
        assertTrue(refused.has("error"), refused.toString());
        // Resume works by instance id and end by execution id; after the end, the draft is gone
        // from the starter's list.
        assertFalse(wangwu.postJson(OPERATE + "doresume", "processInstanceId", instanceId).has("error"));
        assertFalse(wangwu.postJson(OPERATE + "doend", "executionId", draft.get("executionId").asText()).has("error"));
        assertNull(todo(wangwu, "wangwu", instanceId));
    }

    @Test
    void transmitGivesAnotherUserTheTaskToRead() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = start(wangwu, "J10 transmit");
        JsonNode draft = todo(wangwu, "wangwu", instanceId);
        JsonNode sent = wangwu.postJson(OPERATE + "dotransmit", "procinstDbid", instanceId, "executionId",
                draft.get("executionId").asText(), "userJson", users("for your information", "draft", "zhaoliu", "dept_dev2"));
        assertNull(sent.get("error"), sent.toString());
        assertNotNull(todo(WebSession.signIn("zhaoliu"), "zhaoliu", instanceId));
    }

    @Test
    void aWrittenIdeaIsListedForTheInstance() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = start(wangwu, "J11 idea");
        JsonNode draft = todo(wangwu, "wangwu", instanceId);
        // The idea is written against the draft task, then listed by instance and by the step code
        // draft.
        JsonNode written = wangwu.postJson(OPERATE + "dowriteidea", "procinstDbid", instanceId, "taskId",
                draft.get("taskId").asText(), "userJson", "{\"idea\":\"looks fine\"}");
        assertNull(written.get("error"), written.toString());
        JsonNode ideas = wangwu.getJson("/platform/bpm/ideaaction/getIdeaList", "processInstanceId", instanceId, "code", "draft");
        assertTrue(ideas.toString().contains("looks fine"), ideas.toString());
    }

    @Test
    void aFollowedTaskIsListedUntilTheMarkIsCancelled() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = start(wangwu, "J12 follow");
        // Following is set and cancelled by the task id, passed as dbid; each call answers a
        // boolean in mes, and the followed list is checked after each.
        String taskId = todo(wangwu, "wangwu", instanceId).get("taskId").asText();
        assertTrue(wangwu.postJson(OPERATE + "setFocusedTask", "dbid", taskId, "processInstanceId", instanceId).get("mes").asBoolean());
        assertNotNull(row(wangwu.getJson(DISPLAY + "getFocusedTask", "userId", "wangwu"), instanceId));
        assertTrue(wangwu.postJson(OPERATE + "cancelFocusedTask", "dbid", taskId).get("mes").asBoolean());
        assertNull(row(wangwu.getJson(DISPLAY + "getFocusedTask", "userId", "wangwu"), instanceId));
    }
}
