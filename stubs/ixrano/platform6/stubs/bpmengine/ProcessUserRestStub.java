// Stand-in for the remote BPM engine: the users and departments it serves, read from the platform database.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.EngineException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bpm/bpmengine/processUserRest")
public class ProcessUserRestStub extends EngineRest {

    @Autowired
    private EngineStore store;

    @Autowired
    private SysUserAPI sysUserAPI;

    @GetMapping("/getUserById/v1/{userId}")
    public ResponseMsg<UserImpl> getUserById(@PathVariable String userId) {
        SysUser sysUser = sysUserAPI.getSysUserById(userId);
        if (sysUser == null) {
            throw new EngineException("no user " + userId);
        }
        return ok(user(store.actor(userId, null)));
    }
}
