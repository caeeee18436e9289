package ixrano.platform6.bpmclient.bpm.domain;

public class StartParameter {
}
