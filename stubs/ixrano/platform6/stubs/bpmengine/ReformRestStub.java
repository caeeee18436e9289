// Stand-in for the remote BPM engine: the /reform paths that the process diagram (getProcessXml) reads.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Task;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RestController
@RequestMapping("/api/bpm/bpmengine/reform")
public class ReformRestStub extends EngineRest {

    @Autowired
    private EngineStore store;

    @Autowired
    private ReformBusinessRestStub business;

    /** dto1 = instance id: the sub processes started from each of its steps (BusinessService.startsubprocess). */
    @PostMapping("/getSubProcessListByActivity/v1")
    public ResponseMsg<Map<String, List<Map<String, String>>>> getSubProcessListByActivity(@RequestBody Muti1Bean<String> b) {
        store.requireInstance(b.getDto1());
        Map<String, List<Map<String, String>>> m = new LinkedHashMap<String, List<Map<String, String>>>();
        for (Map<String, String> sub : business.getSubPdId(new Muti2Bean<String, String>(b.getDto1(), null)).getResponseBody()) {
            m.computeIfAbsent(sub.get("activityName"), k -> new ArrayList<Map<String, String>>()).add(sub);
        }
        return ok(m);
    }

    /** dto1 = instance id: for each step, the names of the users who held its tasks. */
    @PostMapping("/getProcessAssignee/v1")
    public ResponseMsg<Map<String, String>> getProcessAssignee(@RequestBody Muti1Bean<String> b) {
        Instance inst = store.requireInstance(b.getDto1());
        Map<String, String> assignees = new LinkedHashMap<String, String>();
        for (Task t : store.tasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind) && !Task.CANCELLED.equals(t.state)) {
                String names = assignees.get(t.activity);
                assignees.put(t.activity, names == null ? t.assigneeName : names + "," + t.assigneeName);
            }
        }
        return ok(assignees);
    }
}
