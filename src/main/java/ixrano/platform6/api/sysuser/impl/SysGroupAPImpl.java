package ixrano.platform6.api.sysuser.impl;

public class SysGroupAPImpl {
}
