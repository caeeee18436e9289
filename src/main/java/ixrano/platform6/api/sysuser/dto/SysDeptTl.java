package ixrano.platform6.api.sysuser.dto;

public class SysDeptTl {
}
