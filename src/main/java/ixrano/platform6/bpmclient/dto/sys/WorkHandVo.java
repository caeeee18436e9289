/*
 * Records one work handover from an owner (workOwnerId) to a receiving user (receptUserId) for a
 * period, as a serializable bean of six String fields with plain accessors. The bean does not
 * check the dates' format, nor that the effective date comes before the expiry date. validFlag is
 * stored as given, so any such rule must be applied by the caller.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Work handover record, exchanged with the BPM engine.
public class WorkHandVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String workOwnerId;
    private String receptUserId;
    // the period, days as yyyy-MM-dd (either may be open), and the state (validFlag)
    private String handEffectiveDate;
    private String handExpiryDate;
    private String validFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHandEffectiveDate() {
        return handEffectiveDate;
    }

    public void setHandEffectiveDate(String handEffectiveDate) {
        this.handEffectiveDate = handEffectiveDate;
    }

    public String getHandExpiryDate() {
        return handExpiryDate;
    }

    public void setHandExpiryDate(String handExpiryDate) {
        this.handExpiryDate = handExpiryDate;
    }

    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    public String getWorkOwnerId() {
        return workOwnerId;
    }

    public void setWorkOwnerId(String workOwnerId) {
        this.workOwnerId = workOwnerId;
    }

    public String getReceptUserId() {
        return receptUserId;
    }

    public void setReceptUserId(String receptUserId) {
        this.receptUserId = receptUserId;
    }
}
