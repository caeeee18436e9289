/*
 * Named directed edge from a source Activity to a destination Activity.
 */
package ixrano.platform6.bpmclient.dto.sys;

public abstract interface Transition {
    public abstract String getName();

    public abstract Activity getSource();

    public abstract Activity getDestination();
}
