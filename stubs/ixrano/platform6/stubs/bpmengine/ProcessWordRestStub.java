// Stand-in for the remote BPM engine: the documents (word files) of process instances, word templates and seals, answered from EngineStore.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.bpmreform.bpmbusiness.dto.SysWord;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.Task;
import ixrano.platform6.stubs.bpmengine.model.WordFile;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;

@RestController
public class ProcessWordRestStub extends EngineRest {

    private static final String W = "/api/platform6/bpm/processWord";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private EngineStore store;

    /** dto1 instance id, dto2 the bytes. */
    @PostMapping(W + "/insertWord/v1")
    public ResponseMsg<String> insertWord(@RequestBody Muti2Bean<String, byte[]> b) {
        return ok(store.insertWord(b.getDto1(), b.getDto2()).getId());
    }

    @PostMapping(W + "/updateWord/v1")
    public ResponseMsg<String> updateWord(@RequestBody Muti2Bean<String, byte[]> b) {
        SysWord w = store.requireWord(b.getDto1());
        w.setContent(b.getDto2());
        return ok(w.getId());
    }

    /** Body: the instance id; the document is no longer locked. */
    @PostMapping(W + "/updateWordLockUser/v1")
    public ResponseMsg<String> unlock(@RequestBody(required = false) String instanceId) {
        SysWord w = store.requireWord(text(instanceId));
        w.setLockUser(null);
        return ok(w.getId());
    }

    /** dto1 instance id, dto2 openType ("edit" locks it for the user), dto3 user. */
    @PostMapping(W + "/getWord/v1")
    public ResponseMsg<byte[]> getWord(@RequestBody Muti3Bean<String, String, String> b) {
        return ok(store.openWord(b.getDto1(), b.getDto2(), b.getDto3()));
    }

    /** dto1 instance, dto2 execution, dto3 user: the user may edit while holding an open task there and nobody else has it locked. */
    @PostMapping(W + "/getWordRight/v1")
    public ResponseMsg<Map<String, Object>> getWordRight(@RequestBody Muti3Bean<String, String, String> b) {
        SysWord w = store.requireWord(firstNonEmpty(b.getDto1(), b.getDto2()));
        boolean holds = false;
        for (Task t : store.openTasks(w.getProcessInstanceId())) {
            holds |= t.assignee.equals(b.getDto3()) && (empty(b.getDto2()) || t.executionId.equals(b.getDto2()));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("wordId", w.getId());
        m.put("lockUser", w.getLockUser());
        m.put("canEdit", holds && (empty(w.getLockUser()) || w.getLockUser().equals(b.getDto3())));
        return ok(m);
    }

    /** dto1 instance, dto2 execution, dto3 type, dto4 template id: the templates as a JSON array of {id, name, type}. */
    @PostMapping(W + "/getWordTempletList/v1")
    public ResponseMsg<String> templetList(@RequestBody Muti4Bean<String, String, String, String> b) throws Exception {
        return ok(MAPPER.writeValueAsString(described(store.templets(firstNonEmpty(b.getDto1(), b.getDto2()), b.getDto3(), b.getDto4()))));
    }

    @PostMapping("/api/bpm/bpmengine/reform/getWordTempletList/v1")
    public ResponseMsg<List<SysWord>> templets(@RequestBody Muti4Bean<String, String, String, String> b) {
        List<SysWord> l = new ArrayList<SysWord>();
        for (WordFile f : store.templets(firstNonEmpty(b.getDto1(), b.getDto2()), b.getDto3(), b.getDto4())) {
            SysWord w = new SysWord();
            w.setId(f.id);
            w.setContent(f.content);
            l.add(w);
        }
        return ok(l);
    }

    @GetMapping(W + "/getWordTemplet/v1/{templetId}")
    public ResponseMsg<byte[]> templet(@PathVariable String templetId) {
        return ok(store.requireFile(templetId, false).content);
    }

    /** The user's seals as a JSON array of {id, name, type}. */
    @GetMapping(W + "/getWordSealList/v1/{userId}")
    public ResponseMsg<String> sealList(@PathVariable String userId) throws Exception {
        return ok(MAPPER.writeValueAsString(described(store.seals(userId))));
    }

    @GetMapping(W + "/getWordSeal/v1/{wordSealId}")
    public ResponseMsg<byte[]> seal(@PathVariable String wordSealId) {
        return ok(store.requireFile(wordSealId, true).content);
    }

    /** dto1 instance id (deleteWord) or execution id. */
    @PostMapping({W + "/deleteWord/v1", W + "/deleteSysWordByExecutionId/v1"})
    public ResponseMsg<String> delete(@RequestBody Muti1Bean<String> b) {
        return ok(String.valueOf(store.deleteWords(b.getDto1())));
    }

    private static List<Map<String, String>> described(List<WordFile> files) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (WordFile f : files) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("id", f.id);
            m.put("name", f.name);
            m.put("type", f.type);
            l.add(m);
        }
        return l;
    }
}
