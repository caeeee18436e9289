package ixrano.platform6.it;

import com.fasterxml.jackson.databind.JsonNode;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistProcinst;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistTask;
import ixrano.platform6.bpmclient.bpm.service.impl.ClientWriteBack;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import org.junit.jupiter.api.Test;

import javax.ws.rs.core.GenericType;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Batch operations (J13) and the history write-back (J27) through the handlers, their executors and the engine
 * stand-in ("approve": draft -> deptApprove (lisi) -> ...). The executors work in the background: the tests wait for
 * what they leave in the platform database, the file that failsafe's Jetty keeps (it.jdbc.url).
 */
class BatchWorkIT {
    private static final String OPERATE = "/platform/bpm/clientbpmoperateaction/";
    /**
     * Counts messages by receiver and title. batch() uses it to notice the message sent when a
     * batch ends.
     */
    private static final String MESSAGES = "select count(*) from sys_message where recv_user = ? and title = ?";
    /**
     * Counts the history task rows of one process instance, which is how the write-back is
     * followed.
     */
    private static final String TASK_ROWS = "select count(*) from SYS_BPM_HIST_TASK where procinst_ = ?";

    private static Object query(String sql, Object... args) throws Exception {
        // A fresh connection per call, so each poll sees the rows committed since the previous
        // one.
        try (Connection c = DriverManager.getConnection(System.getProperty("it.jdbc.url"), "sa", "");
             PreparedStatement statement = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                // Gives the first column of the first row, or null when the query returns no rows.
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /** Waits until the query answers the expected value. */
    private static void await(Object expected, String sql, Object... args) throws Exception {
        Object got = query(sql, args);
        // Polls up to 100 times with 100 ms pauses, about ten seconds in all. The values are
        // compared as strings, so an expected int 3 matches a Long count of 3.
        for (int i = 0; i < 100 && !String.valueOf(expected).equals(String.valueOf(got)); i++) {
            Thread.sleep(100);
            got = query(sql, args);
        }
        // When time runs out, the failure message shows the SQL that never reached the expected
        // value.
        assertEquals(String.valueOf(expected), String.valueOf(got), sql);
    }

    /** Runs a batch handler and waits for the message its executor sends the user at the end. */
    private static JsonNode batch(WebSession session, String userId, String title, String route, String... params) throws Exception {
        // Counting before the post means an older message with the same title cannot end the wait.
        // The wait then asks for exactly one message more.
        long before = ((Number) query(MESSAGES, userId, title)).longValue();
        JsonNode answer = session.postJson(OPERATE + route, params);
        await(before + 1, MESSAGES, userId, title);
        return answer;
    }

    /** Starts one "approve" instance per form through doBatchstart as wangwu; answers the form ids. */
    private static List<String> batchStart(WebSession wangwu, int count) throws Exception {
        List<String> formIds = new ArrayList<String>();
        StringBuilder forms = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // nanoTime keeps form ids unique across tests and runs that share the database file.
            formIds.add("form-" + System.nanoTime());
            // Builds the JSON array by hand, with "[" before the first object and "," before each
            // later one. For a count of 2 this gives two objects titled "batch 0" and "batch 1",
            // and the caller appends the closing "]".
            forms.append(i == 0 ? "[" : ",").append("{\"title\":\"batch ").append(i).append("\",\"id\":\"").append(formIds.get(i)).append("\"}");
        }
        JsonNode answer = batch(wangwu, "wangwu", "流程批量启动执行完毕", "doBatchstart", "processDefId", "approve-1",
                "formCode", "docApprove", "jsonString", forms + "]");
        assertEquals("提交成功!", answer.get("flag").asText(), answer.toString());
        return formIds;
    }

    /** The user's todo rows of the forms, in the forms' order (null where the user has none). */
    private static List<JsonNode> todo(String userId, List<String> formIds) throws Exception {
        JsonNode rows = WebSession.signIn(userId).getJson("/platform/bpm/clientbpmdisplayaction/gettodo", "userId", userId).get("rows");
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (String formId : formIds) {
            JsonNode hit = null;
            for (JsonNode row : rows) {
                hit = formId.equals(row.get("formId").asText()) ? row : hit;
            }
            found.add(hit);
        }
        return found;
    }

    private static void assertSteps(String step, List<JsonNode> rows) {
        for (JsonNode row : rows) {
            assertNotNull(row, "a form has no todo row");
            assertEquals(step, row.get("activityName").asText());
        }
    }

    @Test
    void batchStartPutsEachInstanceAsDraftInTheStartersTodoList() throws Exception {
        List<JsonNode> drafts = todo("wangwu", batchStart(WebSession.signIn("wangwu"), 3));
        assertEquals(3, drafts.size());
        assertSteps("draft", drafts);
    }

    @Test
    void batchAutoSubmitMovesEachTaskOnAndBatchRetreatSendsEachBack() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        List<String> formIds = batchStart(wangwu, 2);
        // Auto submit is given the form ids joined with ";", while the retreat further down joins
        // them with ",".
        batch(wangwu, "wangwu", "流程批量提交执行完毕", "doBatchAutoSubmit", "formIds", String.join(";", formIds), "message", "ok");
        assertSteps("deptApprove", todo("lisi", formIds));
        // deptApprove has two ways on (agree, disagree): the batch cannot choose, and says so
        WebSession lisi = WebSession.signIn("lisi");
        JsonNode sync = batch(lisi, "lisi", "流程批量提交执行完毕", "doBatchAutoSubmitSync", "formIds", String.join(";", formIds), "message", "ok");
        assertNotNull(sync.get("error"), sync.toString());
        assertSteps("deptApprove", todo("lisi", formIds));
        batch(lisi, "lisi", "流程批量退回执行完毕", "doBatchRetreatBack", "formIds", String.join(",", formIds));
        List<JsonNode> drafts = todo("wangwu", formIds);
        assertSteps("draft", drafts);
        // the engine posts the rows of a retreated instance (its three tasks) to ClientWriteRest itself
        await(3, TASK_ROWS, drafts.get(0).get("processInstanceId").asText());
    }

    @Test
    void aBatchRetreatOfAFormWithoutInstanceTellsTheUserItDidNotAllSucceed() throws Exception {
        // The extra content condition counts only the message saying the retreat did not all
        // succeed, compared before and after the call.
        String failed = MESSAGES + " and content = '批量退回操作没有全部执行成功'";
        long before = ((Number) query(failed, "lisi", "流程批量退回执行完毕")).longValue();
        // This form id has no process instance, so the retreat cannot succeed for it.
        batch(WebSession.signIn("lisi"), "lisi", "流程批量退回执行完毕", "doBatchRetreatBack", "formIds", "form-none-" + System.nanoTime());
        assertEquals(before + 1, ((Number) query(failed, "lisi", "流程批量退回执行完毕")).longValue());
    }

    @Test
    void startSetUserSubmitHandsEachNewInstanceToTheUserSetForTheNextStep() throws Exception {
        String formId = "form-" + System.nanoTime();
        // taskUser maps deptApprove to a string of escaped JSON that names the selected user and
        // department, so the new instance's deptApprove task goes to that user. serviceName "main"
        // is then expected in the history process-instance row.
        JsonNode answer = WebSession.signIn("wangwu").postJson("/platform/bpm/bpmStartSetUserSubmitAction/doBatchstartsetusersubmit",
                "processDefId", "approve-1", "formCode", "docApprove", "serviceName", "main",
                "jsonString", "[{\"title\":\"set users\",\"id\":\"" + formId + "\"}]", "taskUser", "{\"deptApprove\":\"{\\\"users\\\":"
                        + "[{\\\"selectedUsers\\\":[{\\\"userId\\\":\\\"zhaoliu\\\",\\\"deptId\\\":\\\"dept_dev2\\\"}]}]}\"}");
        assertEquals("true", answer.get("flag").asText(), answer.toString());
        JsonNode task = todo("zhaoliu", Collections.singletonList(formId)).get(0);
        assertSteps("deptApprove", Collections.singletonList(task));
        // Polled, because the history row is written in the background after the handler answers.
        await("main", "select service_name from SYS_BPM_HIST_PROCINST where dbid_ = ?", task.get("processInstanceId").asText());
    }

    @Test
    void aSubmitIsWrittenBackLocallyAndClientWriteRestReplacesTheRows() throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        List<String> formIds = batchStart(wangwu, 1);
        JsonNode submitted = wangwu.postJson(OPERATE + "dobatchsubmit", "formIds", formIds.get(0), "outcome", "submit", "userJson", "{}");
        assertEquals("success", submitted.get("flag").asText(), submitted.toString());
        String instanceId = todo("lisi", formIds).get(0).get("processInstanceId").asText();
        // After the start and one submit, the instance must have two history task rows and one
        // process row before the replacement below.
        await(2, TASK_ROWS, instanceId);
        await(1, "select count(*) from SYS_BPM_HIST_PROCINST where dbid_ = ?", instanceId);

        SysBpmHistTask task = new SysBpmHistTask();
        task.setProcinst_(instanceId);
        SysBpmHistProcinst procinst = new SysBpmHistProcinst();
        procinst.setDbid_(instanceId);
        // Posts one task row and one process row for the instance as a Muti2Bean. The count
        // dropping from 2 to 1 shows that the endpoint replaces the instance's task rows instead
        // of adding to them.
        ResponseMsg<Void> written = RestClient.doPost(WebSession.BASE + "/platform/api/platform6/bpmclient/ClientWriteRest/write/v1",
                new Muti2Bean<Object, Object>(Collections.singletonList(task), Collections.singletonList(procinst)),
                new GenericType<ResponseMsg<Void>>() {});
        assertEquals("200", written.getRetCode(), written.getErrorDesc());
        assertEquals(1L, ((Number) query(TASK_ROWS, instanceId)).longValue());

        // bpm_write_local=false: the rows go to the owning service's ClientWriteRest ("main", no DAO needed here)
        System.setProperty("bpm_write_local", "false");
        System.setProperty("bpmengine", WebSession.BASE + "/platform");
        System.setProperty("main", WebSession.BASE + "/platform");
        try {
            // Runs the write-back on the test thread with only the instance id. With local writing
            // off, the rows go to the main service, and the task count returns to 2.
            new ClientWriteBack(instanceId, null, null, null).run();
        } finally {
            System.clearProperty("bpm_write_local");
        }
        assertEquals(2L, ((Number) query(TASK_ROWS, instanceId)).longValue());
    }
}
