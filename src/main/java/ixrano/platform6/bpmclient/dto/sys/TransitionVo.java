/*
 * Describes one outgoing transition as two Strings, its own name and the name of the activity it
 * leads to, in a serializable bean with plain accessors.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Outgoing transition of an activity, as returned by the BPM engine.
public class TransitionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String destinationName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }
}
