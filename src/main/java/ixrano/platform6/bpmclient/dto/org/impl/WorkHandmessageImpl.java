/*
 * Holds the starting user, the ending user and a list of users who have already handled the work.
 * getPassUserIds flattens the starting user and that list into one "@@"-delimited string.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import ixrano.platform6.bpmclient.dto.org.WorkHandMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkHandmessageImpl implements WorkHandMessage, Serializable {
    protected String beginUserId;
    protected String endUserId;
    /**
     * Starts as an empty list; the setter may replace it with null, which getPassUserIds
     * tolerates.
     */
    protected List<String> passUserIdList = new ArrayList<String>();

    public String getBeginUserId() {
        return this.beginUserId;
    }

    public void setBeginUserId(String beginUserId) {
        this.beginUserId = beginUserId;
    }

    public List<String> getPassUserIdList() {
        return this.passUserIdList;
    }

    public void setPassUserIdList(List<String> passUserIdList) {
        this.passUserIdList = passUserIdList;
    }

    public String getEndUserId() {
        return this.endUserId;
    }

    public void setEndUserId(String endUserId) {
        this.endUserId = endUserId;
    }

    public String getPassUserIds() {
        String passUserIds = "";
        // A null or empty begin user gives "", even when the pass list has entries.
        if ((this.beginUserId != null) && (!"".equals(this.beginUserId))) {
            passUserIds = "@@" + this.beginUserId + "@@";
            if ((this.passUserIdList != null) && (this.passUserIdList.size() > 0)) {
                for (String userId : this.passUserIdList) {
                    // Each id is followed by "@@", so every id in the result is wrapped in "@@" on
                    // both sides.
                    passUserIds = passUserIds + userId + "@@";
                }
            }
        }
        return passUserIds;
    }
}
