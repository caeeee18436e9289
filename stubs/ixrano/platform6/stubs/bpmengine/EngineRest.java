// Stand-in for the remote BPM engine: base of its REST controllers; any refused operation answers retCode "500" with errorDesc.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.model.Actor;
import ixrano.platform6.stubs.bpmengine.model.EngineException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;

public abstract class EngineRest {

    private static final Logger log = LoggerFactory.getLogger(EngineRest.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> ResponseMsg<T> ok(T body) {
        ResponseMsg<T> msg = new ResponseMsg<T>();
        msg.setResponseBody(body);
        return msg;
    }

    public static <T> ResponseMsg<T> fail(String why) {
        ResponseMsg<T> msg = new ResponseMsg<T>();
        msg.setRetCode(ResponseMsg.ERROR);
        msg.setErrorDesc(why);
        return msg;
    }

    /** A body the client posts as a bare string: JSON text, or the plain value. */
    protected static String text(String body) {
        String s = body == null ? "" : body.trim();
        if (s.startsWith("\"")) {
            try {
                return MAPPER.readValue(s, String.class);
            } catch (IOException e) {
                throw new EngineException("bad request body " + s);
            }
        }
        return s;
    }

    /** A user as the client reads it. */
    public static UserImpl user(Actor a) {
        UserImpl u = new UserImpl();
        u.setId(a.userId);
        u.setName(a.userName);
        u.setDeptId(a.deptId);
        u.setDeptName(a.deptName);
        return u;
    }

    @ExceptionHandler(Exception.class)
    public ResponseMsg<Object> refused(Exception e) {
        if (!(e instanceof EngineException)) {
            log.error("engine stand-in failed", e);
        }
        return fail(e instanceof EngineException ? e.getMessage() : e.getClass().getSimpleName() + ": " + e.getMessage());
    }
}
