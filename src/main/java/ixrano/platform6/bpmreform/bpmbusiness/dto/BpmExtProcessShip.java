/*
 * Links two process instances through entryId1 and entryId2, with a title, name, business state
 * and two general attribute fields, as a serializable bean of eight String fields. Nothing here
 * orders the pair or rejects linking an entry to itself. The same relation may therefore be stored
 * as (a, b) or as (b, a) unless the caller or the engine prevents it.
 */
package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Related-process link between two process instances, exchanged with the BPM engine.
public class BpmExtProcessShip implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbId;
    private String entryId1;
    private String entryId2;
    private String title;
    private String name;
    private String businessState;
    /**
     * attribute01 and attribute02 have no meaning inside this class; they are stored and returned
     * unchanged.
     */
    private String attribute01;
    private String attribute02;

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getEntryId1() {
        return entryId1;
    }

    public void setEntryId1(String entryId1) {
        this.entryId1 = entryId1;
    }

    public String getEntryId2() {
        return entryId2;
    }

    public void setEntryId2(String entryId2) {
        this.entryId2 = entryId2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    public String getAttribute01() {
        return attribute01;
    }

    public void setAttribute01(String attribute01) {
        this.attribute01 = attribute01;
    }

    public String getAttribute02() {
        return attribute02;
    }

    public void setAttribute02(String attribute02) {
        this.attribute02 = attribute02;
    }
}
