package ixrano.platform6.bpmclient.dto.sys;

public class ProcessDefInfoVo {
}
