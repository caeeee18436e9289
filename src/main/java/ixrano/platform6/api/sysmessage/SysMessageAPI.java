package ixrano.platform6.api.sysmessage;

public interface SysMessageAPI {
}
