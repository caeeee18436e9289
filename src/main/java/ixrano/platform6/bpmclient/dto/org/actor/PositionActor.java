/*
 * Adds no members to ActorDefinitionImpl; only the class type marks position actors.
 */
package ixrano.platform6.bpmclient.dto.org.actor;

import java.io.Serializable;

public class PositionActor extends ActorDefinitionImpl implements Serializable {
}
