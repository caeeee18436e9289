package ixrano.platform6.bpmclient.dto.org.actor;

public class ActorDefinitionImpl {
}
