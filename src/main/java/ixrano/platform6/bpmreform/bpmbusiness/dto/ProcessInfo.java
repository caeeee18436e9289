/*
 * Names one process definition the user may start, with its id, display name and the URL of its
 * start form. It is a serializable bean of three Strings whose accessors neither check nor change
 * the values.
 */
package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Process the user may start, as returned by the BPM engine.
public class ProcessInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String processDefId;
    private String processDefName;
    private String formUrl;

    public String getProcessDefId() {
        return processDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public String getProcessDefName() {
        return processDefName;
    }

    public void setProcessDefName(String processDefName) {
        this.processDefName = processDefName;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }
}
