package ixrano.platform6.api.sysprofile;

public interface SysProfileAPI {
}
