// Stand-in for the remote BPM engine: the history rows of an instance that the client writes back after each operation.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistProcinst;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistTask;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.EngineException;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;

@RestController
public class ProcinstAndTaskRestStub extends EngineRest {

    @Autowired
    private EngineStore store;

    /** Body {processInstanceId | executionId | taskId}; dto1 = one row per task of the instance, dto2 = the instance row. */
    @PostMapping("/api/bpm/bpmengine/bpmDisplay/getProcinstAndTask/v1")
    public ResponseMsg<Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>>> getProcinstAndTask(@RequestBody Map<String, String> b) {
        String id = firstNonEmpty(b.get("processInstanceId"), b.get("executionId"), b.get("taskId"));
        if (empty(id)) {
            throw new EngineException("no processInstanceId, executionId or taskId given");
        }
        return ok(store.histRows(store.resolveInstance(id)));
    }
}
