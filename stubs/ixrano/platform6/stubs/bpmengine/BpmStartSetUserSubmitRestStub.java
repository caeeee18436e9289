// Stand-in for the remote BPM engine: batch start with the users of later steps set in advance, each draft submitted at once.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Instance;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;

@RestController
public class BpmStartSetUserSubmitRestStub extends EngineRest {

    @Autowired
    private EngineStore store;

    /**
     * Body {userId, deptId, processDefId, formCode, serviceName, jsonString: the form data (an array starts one
     * instance per element), taskUser: {step: JSON array of {userId, userName, deptId, deptName}}}; answers the instance ids.
     */
    @PostMapping("/api/bpm/bpmengine/bpmStartSetUserSubmitRest/doBatchstartsetusersubmit/v1")
    public ResponseMsg<List<String>> doBatchstartsetusersubmit(@RequestBody Map<String, String> b) {
        Map<String, String> stepUsers;
        try {
            stepUsers = new ObjectMapper().readValue(firstNonEmpty(b.get("taskUser"), "{}"), Map.class);
        } catch (Exception e) {
            throw new EngineException("bad taskUser " + b.get("taskUser"));
        }
        List<String> ids = new ArrayList<String>();
        for (Instance inst : store.startSetUsersSubmit(b.get("processDefId"), b.get("formCode"), b.get("userId"), b.get("deptId"),
                b.get("serviceName"), EngineStore.forms(b.get("jsonString")), stepUsers)) {
            ids.add(inst.id);
        }
        return ok(ids);
    }
}
