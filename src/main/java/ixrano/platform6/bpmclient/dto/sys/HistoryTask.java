/*
 * Read-only view of a recorded workflow task, with constants naming task states to compare with
 * getState.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.util.Date;

/**
 * @Description HistoryTask
 */
public  interface HistoryTask {

    /**
     * Four STATE_TAKE_ values cover receive, peruse, done and delete; the rest name the completed,
     * obsolete, transmit and reader states.
     */
    public static final String STATE_TAKE_RECEIVE = "receive";
    public static final String STATE_TAKE_PERUSE = "peruse";
    public static final String STATE_TAKE_DONE = "done";
    public static final String STATE_TAKE_DELETE = "delete";
    public static final String STATE_COMPLETED = "completed";
    public static final String STATE_OBSOLETE = "obsolete";
    public static final String STATE_TRANSMIT = "transmit";
    public static final String STATE_READER = "reader";


    public abstract String getId();

    public abstract String getExecutionId();

    public abstract String getProcessInstance();

    public abstract Date getCreateTime();

    public abstract Date getEndTime();

    /**
     * Duration is a primitive long, so unlike the Date getters it can never be null.
     */
    public abstract long getDuration();

    public abstract String getState();

    public abstract String getAssignee();

    public abstract String getOutcome();

    public abstract String getTaskFinished();
}
