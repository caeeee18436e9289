/*
 * Tests delegating work from one user to another, the administrator's management of delegations,
 * and the document kept per process instance, all over HTTP through WebSession. startAndSubmitTo
 * starts an approve instance and, given a user id, submits its draft straight to that user; given
 * null it leaves the draft in place, which the document tests use to get a fresh instance. The
 * delegation test cancels its delegation in a finally block, because the checks after it expect no
 * active delegation for that owner. upload posts a hand-built multipart body outside any session
 * and returns only the status.
 */
package ixrano.platform6.it;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Delegation (J17), its management (J18) and process documents (J19) through the handlers and the engine stand-in. */
class WorkHandIT {
    /**
     * HAND serves a user's own delegations, MANAGE the administrator's, and WORD the documents
     * kept per instance.
     */
    private static final String HAND = "/platform/bpm/clientbpmWorkHandAction/";
    private static final String MANAGE = "/platform/bpm/business/workhand/";
    private static final String WORD = "/platform/bpm/clientbpmwordction/";

    /** Starts "approve" as wangwu and submits the draft to the given user; answers the instance id. */
    private static String startAndSubmitTo(String userId) throws Exception {
        WebSession wangwu = WebSession.signIn("wangwu");
        String instanceId = wangwu.postJson("/platform/bpm/clientbpmoperateaction/dostart", "processDefId", "approve-1",
                "formCode", "docApprove", "jsonString", "{\"title\":\"J17 delegated\"}").get("processInstanceId").asText();
        if (userId != null) {
            String taskId = null;
            for (JsonNode row : wangwu.getJson("/platform/bpm/clientbpmdisplayaction/gettodo", "userId", "wangwu").get("rows")) {
                taskId = instanceId.equals(row.get("processInstanceId").asText()) ? row.get("taskId").asText() : taskId;
            }
            // userJson carries only the receiver's id; the answer to this submit is not checked.
            wangwu.post("/platform/bpm/clientbpmoperateaction/dosubmit", "instanceId", instanceId, "taskId", taskId, "outcome", "submit",
                    "userJson", "{\"users\":[{\"targetActivityName\":\"deptApprove\",\"selectedUsers\":[{\"userId\":\"" + userId + "\"}]}]}");
        }
        return instanceId;
    }

    @Test
    void aDelegatedUsersNewTaskReachesTheReceiverUntilTheDelegationIsCancelled() throws Exception {
        WebSession wujiu = WebSession.signIn("wujiu");
        // Delegates the approve model with an effective range wide enough to cover the test run;
        // saving answers success true.
        JsonNode saved = wujiu.postJson(HAND + "doWorkHand", "dataVo", "{\"workOwnerId\":\"wujiu\",\"receptUserId\":\"zhaoliu\","
                + "\"handEffectiveDate\":\"2000-01-01\",\"handExpiryDate\":\"2999-12-31\"}", "modules", "[{\"modelId\":\"approve\"}]");
        assertTrue(saved.get("success").asBoolean(), saved.toString());
        // The id of the first valid row, needed by the finally block to cancel the delegation.
        String id = wujiu.getJson(HAND + "getSysWorkHandListByPage", "filter_EQ_validFlag", "1").get("rows").get(0).get("id").asText();
        try {
            // checkResult 1 reports an active delegation, and a second delegation for the same
            // owner is then refused with an error.
            assertEquals("1", wujiu.getJson(HAND + "checkBeforeWorkHand").get("checkResult").asText());
            assertTrue(wujiu.postJson(HAND + "doWorkHand", "dataVo", "{\"workOwnerId\":\"wujiu\",\"receptUserId\":\"lisi\"}").has("error"));
            String instanceId = startAndSubmitTo("wujiu");
            assertTrue(WebSession.signIn("zhaoliu").getJson("/platform/bpm/clientbpmdisplayaction/gettodo", "userId", "zhaoliu")
                    .toString().contains("\"processInstanceId\":\"" + instanceId + "\""));
            // getWorkHandTask lists the handed task with the receiver as assignee.
            JsonNode handed = wujiu.getJson(HAND + "getWorkHandTask").get("rows").get(0);
            assertEquals(instanceId + " zhaoliu", handed.get("processInstanceId").asText() + " " + handed.get("assignee").asText());
            // deleteSysWorkHandPass takes a row key joined by @@ from the task dbid, the receiver
            // id and the instance id; the first delete answers 1 and a repeat of the same key
            // answers 0.
            String row = handed.get("dbid").asText() + "@@zhaoliu@@" + instanceId;
            assertEquals("1", wujiu.postJson(HAND + "deleteSysWorkHandPass", "deleteRows", row).get("result").asText());
            assertEquals("0", wujiu.postJson(HAND + "deleteSysWorkHandPass", "deleteRows", row).get("result").asText());
        } finally {
            // Cancelling by id runs even when an assertion above fails, so the owner's delegation
            // does not stay active.
            assertTrue(wujiu.postJson(HAND + "cancelWorkHand", "id", id).get("success").asBoolean());
        }
        // After cancelling, the first listed row has validFlag 0, and the check answers 0 as well.
        assertEquals("0", wujiu.getJson(HAND + "getSysWorkHandListByPage").get("rows").get(0).get("validFlag").asText());
        assertEquals("0", wujiu.getJson(HAND + "checkBeforeWorkHand").get("checkResult").asText());
    }

    @Test
    void checkBeforeWorkHandWithoutSignInAnswersE() throws Exception {
        // A session that never signed in gets the check result e.
        assertEquals("e", new WebSession().getJson(HAND + "checkBeforeWorkHand").get("checkResult").asText());
    }

    @Test
    void aManagedDelegationIsShownCarriedOutReturnedAndDeleted() throws Exception {
        WebSession admin = WebSession.signIn("admin");
        // The administrator creates a delegation between two other users for the office model.
        assertTrue(admin.postJson(MANAGE + "updateWorkHand", "dataVo", "{\"workOwnerId\":\"zhengshi\",\"receptUserId\":\"sunqi\"}",
                "modules", "[{\"modelId\":\"office\"}]").get("success").asBoolean());
        // The receiver finds the new id with queryType 2 among the valid rows.
        String id = WebSession.signIn("sunqi").getJson(HAND + "getSysWorkHandListByPage", "queryType", "2", "filter_EQ_validFlag", "1")
                .get("rows").get(0).get("id").asText();
        String detail = admin.get(MANAGE + "workHandDetail", "id", id);
        assertTrue(detail.contains("zhengshi") && detail.contains("office"), detail);
        // Complete and reject each answer status 0; rejecting the same id again answers -1.
        assertEquals(0, admin.postJson(MANAGE + "completeSysWorkHand", "workhandIds", id).get("status").asInt());
        assertEquals(0, admin.postJson(MANAGE + "rejectWorkhand", "workhandIds", id).get("status").asInt());
        assertEquals(-1, admin.postJson(MANAGE + "rejectWorkhand", "workhandIds", id).get("status").asInt());
        // The update page then shows 3 in a dd field, and after deletion the detail page shows
        // false.
        assertTrue(admin.get(MANAGE + "toUpdate", "id", id).contains("<dd>3</dd>"));
        assertEquals(0, admin.postJson(MANAGE + "deleteSysWorkHand", "workhandIds", id).get("status").asInt());
        assertTrue(admin.get(MANAGE + "workHandDetail", "id", id).contains("<dd>false</dd>"));
    }

    @Test
    void anInsertedDocumentReadsBackTheSameBytesAndItsLockIsSetAndCleared() throws Exception {
        // With null the draft is not submitted; the instance only gives the document a key.
        String instanceId = startAndSubmitTo(null);
        // The upload is sent without any session cookie.
        assertEquals(200, upload(WORD + "insertword?processInstanceId=" + instanceId, "PK doc v1"));
        WebSession wangwu = WebSession.signIn("wangwu");
        // Opening for edit returns the stored bytes as text and locks the document to the opener,
        // so another user's edit open answers an empty body.
        assertEquals("PK doc v1", wangwu.get(WORD + "getword", "processInstanceId", instanceId, "openType", "edit"));
        assertEquals("wangwu", wangwu.getJson(WORD + "getWordRight", "processInstanceId", instanceId).get("docRight").get("lockUser").asText());
        assertTrue(WebSession.signIn("lisi").get(WORD + "getword", "processInstanceId", instanceId, "openType", "edit").isEmpty());
        // Unlocking clears lockUser, which then reads back as JSON null.
        wangwu.post(WORD + "updatewordlockuser", "processInstanceId", instanceId);
        assertTrue(wangwu.getJson(WORD + "getWordRight", "processInstanceId", instanceId).get("docRight").get("lockUser").isNull());
    }

    @Test
    void aDocumentTheEngineDoesNotStoreOrUnlockAnswersAnError() throws Exception {
        String instanceId = startAndSubmitTo(null);
        WebSession wangwu = WebSession.signIn("wangwu");
        // Unlocking a document that was never inserted answers 500, and so does updating it.
        wangwu.post(WORD + "updatewordlockuser", "processInstanceId", instanceId);
        assertEquals(500, wangwu.status);
        assertEquals(500, upload(WORD + "updateword?processInstanceId=" + instanceId, "PK doc v0"));
        // Insert works once; a second insert for the same instance answers 500, and the first
        // content is still what is read.
        assertEquals(200, upload(WORD + "insertword?processInstanceId=" + instanceId, "PK doc v1"));
        assertEquals(500, upload(WORD + "insertword?processInstanceId=" + instanceId, "PK doc v2"));
        assertEquals("PK doc v1", wangwu.get(WORD + "getword", "processInstanceId", instanceId, "openType", "read"));
    }

    @Test
    void aTemplateOrSealIdReachesTheEngineWhole() throws Exception {
        WebSession lisi = WebSession.signIn("lisi");
        // A plain template id answers its stored content.
        assertEquals("doc:通知", lisi.get(WORD + "getWordTemplet", "templetId", "templet-notice"));
        // WebSession URL-encodes the #, so the handler gets the whole id including #2, and the
        // empty body shows no match for that full id.
        assertTrue(lisi.get(WORD + "getWordTemplet", "templetId", "templet-notice#2").isEmpty());
        assertTrue(lisi.get(WORD + "getWordSeal", "wordSealId", "seal-tech#2").isEmpty());
    }

    private static int upload(String path, String content) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(WebSession.BASE + path).openConnection();
        c.setDoOutput(true);
        // The boundary in the header must equal the one written in the body; the single part is
        // named wordBody, carries a file name, and is written as UTF-8.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"wordBody\"; filename=\"doc.docx\"\r\n\r\n" + content
                    + "\r\n--b0undary--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Only the status is returned; the response body is not read.
        return c.getResponseCode();
    }
}
