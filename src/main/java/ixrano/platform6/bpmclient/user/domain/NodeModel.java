package ixrano.platform6.bpmclient.user.domain;

public class NodeModel {
}
