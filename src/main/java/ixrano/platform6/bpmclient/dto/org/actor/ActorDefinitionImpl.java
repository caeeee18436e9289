package ixrano.platform6.bpmclient.dto.org.actor;

import ixrano.platform6.bpmclient.dto.org.Actor;

import java.io.Serializable;

// An actor configured on a process node (role, group, position, expression ...), named by id and type.
public class ActorDefinitionImpl implements Actor, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;

    public ActorDefinitionImpl() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
