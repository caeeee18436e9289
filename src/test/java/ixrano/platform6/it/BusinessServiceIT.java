/*
 * Calls the workflow business services directly, loading them from the application's Spring XML
 * configuration with the engine address pointed at the running application's platform path. The
 * context is built once before all tests and closed after them, and each test starts its own
 * instance through the operate service before reading or changing tracks, files, rights, titles,
 * readers and variables through the business and display services. lastTask takes the newest entry
 * of an instance's task history as its current task, so it is called again after each step that
 * adds a task.
 */
package ixrano.platform6.it;

import ixrano.platform6.api.bpmbusiness.vo.BpmContent;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabs;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabsExt;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.bpmclient.bpm.service.BpmDisplayService;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmFiles;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FieldAuthGroup;
import ixrano.platform6.bpmreform.bpmbusiness.dto.StartResultBean;
import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessService;
import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.core.rest.msg.Muti2Bean;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J29: the services business forms call, taken from a Spring context built from the application's own configuration,
 * with the engine host pointed at the stand-in of the running application. The "approve" definition: draft (the
 * starter) -> deptApprove (lisi) -> needLeader decision -> leaderApprove (zhangsan) -> end.
 */
class BusinessServiceIT {
    private static ClassPathXmlApplicationContext context;
    private static BusinessService business;
    private static BpmOperateService operate;
    private static BpmDisplayService display;

    @BeforeAll
    static void loadContext() {
        // Set before the context is built so its configuration can resolve the engine address from
        // this property.
        System.setProperty("bpmengine", WebSession.BASE + "/platform");
        context = new ClassPathXmlApplicationContext("spring/applicationContext.xml");
        // getBean by type needs exactly one matching bean in the context, otherwise Spring throws.
        business = context.getBean(BusinessService.class);
        operate = context.getBean(BpmOperateService.class);
        display = context.getBean(BpmDisplayService.class);
    }

    @AfterAll
    static void closeContext() {
        context.close();
    }

    /** Starts "approve" as wangwu; answers the instance id (also its form id). */
    private static String start(String title) {
        // Arguments are the definition id, the form code, the starting user, a null argument and
        // the start variables holding only the title.
        return operate.startProcessInstanceById("approve-1", "docApprove", "wangwu", null, Collections.singletonMap("title", title));
    }

    /** The id of the instance's latest task. */
    private static String lastTask(String instanceId) throws Exception {
        // The history is read in order, so the last entry is the newest task; an empty history
        // makes get(-1) throw.
        List<HistoryTaskVo> tasks = business.getHistTaskListByProcInstId(instanceId);
        return tasks.get(tasks.size() - 1).getDbid();
    }

    /**
     * Scans the list under key for the row whose processInstanceId equals the instance id and
     * returns null if none matches, so a caller's get then throws NullPointerException.
     */
    private static Map<String, Object> row(Map<String, Object> page, String key, String instanceId) {
        for (Object o : (List<?>) page.get(key)) {
            Map<?, ?> row = (Map<?, ?>) o;
            if (instanceId.equals(row.get("processInstanceId"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) row;
                return m;
            }
        }
        return null;
    }

    @Test
    void tracksAddedAreReadBackAndPaged() throws Exception {
        String id = start("J29 tracks");
        TrackVo track = new TrackVo();
        track.setAssignee("zhangsan");
        track.setMessage("checked by phone");
        business.addTrack(id, track);
        // The filter matches on a part of the message, so "phone" finds the track added above.
        TrackVo filter = new TrackVo();
        filter.setMessage("phone");
        Paging<TrackVo> asked = new Paging<TrackVo>();
        asked.setPage(1);
        asked.setRows(5);
        Paging<TrackVo> page = business.searchTracksByPage(asked, filter, id);
        assertEquals(1, page.getTotalCount());
        // The stored assignee id is answered with its display name, and the instance's current
        // step, the draft, is recorded with the track.
        assertEquals("张三", page.getResult().get(0).getAssigneeName());
        assertEquals("draft", page.getResult().get(0).getCurrentActiveName());
        // The unfiltered list answers two tracks for the instance, one more than the filtered
        // search found.
        assertEquals(2, business.doGettracksByPage(id).size());
    }

    @Test
    void filesSavedForAnInstanceAreListedReadAndDeleted() throws Exception {
        String id = start("J29 files");
        BpmFiles file = new BpmFiles();
        file.setProcessEntryid(id);
        file.setAttachName("quote.txt");
        // The content is stored as bytes, and the same UTF-8 bytes must come back.
        file.setAttachBlob("12 pens".getBytes(StandardCharsets.UTF_8));
        file.setCreatedBy("wangwu");
        business.saveBpmFiles(file);
        BpmFiles filter = new BpmFiles();
        filter.setProcessEntryid(id);
        List<BpmFiles> listed = business.getBpmFiles(filter);
        assertEquals(1, listed.size());
        BpmFiles read = business.getBpmFilesById(listed.get(0).getId());
        assertArrayEquals("12 pens".getBytes(StandardCharsets.UTF_8), read.getAttachBlob());
        // The creator id is read back as a display name.
        assertEquals("王五", read.getCreatedByString());
        business.deleteBpmFiles(read.getId());
        assertTrue(business.getBpmFiles(filter).isEmpty());
        // After deletion the list is empty and reading by id throws with the id in its message.
        Exception gone = assertThrows(Exception.class, () -> business.getBpmFilesById(read.getId()));
        assertEquals("no file " + read.getId(), gone.getMessage());
    }

    @Test
    void rightsAndSecurityFollowTheStepAndTheTabOrderSet() throws Exception {
        String id = start("J29 rights");
        // Rights for the current draft task as its starter: dto1 holds the form content, dto2 the
        // buttons, which must include submit.
        Muti2Bean<BpmContent, List<ButtonVo>> rights = business.getOperateRights(id, null, lastTask(id), "wangwu");
        assertEquals("J29 rights", rights.getDto1().getTitle());
        assertTrue(rights.getDto2().stream().anyMatch(b -> "dosubmit".equals(b.getId())));
        assertEquals("edit", business.getFormSecuritys("approve-1", "draft").get(0).getRight());
        FieldAuthGroup reason = business.getFieldRelationAuthList("approve-1", "reason").get(0);
        // The first rule for the field reason is controlled by the field amount.
        assertEquals("amount", reason.getConditonValues().get(0).getControlTag());
        BpmTabsExt trackFirst = new BpmTabsExt();
        trackFirst.setName("Track");
        trackFirst.setOrder(0);
        // Setting the tab Track to order 0 moves it ahead of Form in the tab list.
        business.updateBpmTabsExts(Collections.singletonList(trackFirst), "approve-1");
        List<BpmTabs> tabs = business.getBpmTabs("approve-1");
        assertEquals("Track", tabs.get(0).getName());
        assertEquals("Form", tabs.get(1).getName());
    }

    @Test
    void titlesChangedAreWhatTheListsShow() throws Exception {
        String id = start("J29 title");
        assertTrue(business.changeFlowInstanceNameByEntryId(id, "J29 renamed"));
        // Markup in the task title is stored and answered unchanged.
        assertTrue(business.changeTaskTitleByEntryId(id, "<b>J29 urgent</b>"));
        Map<String, String> mine = Collections.singletonMap("userId", "wangwu");
        assertEquals("<b>J29 urgent</b>", row(display.getTodos(1, 100, mine), "rows", id).get("taskTitle"));
        assertEquals("J29 renamed", row(display.getProcessEntryListByPage(1, 100, mine), "dataList", id).get("entryName"));
    }

    @Test
    void readersGetReaderTasksAndPressTodoCountsOnTheHolder() throws Exception {
        String id = start("J29 readers");
        String draft = lastTask(id);
        UserImpl zhaoliu = new UserImpl();
        zhaoliu.setId("zhaoliu");
        MembershipImpl reader = new MembershipImpl();
        reader.setUser(zhaoliu);
        // The map keys an activity name to the memberships sent to read; each membership needs
        // only a user with an id.
        business.transmit(id, draft, Collections.singletonMap("draft", Collections.singletonList(reader)), "please read", "wangwu", null);
        // The reader task is now the newest in the history, assigned to the reader with task type
        // "1".
        HistoryTaskVo read = business.getHistTask(id, lastTask(id));
        assertEquals("zhaoliu", read.getAssignee());
        assertEquals("1", read.getTaskType());
        // Pressing the draft task is then reported with its holder's display name and a pressed
        // count of "1".
        business.dopresstodo(draft, "lisi");
        Map<String, String> before = business.beforepresstodo(draft);
        assertEquals("王五", before.get("assignees"));
        assertEquals("1", before.get("pressed"));
    }

    @Test
    void startInformationFollowsTheDefinitionAndVariablesSteerTheDecision() throws Exception {
        String id = start("J29 start");
        StartResultBean started = business.getStartResultBean(id, null, "wangwu");
        assertEquals("draft", started.getActivityName());
        assertEquals("wangwu", started.getAssignee());
        // The draft step goes to the starter, so asking as another user answers that user as
        // assignee.
        assertEquals("zhaoliu", business.readStartInfoByDefineId("approve-1", "zhaoliu").get("assignee"));
        // With needLeader "no", completing the draft and then the department step ends the
        // instance without the leader step.
        business.setVariables(id, Collections.<String, Object>singletonMap("needLeader", "no"));
        operate.completeTask(id, lastTask(id), "wangwu", null, "submit", null, null, null, "go", null);
        operate.completeTask(id, lastTask(id), "lisi", null, "agree", null, null, new HashMap<String, Object>(), "ok", null);
        assertEquals("ended", business.getProcessStateByFormId(id));
        // An unknown entry id throws with the id in its message.
        Exception unknown = assertThrows(Exception.class, () -> business.getDefineIdByEntryId("nope"));
        assertEquals("no execution nope", unknown.getMessage());
    }
}
