/*
 * Checks the running application over HTTP sessions: the admin flag for an administrator and a
 * plain user, the expression page echoing its query parameters, and the two levels of the
 * expression tree.
 */
package ixrano.platform6.it;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The started application: sign-in, the administrator check, and the expression screens (J26). */
class PlatformStartIT {

    @Test
    void isAdminAnswersTrueForTheAdministratorAndFalseForAPlainUser() throws Exception {
        WebSession admin = WebSession.signIn("admin");
        // The flag is read as text, "true" for the administrator and "false" for a plain user.
        assertEquals("true", admin.getJson("/platform/bpm/clientbpmdisplayaction/isAdmin").get("isAdmin").asText());
        WebSession plain = WebSession.signIn("wangwu");
        assertEquals("false", plain.getJson("/platform/bpm/clientbpmdisplayaction/isAdmin").get("isAdmin").asText());
    }

    @Test
    void exprRendersItsPageWithValueAndProcessId() throws Exception {
        WebSession session = WebSession.signIn("admin");
        String page = session.get("/platform/bpm/business/expr", "value", "v-42", "processId", "p-7");
        // The page must answer 200 and contain both the value and the process id passed in.
        assertEquals(200, session.status);
        assertTrue(page.contains("v-42") && page.contains("p-7"), page);
    }

    @Test
    void exprTreeAnswersTheGroupsAtRootAndAGroupsExpressions() throws Exception {
        WebSession session = WebSession.signIn("admin");
        JsonNode groups = session.postJson("/platform/bpm/business/getExprTreeJsonData", "id", "root");
        // The root answers exactly three groups, each a parent node.
        assertEquals(3, groups.size());
        JsonNode group = groups.get(0);
        assertTrue(group.get("isParent").asBoolean());
        JsonNode expressions = session.postJson("/platform/bpm/business/getExprTreeJsonData", "id", group.get("id").asText());
        assertTrue(expressions.size() > 0);
        // Every expression of a group is a leaf whose title starts with the same bracket mark.
        for (JsonNode expression : expressions) {
            assertEquals(false, expression.get("isParent").asBoolean());
            assertTrue(expression.get("title").asText().startsWith("【"), expression.toString());
        }
    }
}
