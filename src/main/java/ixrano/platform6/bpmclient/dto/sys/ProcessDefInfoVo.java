/*
 * Serializable bean with a process definition's dbid, name and form URL, bound through its
 * implicit no-argument constructor and setters.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Process definition summary, as returned by the BPM engine.
public class ProcessDefInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbid;
    private String name;
    /**
     * formUrl is kept as text exactly as set; nothing here checks or resolves it.
     */
    private String formUrl;

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }
}
