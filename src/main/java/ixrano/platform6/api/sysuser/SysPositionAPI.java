package ixrano.platform6.api.sysuser;

public interface SysPositionAPI {
}
