package ixrano.platform6.bpmclient.dto.org.impl;

public class DeptImpl {
}
