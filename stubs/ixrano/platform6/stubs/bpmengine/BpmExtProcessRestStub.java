// Stand-in for the remote BPM engine: related processes and sub processes linked by hand (/bpmExtProcess paths),
// and the levels and parent/sub tree of instances that follow those links (/reform/getProcessLevel... paths).
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessLevel;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmExtProcessShip;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Relation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;

@RestController
@RequestMapping("/api/bpm/bpmengine")
public class BpmExtProcessRestStub extends EngineRest {

    @Autowired
    private EngineStore store;

    // ---------------------------------------------------------------- related processes

    /** dto1 = instance id, dto2 = part of the related instances' title or process name (empty: all). */
    @PostMapping("/bpmExtProcess/getRelated/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessShip>> getRelated(@RequestBody Muti2Bean<String, String> b) {
        List<BpmExtProcessShip> l = new ArrayList<BpmExtProcessShip>();
        for (BpmExtProcessShip s : ships(b.getDto1())) {
            if (empty(b.getDto2()) || s.getTitle().contains(b.getDto2()) || s.getName().contains(b.getDto2())) {
                l.add(s);
            }
        }
        return ok(ReformManageRestStub.page(l, null));
    }

    /** dto1, dto2 = the two instance ids: the link between them, if any. */
    @PostMapping("/bpmExtProcess/findRelated/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessShip>> findRelated(@RequestBody Muti2Bean<String, String> b) {
        List<BpmExtProcessShip> l = new ArrayList<BpmExtProcessShip>();
        for (Relation r : store.relations(false, b.getDto1(), b.getDto2())) {
            l.add(ship(r));
        }
        return ok(ReformManageRestStub.page(l, null));
    }

    /** Body {dbId, entryId1, entryId2, attribute01 (who), attribute02 (when)}. */
    @PostMapping("/bpmExtProcess/saveRelated/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessShip>> saveRelated(@RequestBody BpmExtProcessShip s) {
        Relation r = store.relate(false, relation(s.getDbId(), s.getEntryId1(), s.getEntryId2(), null, s.getAttribute01(), s.getAttribute02()));
        return ok(ReformManageRestStub.page(Arrays.asList(ship(r)), null));
    }

    /** Body = the link ids. */
    @PostMapping("/bpmExtProcess/delRelated/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessShip>> delRelated(@RequestBody List<String> ids) {
        store.unrelate(false, ids);
        return ok(null);
    }

    /** Body = instance id: its related processes. */
    @PostMapping("/bpmExtProcess/selectRelatedByProcInstId/v1")
    public ResponseMsg<List<BpmExtProcessShip>> selectRelatedByProcInstId(@RequestBody String body) {
        return ok(ships(text(body)));
    }

    // ---------------------------------------------------------------- sub processes

    /** Body {dbId, entryId (the sub process), parentEntryId, activityName}. */
    @PostMapping("/bpmExtProcess/saveSub/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessLevel>> saveSub(@RequestBody BpmExtProcessLevel l) {
        Relation r = store.relate(true, relation(l.getDbId(), l.getEntryId(), l.getParentEntryId(), l.getActivityName(), null, null));
        return ok(ReformManageRestStub.page(Arrays.asList(level(r.instanceId, r)), null));
    }

    /** Body = comma separated link ids or sub process instance ids. */
    @PostMapping("/bpmExtProcess/delSub/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessLevel>> delSub(@RequestBody String body) {
        store.unrelate(true, Arrays.asList(text(body).split(",")));
        return ok(null);
    }

    /** Body = instance id: its link to a parent, if any. */
    @PostMapping("/bpmExtProcess/findId/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessLevel>> findId(@RequestBody String body) {
        String id = store.requireInstance(text(body)).id;
        List<BpmExtProcessLevel> l = new ArrayList<BpmExtProcessLevel>();
        for (Relation r : store.relations(true, id, null)) {
            l.add(level(id, r));
        }
        return ok(ReformManageRestStub.page(l, null));
    }

    /** dto1 = parent instance id, dto2 = part of the sub processes' title (empty: all). */
    @PostMapping("/bpmExtProcess/findSub/v1")
    public ResponseMsg<QueryRespBean<BpmExtProcessLevel>> findSub(@RequestBody Muti2Bean<String, String> b) {
        List<BpmExtProcessLevel> l = new ArrayList<BpmExtProcessLevel>();
        for (BpmExtProcessLevel s : subs(b.getDto1())) {
            if (empty(b.getDto2()) || s.getName().contains(b.getDto2())) {
                l.add(s);
            }
        }
        return ok(ReformManageRestStub.page(l, null));
    }

    // ---------------------------------------------------------------- levels and tree

    /** dto1 = instance id: the instance with its parent link. */
    @PostMapping("/reform/getProcessLevel/v1")
    public ResponseMsg<BpmExtProcessLevel> getProcessLevel(@RequestBody Muti1Bean<String> b) {
        return ok(level(store.requireInstance(b.getDto1()).id));
    }

    /** dto1 = parent instance id: its sub processes. */
    @PostMapping("/reform/getSubProcessList/v1")
    public ResponseMsg<List<BpmExtProcessLevel>> getSubProcessList(@RequestBody Muti1Bean<String> b) {
        return ok(subs(b.getDto1()));
    }

    /** dto1 = instance id: the tree from the top parent of the instance down through all sub processes. */
    @PostMapping("/reform/getProcessLevelTree/v1")
    public ResponseMsg<BpmExtProcessLevel> getProcessLevelTree(@RequestBody Muti1Bean<String> b) {
        BpmExtProcessLevel top = level(store.requireInstance(b.getDto1()).id);
        Set<String> seen = new HashSet<String>();
        while (top.getParentEntryId() != null && seen.add(top.getEntryId())) {
            top = level(top.getParentEntryId());
        }
        return ok(tree(top, new HashSet<String>()));
    }

    private BpmExtProcessLevel tree(BpmExtProcessLevel node, Set<String> seen) {
        if (seen.add(node.getEntryId())) {
            for (BpmExtProcessLevel sub : subs(node.getEntryId())) {
                node.getChildren().add(tree(sub, seen));
            }
        }
        return node;
    }

    // ---------------------------------------------------------------- helpers

    private List<BpmExtProcessShip> ships(String instanceId) {
        List<BpmExtProcessShip> l = new ArrayList<BpmExtProcessShip>();
        for (Relation r : store.relations(false, store.requireInstance(instanceId).id, null)) {
            l.add(ship(r));
        }
        return l;
    }

    private List<BpmExtProcessLevel> subs(String parentId) {
        List<BpmExtProcessLevel> l = new ArrayList<BpmExtProcessLevel>();
        for (Relation r : store.relations(true, null, store.requireInstance(parentId).id)) {
            l.add(level(r.instanceId, r));
        }
        return l;
    }

    private BpmExtProcessShip ship(Relation r) {
        Instance other = store.requireInstance(r.otherId);
        BpmExtProcessShip s = new BpmExtProcessShip();
        s.setDbId(r.id);
        s.setEntryId1(r.instanceId);
        s.setEntryId2(other.id);
        s.setTitle(other.title);
        s.setName(store.defOf(other).name);
        s.setBusinessState(businessState(other));
        s.setAttribute01(r.userId);
        s.setAttribute02(r.time);
        return s;
    }

    /** The instance with its (first) parent link, if it has one. */
    private BpmExtProcessLevel level(String instanceId) {
        List<Relation> up = store.relations(true, instanceId, null);
        return level(instanceId, up.isEmpty() ? null : up.get(0));
    }

    private BpmExtProcessLevel level(String instanceId, Relation link) {
        Instance inst = store.requireInstance(instanceId);
        BpmExtProcessLevel l = new BpmExtProcessLevel();
        l.setEntryId(inst.id);
        l.setName(inst.title);
        l.setBusinessState(businessState(inst));
        if (link != null) {
            l.setDbId(link.id);
            l.setParentEntryId(link.otherId);
            l.setActivityName(link.activity);
        }
        return l;
    }

    private static String businessState(Instance inst) {
        return firstNonEmpty(ReformManageRestStub.businessState(inst), inst.state);
    }

    private static Relation relation(String id, String instanceId, String otherId, String activity, String userId, String time) {
        Relation r = new Relation();
        r.id = id;
        r.instanceId = instanceId;
        r.otherId = otherId;
        r.activity = activity;
        r.userId = userId;
        r.time = time;
        return r;
    }
}
