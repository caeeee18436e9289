package ixrano.platform6.bpmreform.bpmbusiness.dto;

public class AttachmentAuth {
}
