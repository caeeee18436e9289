package ixrano.platform6.bpmreform.bpmtask.dto;

public class TaskInfo {
}
