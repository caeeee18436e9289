/*
 * Serializable record of one person selection, tying an entry id and a step id to a selected-user
 * id and an operation-user id, all plain strings with getter and setter pairs.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

/**
 * @Description SelectPerson
 */
public interface SelectPerson extends Serializable {
    public String   getId();

    public void     setId(String id);

    public String   getEntryId();

    public void     setEntryId(String entryId);

    public String   getStepId();

    public void     setStepId(String stepId);

    public String   getSelectUserId();

    public void     setSelectUserId(String selectUserId);

    public String   getOperationUserId();

    public void     setOperationUserId(String operationUserId);
}
