package ixrano.platform6.api.syscustomed.dto;

public class SysCustomed {
}
