/*
 * JPA entity mapped to SYS_BPM_HIST_PROCINST. It holds its own generated key alongside the
 * engine's id, the owning service name and a last-update timestamp, and each field maps to a
 * column by explicit name.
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

// Local copy of a process instance history row written back from the BPM engine.
@Entity
@Table(name = "SYS_BPM_HIST_PROCINST")
public class SysBpmHistProcinst implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Hibernate's uuid2 generator fills the local key when the row is persisted, so new instances
     * need no id set. This key is separate from dbid_.
     */
    @Id
    @GeneratedValue(generator = "sysBpmHistProcinstUuid")
    @GenericGenerator(name = "sysBpmHistProcinstUuid", strategy = "uuid2")
    @Column(name = "ID", length = 64)
    private String id;

    // engine id of the process instance
    @Column(name = "DBID_", length = 64)
    private String dbid_;

    // service that owns the process and receives the write-back
    @Column(name = "SERVICE_NAME", length = 100)
    private String serviceName;

    /**
     * TIMESTAMP keeps both the date and the time of day in the column, not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LASTUPDATEDATE_")
    private Date lastupdatedate_;

    /**
     * JPA needs this no-argument constructor to build instances when loading rows.
     */
    public SysBpmHistProcinst() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDbid_() {
        return dbid_;
    }

    public void setDbid_(String dbid_) {
        this.dbid_ = dbid_;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Date getLastupdatedate_() {
        return lastupdatedate_;
    }

    public void setLastupdatedate_(Date lastupdatedate_) {
        this.lastupdatedate_ = lastupdatedate_;
    }
}
