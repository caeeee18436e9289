// Stand-in for the remote BPM engine: a process instance.
package ixrano.platform6.stubs.bpmengine.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Instance {
    public static final String ACTIVE = "active";
    public static final String SUSPENDED = "suspended";
    public static final String ENDED = "ended";

    public String id;
    public String defId;
    public String key;
    /** the business form's id (business key) */
    public String formId;
    public String formCode;
    public String title;
    public String starter;
    public String starterName;
    public String starterDept;
    public String starterDeptName;
    public String state = ACTIVE;
    public Date startTime;
    public Date endTime;
    public String endActivity;
    /** the id of the root execution */
    public String executionId;
    public final Map<String, Object> variables = new HashMap<String, Object>();
    /** step name -> JSON array of the users chosen in advance for that step (douserdefined) */
    public final Map<String, String> userDefined = new HashMap<String, String>();
}
