/*
 * JPA entity mapped to SYS_BPM_HIST_TASK, holding a generated local key, the engine id of the
 * owning process instance and a last-update timestamp.
 */
package ixrano.platform6.bpmclient.bpm.domain;

import org.hibernate.annotations.GenericGenerator;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import java.io.Serializable;
import java.util.Date;

// Local copy of a task history row written back from the BPM engine.
@Entity
@Table(name = "SYS_BPM_HIST_TASK")
public class SysBpmHistTask implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Hibernate assigns a uuid2 string on persist, so callers leave id null for new rows; the
     * 64-character column fits it.
     */
    @Id
    @GeneratedValue(generator = "sysBpmHistTaskUuid")
    @GenericGenerator(name = "sysBpmHistTaskUuid", strategy = "uuid2")
    @Column(name = "ID", length = 64)
    private String id;

    // engine id of the process instance the task belongs to
    @Column(name = "PROCINST_", length = 64)
    private String procinst_;

    /**
     * Stored as a full timestamp. The value is whatever the caller sets, and nothing here updates
     * it on save.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LASTUPDATEDATE_")
    private Date lastupdatedate_;

    /**
     * No-argument constructor required by JPA to build instances when loading rows.
     */
    public SysBpmHistTask() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcinst_() {
        return procinst_;
    }

    public void setProcinst_(String procinst_) {
        this.procinst_ = procinst_;
    }

    public Date getLastupdatedate_() {
        return lastupdatedate_;
    }

    public void setLastupdatedate_(Date lastupdatedate_) {
        this.lastupdatedate_ = lastupdatedate_;
    }
}
