/*
 * Plain serializable bean carrying the process definition id, form code, starting user and dept,
 * and a variable map for one start; it does no checks of its own.
 */
package ixrano.platform6.bpmclient.bpm.domain;

import java.io.Serializable;
import java.util.Map;

// The data needed to start one process instance in a batch start; variables must carry the business "id".
public class StartParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String processDefinitionId;
    private String formCode;
    private String startUserId;
    private String startDeptId;
    /**
     * Held by reference with no default, so it is null until set and the caller's map is shared.
     * The required "id" entry is not enforced here.
     */
    private Map<String, Object> variables;

    /**
     * Needed for bean-style construction; fields are then filled through the setters.
     */
    public StartParameter() {
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public String getStartUserId() {
        return startUserId;
    }

    public void setStartUserId(String startUserId) {
        this.startUserId = startUserId;
    }

    public String getStartDeptId() {
        return startDeptId;
    }

    public void setStartDeptId(String startDeptId) {
        this.startDeptId = startDeptId;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }
}
