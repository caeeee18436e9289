// Stand-in for the remote BPM engine: delegations (work hand), their management and the tasks they hand on, answered from EngineStore.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.bpmclient.dto.org.impl.WorkHandmessageImpl;
import ixrano.platform6.bpmclient.dto.sys.SysWorkHandExt;
import ixrano.platform6.bpmclient.dto.sys.WorkHandTaskVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandVo;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.display.DisplayRows;
import ixrano.platform6.stubs.bpmengine.model.Task;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.str;

/** The client's work hand screens (WorkHand) and the business module's delegation management (bpmreform/manage). */
@RestController
public class WorkHandRestStub extends EngineRest {

    private static final String WH = "/api/platform6/bpmengine/WorkHand";
    private static final String MANAGE = "/api/bpm/bpmengine/bpmreform/manage";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private EngineStore store;

    /** The user's delegation in force, or none. */
    @GetMapping({WH + "/getSysWorkHandByUserId/v1/{userId}", WH + "/getWorkHandVoByUserId/v1/{userId}/{languageCode}"})
    public ResponseMsg<WorkHandVo> workHandOf(@PathVariable String userId) {
        return ok(store.workHandOf(userId));
    }

    /** dto1 the delegation (with an id: changed), dto2 its processes ({modelId, modelName, receptUserId, workHandType}). */
    @PostMapping({WH + "/insertSysWorkHandByVo/v1", MANAGE + "/updateWorkHand/v1"})
    public ResponseMsg<String> save(@RequestBody Muti2Bean<WorkHandVo, List<Map<String, String>>> b) {
        return ok(store.saveWorkHand(b.getDto1(), b.getDto2()));
    }

    /** dto1 {pageNo, pageSize, oderby (a property), sord}, dto2 the filter_* values: {total, dataList}. */
    @PostMapping(WH + "/getSysWorkHandListByPage/v1")
    public ResponseMsg<Map<String, Object>> listByPage(@RequestBody Muti2Bean<Map<String, Object>, Map<String, Object>> b) {
        Map<String, Object> f = b.getDto2();
        List<WorkHandVo> l = store.workHands(filter(f, "workOwnerId"), filter(f, "receptUserId"), filter(f, "validFlag"),
                str(f.get("filter_GE_handEffectiveDate")), str(f.get("filter_LE_handEffectiveDate")));
        sort(l, str(b.getDto1().get("oderby")), str(b.getDto1().get("sord")));
        int size = number(b.getDto1().get("pageSize"), 10);
        Map<String, Object> page = DisplayRows.slice(l, (Math.max(number(b.getDto1().get("pageNo"), 1), 1) - 1) * size, size);
        page.put("dataList", page.remove("rows"));
        return ok(page);
    }

    /** dto1 the page and the search values (owner or receiver), dto2 " COLUMN_NAME asc|desc". */
    @SuppressWarnings("unchecked")
    @PostMapping("/api/bpm/bpmengine/reform/searchWorkHandByPage/v1")
    public ResponseMsg<QueryRespBean<WorkHandVo>> searchByPage(@RequestBody Muti2Bean<QueryReqBean<WorkHandVo>, String> b) {
        WorkHandVo q = b.getDto1().getSearchParams() == null ? new WorkHandVo() : b.getDto1().getSearchParams();
        List<WorkHandVo> l = store.workHands(q.getWorkOwnerId(), q.getReceptUserId(), q.getValidFlag(), null, null);
        String[] order = empty(b.getDto2()) ? new String[0] : b.getDto2().trim().split("\\s+");
        sort(l, order.length > 0 ? order[0] : null, order.length > 1 ? order[1] : null);
        PageParameter p = b.getDto1().getPageParameter() == null ? new PageParameter() : b.getDto1().getPageParameter();
        p.setPage(Math.max(p.getPage(), 1));
        p.setRows(p.getRows() < 1 ? 10 : p.getRows());
        p.setTotalCount(l.size());
        QueryRespBean<WorkHandVo> r = new QueryRespBean<WorkHandVo>();
        r.setPageParameter(p);
        r.setResult((List<WorkHandVo>) DisplayRows.slice(l, (p.getPage() - 1) * p.getRows(), p.getRows()).get("rows"));
        return ok(r);
    }

    /** Body: the delegation id; answers it with its processes. */
    @PostMapping({WH + "/showWorkhand/v1", MANAGE + "/workHandDetail/v1"})
    public ResponseMsg<Muti2Bean<WorkHandVo, List<SysWorkHandExt>>> detail(@RequestBody(required = false) String id) {
        String key = text(id);
        return ok(new Muti2Bean<WorkHandVo, List<SysWorkHandExt>>(store.requireWorkHand(key), store.workHandExts(key)));
    }

    @PostMapping(WH + "/cancelWorkHand/v1")
    public ResponseMsg<Void> cancel(@RequestBody(required = false) String id) {
        store.endWorkHands(text(id), EngineStore.HAND_CANCELLED);
        return ok(null);
    }

    /** dto1: comma-separated delegation ids. */
    @PostMapping(MANAGE + "/completeSysWorkHand/v1")
    public ResponseMsg<Void> complete(@RequestBody Muti1Bean<String> b) {
        store.endWorkHands(b.getDto1(), EngineStore.HAND_DONE);
        return ok(null);
    }

    @PostMapping(MANAGE + "/rejectWorkhand/v1")
    public ResponseMsg<Void> reject(@RequestBody Muti1Bean<String> b) {
        store.endWorkHands(b.getDto1(), EngineStore.HAND_REJECTED);
        return ok(null);
    }

    @PostMapping(MANAGE + "/deleteSysWorkHand/v1")
    public ResponseMsg<Void> delete(@RequestBody Muti1Bean<String> b) {
        store.deleteWorkHands(b.getDto1());
        return ok(null);
    }

    /** The owner's open tasks that others hold now. */
    @GetMapping(WH + "/getWorkHandTaskList/v1/{workOwnerId}")
    public ResponseMsg<List<WorkHandTaskVo>> handedTasks(@PathVariable String workOwnerId) {
        List<WorkHandTaskVo> l = new ArrayList<WorkHandTaskVo>();
        for (Task t : store.handedTasks(workOwnerId)) {
            WorkHandTaskVo v = new WorkHandTaskVo();
            v.setDbid(t.id);
            v.setAssignee(t.assignee);
            v.setProcessInstanceId(t.instanceId);
            l.add(v);
        }
        return ok(l);
    }

    /** dto1 the handed tasks (null: all), dto2 the owner: they go back to the owner. */
    @PostMapping(WH + "/deleteSysWorkHandPass01/v1")
    public ResponseMsg<String> takeBack(@RequestBody Muti2Bean<List<WorkHandTaskVo>, String> b) {
        return ok(String.valueOf(store.takeBack(b.getDto1() == null ? null : taskIds(b.getDto1()), b.getDto2())));
    }

    /** dto1 the tasks, dto2 from, dto3 to. */
    @PostMapping(WH + "/transferTask/v1")
    public ResponseMsg<String> transfer(@RequestBody Muti3Bean<List<WorkHandTaskVo>, String, String> b) {
        return ok(String.valueOf(store.transfer(taskIds(b.getDto1()), b.getDto2(), b.getDto3())));
    }

    /** dto1 from, dto2 to, dto3 workHandType, dto4 the processes (comma-separated keys or catalogs; empty: all). */
    @PostMapping(WH + "/transferAllTask/v1")
    public ResponseMsg<String> transferAll(@RequestBody Muti4Bean<String, String, String, String> b) {
        return ok(String.valueOf(store.transferAll(b.getDto1(), b.getDto2(), b.getDto4())));
    }

    /** dto1 users, dto2 process key: for each user whose work in it is handed on today, the chain to the one who gets it. */
    @PostMapping("/api/bpm/bpmengine/processUserRest/getWorkHandMessageList/v1")
    public ResponseMsg<List<WorkHandmessageImpl>> messages(@RequestBody Muti2Bean<List<String>, String> b) {
        List<WorkHandmessageImpl> l = new ArrayList<WorkHandmessageImpl>();
        for (String userId : b.getDto1() == null ? new ArrayList<String>() : b.getDto1()) {
            List<String> chain = store.handChain(userId, empty(b.getDto2()) ? null : store.requireDef(b.getDto2()));
            if (chain.size() > 1) {
                WorkHandmessageImpl m = new WorkHandmessageImpl();
                m.setBeginUserId(userId);
                m.setPassUserIdList(new ArrayList<String>(chain.subList(1, chain.size() - 1)));
                m.setEndUserId(chain.get(chain.size() - 1));
                l.add(m);
            }
        }
        return ok(l);
    }

    private static List<String> taskIds(List<WorkHandTaskVo> l) {
        List<String> ids = new ArrayList<String>();
        for (WorkHandTaskVo v : l) {
            ids.add(v.getDbid());
        }
        return ids;
    }

    private static String filter(Map<String, Object> f, String name) {
        String v = str(f.get("filter_EQ_" + name));
        return empty(v) ? null : v;
    }

    private static int number(Object o, int otherwise) {
        return empty(str(o)) ? otherwise : Integer.parseInt(str(o).trim());
    }

    /** Sorts by the property named (a property or its column name), descending for "desc". */
    private static void sort(List<WorkHandVo> l, String column, String sord) {
        if (!empty(column)) {
            Comparator<WorkHandVo> c = Comparator.comparing(h -> property(h, column.replace("_", "")), Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            l.sort("desc".equalsIgnoreCase(sord) ? c.reversed() : c);
        }
    }

    private static String property(WorkHandVo h, String name) {
        for (Map.Entry<?, ?> e : ((Map<?, ?>) MAPPER.convertValue(h, Map.class)).entrySet()) {
            if (String.valueOf(e.getKey()).equalsIgnoreCase(name)) {
                return str(e.getValue());
            }
        }
        return null;
    }
}
