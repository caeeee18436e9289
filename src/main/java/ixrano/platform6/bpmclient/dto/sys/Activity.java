/*
 * Models a node in a process definition. A node exposes its name and alias, its incoming and
 * outgoing transitions, its parent, and any child activities, which can be reached as a list, by
 * name, or through a name-keyed map.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.util.List;
import java.util.Map;

public interface Activity
{
    /**
     * Type names to compare with getType results using equals; a few are hyphenated, such as
     * sub-process, end-cancel and end-error.
     */
    public static final String START = "start";
    public static final String END = "end";
    public static final String TASK = "task";
    public static final String WS = "ws";
    public static final String JAVA = "java";
    public static final String STATE = "state";
    public static final String HQL = "hql";
    public static final String SQL = "sql";
    public static final String FORK = "fork";
    public static final String JOIN = "join";
    public static final String DECISION = "decision";
    public static final String SUBPROCESS = "sub-process";
    public static final String FOREACH = "foreach";
    public static final String JMS = "jms";
    public static final String RULES = "rules";
    public static final String SCRIPT = "script";
    public static final String CUSTOM = "custom";
    public static final String ENDCANCEL = "end-cancel";
    public static final String ENDERROR = "end-error";
    public abstract String getName();
    public abstract String getAlias();
    /**
     * Asks about one named outgoing transition, while hasOutgoingTransitions asks whether any
     * exist.
     */
    public abstract boolean hasOutgoingTransition(String transitionName);
    public abstract boolean hasOutgoingTransitions();
    public abstract boolean hasIncomingTransitions();
    public abstract Activity getParentActivity();
    public abstract boolean hasActivities();
    /**
     * Child lists and maps use wildcard types, so callers can read the children but cannot add to
     * them through these references.
     */
    public abstract List<? extends Activity> getActivities();
    public abstract boolean hasActivity(String activityName);
    public abstract Activity getActivity(String activityName);
    public abstract Activity findActivity(String activityName);
    public abstract Map<String, ? extends Activity> getActivitiesMap();
    public abstract String getType();
}
