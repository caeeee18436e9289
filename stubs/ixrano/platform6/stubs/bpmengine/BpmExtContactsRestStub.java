// Stand-in for the remote BPM engine: the common contacts a user keeps for a step of a process (kept in EngineStore).
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.bpmclient.user.domain.BpmExtContactsDTO;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.EngineException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bpm/bpmengine/BpmExtContactsRest")
public class BpmExtContactsRestStub extends EngineRest {

    @Autowired
    private EngineStore store;

    @Autowired
    private SysUserAPI sysUserAPI;

    /** Body {userid, pdkey, activityname, contactid, contactdeptid, orgIdentity}: keeps the contact, answers its id. */
    @PostMapping("/save/v1")
    public ResponseMsg<String> save(@RequestBody BpmExtContactsDTO c) {
        if (c.getContactid() == null || sysUserAPI.getSysUserById(c.getContactid()) == null) {
            throw new EngineException("no user " + c.getContactid());
        }
        return ok(store.saveContact(c));
    }

    /** Body {userid, pdkey, activityname}: the user's contacts for that process and step. */
    @PostMapping("/search/v1")
    public ResponseMsg<List<BpmExtContactsDTO>> search(@RequestBody BpmExtContactsDTO filter) {
        return ok(store.contacts(filter));
    }

    /** Body [{userid, pdkey, activityname, contactid}, ...]: removes those contacts. */
    @PostMapping("/deleteBpmExtContacts/v1")
    public ResponseMsg<Void> deleteBpmExtContacts(@RequestBody List<BpmExtContactsDTO> which) {
        store.deleteContacts(which);
        return ok(null);
    }
}
