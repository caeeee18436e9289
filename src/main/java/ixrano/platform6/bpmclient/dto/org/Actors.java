/*
 * Wraps a list of ActorDefinitionImpl so a resolved set of actors can be passed or serialized as
 * one object.
 */
package ixrano.platform6.bpmclient.dto.org;

import ixrano.platform6.bpmclient.dto.org.actor.ActorDefinitionImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// The actors a user-select expression resolves to.
public class Actors implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so getActors returns non-null unless setActors(null) is called.
     */
    private List<ActorDefinitionImpl> actors = new ArrayList<ActorDefinitionImpl>();

    public Actors() {
    }

    public List<ActorDefinitionImpl> getActors() {
        return actors;
    }

    public void setActors(List<ActorDefinitionImpl> actors) {
        this.actors = actors;
    }
}
