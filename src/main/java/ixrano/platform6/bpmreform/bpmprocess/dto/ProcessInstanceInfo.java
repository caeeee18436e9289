package ixrano.platform6.bpmreform.bpmprocess.dto;

public class ProcessInstanceInfo {
}
