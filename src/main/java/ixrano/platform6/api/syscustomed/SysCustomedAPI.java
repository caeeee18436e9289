package ixrano.platform6.api.syscustomed;

public interface SysCustomedAPI {
}
